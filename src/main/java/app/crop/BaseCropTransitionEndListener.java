/*
 * When an animator finishes, lays out the crop view again, switches tracking back on, zeroes the
 * fragment's rotation, angle and flip tracking fields, and lets the window take touches again.
 */
package app.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.WindowManager;

/**
 * Updates the crop view for interaction with the user after a transition completes.
 */
public class BaseCropTransitionEndListener extends AnimatorListenerAdapter
{
	public final CropPhotoFragment fragment;

	public BaseCropTransitionEndListener(CropPhotoFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		super.onAnimationEnd(animation);
		fragment.cropView.layoutCropView();
		fragment.trackingEnabled = true;
		fragment.lastValue = 0;
		fragment.currentAngle = 0.0f;
		fragment.rotationAngle = 0;
		fragment.flipState = 0;
		// The window ignores touches until this flag is cleared.
		fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
}
