/*
 * At the end of a rotation animation, turns the crop view's auto-adjusting back on and clears the
 * window's not-touchable flag so the user can interact again.
 */
package app.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.WindowManager;

public class BaseRotationEndListener extends AnimatorListenerAdapter
{
	public final CropPhotoFragment fragment;

	public BaseRotationEndListener(CropPhotoFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		super.onAnimationEnd(animation);
		fragment.cropView.setAutoAdjustingEnabled(true);
		fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
}
