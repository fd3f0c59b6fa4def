/*
 * After the reset animation, lays out the crop view again and lets scroller moves rotate the image
 * again. It zeroes the scroll and quarter-turn tracking so later deltas start from the reset
 * state, then lets the window take touches again.
 */
package app.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.WindowManager;

/**
 * Updates the crop view for interaction with the user after a transition completes.
 */
public class CropTransitionEndListener extends AnimatorListenerAdapter
{
	public final CropFragment fragment;

	public CropTransitionEndListener(CropFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		super.onAnimationEnd(animation);
		fragment.cropView.layoutCropView();
		fragment.canAdjust = true;
		fragment.lastScrollValue = 0;
		fragment.scrollRotation = 0f;
		fragment.lastRotationValue = 0;
		fragment.totalRotation = 0;
		// Clears the block that the reset in CropFragment.onClick set.
		fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
}
