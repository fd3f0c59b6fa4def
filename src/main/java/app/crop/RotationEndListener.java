/*
 * Finishes a quarter turn started by CropFragment. It turns crop view auto-adjusting back on,
 * since the rotate button turned it off, and clears the touch block set when the turn began.
 */
package app.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.WindowManager;

public class RotationEndListener extends AnimatorListenerAdapter
{
	public final CropFragment fragment;

    public RotationEndListener(CropFragment fragment)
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
