/*
 * Turns a card from the outgoing image to the incoming one over a blurred backdrop. setup clears
 * the container and layers a FrameLayout of both plain images, a BlurView blurring that layer, and
 * a 3D FrameLayout. The 3D layer holds a front face with the outgoing image and a back face with a
 * flipped copy of the incoming one, and setup also picks the flip direction from type. onProgress
 * fades the incoming backdrop image in and rotates the 3D layer by up to 180 degrees about the
 * axis the direction selects. It also shrinks the layer toward 0.65 and back, and switches faces
 * halfway.
 */
package app.transition.effect;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.ui.BitmapUtils;
import app.blur.BlurView;
import app.model.MotionFrameLayout;
import app.transition.Easing;

import com.jalsanex.video.maker.R;
import app.util.AppUtils;

public class FlipTransition extends TransitionEffect {
    // Overlay views
    public ImageView fromView, toView, flipFrontView, flipBackView;

    // Layer containers
    public FrameLayout flipContainer, blurContainer;

    // Blur overlay view
    public BlurView blurView;

    /**
     * Starts empty; while no type 1 to 4 has been seen it stays so, onProgress applies no rotation
     * and setup passes an empty axis to BitmapUtils.flip.
     */
    public String flipDirection = "";

    public FlipTransition(final MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void onProgress(float progress) {
        // The percentage of the current transition animation as an value from 0.0 to 1.0.
        this.progress = Easing.cosineEase(progress);

        toView.setAlpha(AppUtils.lerp(0.0f, 1.0f, this.progress));

        blurView.invalidate();

        if (flipDirection.equals("right")) {
            float rotate = AppUtils.lerp(0.0f, 180.0f, this.progress);
            flipContainer.setRotationY(rotate);
        } else if (flipDirection.equals("left")) {
            float rotate = AppUtils.lerp(0.0f, -180.0f, this.progress);
            flipContainer.setRotationY(rotate);
        } else if (flipDirection.equals("up")) {
            float rotate = AppUtils.lerp(0.0f, 180.0f, this.progress);
            flipContainer.setRotationX(rotate);
        } else if (flipDirection.equals("down")) {
            float rotate = AppUtils.lerp(0.0f, -180.0f, this.progress);
            flipContainer.setRotationX(rotate);
        }

        // The scale branch tests the raw argument, while the face swap below tests the eased
        // value. Example: eased 0.25 in the first branch gives 1.0 - 0.35 × 0.25 = 0.9125, and
        // eased 0.75 in the second gives 0.65 + 0.35 × 0.75 = 0.9125 again.
        if (progress <= 0.5f) {
            flipContainer.setScaleX(AppUtils.lerp(1.0f, 0.65f, this.progress));
            flipContainer.setScaleY(AppUtils.lerp(1.0f, 0.65f, this.progress));
        } else {
            flipContainer.setScaleX(AppUtils.lerp(0.65f, 1.0f, this.progress));
            flipContainer.setScaleY(AppUtils.lerp(0.65f, 1.0f, this.progress));
        }

        if (this.progress >= 0.5f) {
            flipBackView.setVisibility(View.VISIBLE);
            flipFrontView.setVisibility(View.GONE);
            // this.progress is replaced by the sub-window value only after the rotation and scale
            // above have read the eased value; moving this step earlier would feed the window
            // value into them.
            this.progress =computeProgress(0.5f, 0.5f, this.progress, "accdec");
            flipBackView.setAlpha(AppUtils.lerp(0.2f, 1.0f, this.progress));
        } else {
            flipBackView.setVisibility(View.GONE);
            flipFrontView.setVisibility(View.VISIBLE);
            this.progress =computeProgress(0.0f, 0.5f, this.progress, "accdec");
            flipFrontView.setAlpha(AppUtils.lerp(1.0f, 0.0f, this.progress));
        }

        container.removeView(frameView);
    }

    @Override
    public void setup(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        this.toBitmap = toBitmap;
        this.fromBitmap = fromBitmap;
        this.index = index;

        // Reset frame
        container.removeAllViews();

        try {
            // Create blurred views
            blurContainer = new FrameLayout(context);
            blurView = new BlurView(context);

            // Create 3D container, add to blurred layers
            flipContainer = new FrameLayout(context);

            container.addView(blurContainer);
            container.addView(blurView);

            // Adjust blur properties
            blurView.setOverlayColor(ContextCompat.getColor(context, R.color.blurViewOverlayColorFlip));
            blurView.setBlurredView(blurContainer);

            container.addView(flipContainer);

            // Create background view
            fromView = new ImageView(context);
            toView = new ImageView(context);

            blurContainer.addView(fromView);
            blurContainer.addView(toView);

            // Create front and back views, add both views to 3D container
            flipBackView = new ImageView(context);
            flipFrontView = new ImageView(context);

            flipContainer.addView(flipBackView);
            flipContainer.addView(flipFrontView);

            fromView.setImageBitmap(fromBitmap);
            toView.setImageBitmap(toBitmap);

            // Adjust depth of 3D space
            float distance = 5500;
            Resources resources = context.getResources();
            // setCameraDistance takes pixels, so the depth is scaled by screen density; at density
            // 2.0 the distance is 11000.
            final float scale = resources.getDisplayMetrics().density * distance;

            flipContainer.setCameraDistance(scale);

            updateNextIndex(4);
            // Type 0 keeps the current direction
            switch (this.type) {
                case 1:
                    flipDirection = "right";
                    break;
                case 2:
                    flipDirection = "left";
                    break;
                case 3:
                    flipDirection = "up";
                    break;
                case 4:
                    flipDirection = "down";
                    break;
            }

            String axis = "";
            // "x" pairs with left and right, which rotate about Y, and "y" pairs with up and down,
            // which rotate about X. Any other direction leaves the axis empty.
            if (flipDirection.equals("right") || flipDirection.equals("left")) {
                axis = "x";
            } else if (flipDirection.equals("up") || flipDirection.equals("down")) {
                axis = "y";
            }

            // Flip the bitmap before setting it into view.
            try {
                // A null result leaves the back face without an image. An exception here is logged
                // and setup still sets the front face.
                Bitmap flippedBitmap = BitmapUtils.flip(toBitmap, axis);
                if (flippedBitmap != null)
                    flipBackView.setImageBitmap(flippedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                flipFrontView.setImageBitmap(fromBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
