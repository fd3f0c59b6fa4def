/*
 * Applies each integer frame of the 0 to -90 rotate animation to the crop view as the step since
 * the previous frame, and adds the same step to totalRotation.
 */
package app.crop;

import android.animation.ValueAnimator;

/**
 * Updates the crop view during rotation animations.
 */
public class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final CropFragment fragment;

    public RotationUpdateListener(CropFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        int newAngle = (int) animation.getAnimatedValue();
        fragment.cropView.rotateImage(newAngle - fragment.lastRotationValue);
        fragment.cropView.updateImageMatrix();
        fragment.totalRotation += newAngle - fragment.lastRotationValue;
        // Wraps at -360 so four turns bring the total back to 0; for example, -270 plus -90
        // becomes 0.
        if (fragment.totalRotation <= -360)
        {
            fragment.totalRotation = 0;
        }
        fragment.lastRotationValue = newAngle;
    }
}
