/*
 * Builds the crop, rotate and flip screen on top of the shared photo-editing layout. It inflates
 * the options row and creates a crop view, restoring it from saved transform fields when all of
 * them are set. The fine-rotation scroller, the 90-degree rotate animation and the reset animation
 * stay in step through public fields shared with listener classes. Reset and rotate block window
 * touches, and the end listeners clear that block once they are done.
 */
package app.crop;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.ConsumeTouchListener;
import app.photo.gallery.PhotoItem;

import androidx.constraintlayout.widget.ConstraintSet;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.ValueScrollerView;
import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;

/**
 *  Photo editing fragment for cropping, rotating and flipping an image.
 */
public class CropFragment extends PhotoSelectionFragment implements ValueScrollerView.ValueListener
{
    public CropFragment()
    {
        // Marks this fragment as the crop tool.
        mode = PhotoSelectionActivity.EditTool.CROP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Configure the layout
        ConstraintSet rootConstraints = new ConstraintSet();
        // Clearing the preview's dimension ratio lets it take the size its constraints give
        // instead of a fixed aspect ratio.
        rootConstraints.clone(previewHolder);
        rootConstraints.setDimensionRatio(preview.getId(), null);
        rootConstraints.applyTo(previewHolder);
        topBar.backButton.setVisibility(View.GONE);
        // The next button becomes a reset button; its click is handled in onClick under
        // top_bar_next_button.
        topBar.nextButtonText.setText(R.string.reset);

        // Set up the options view
        getLayoutInflater().inflate(R.layout.fragment_edit_crop_photo_options_view, optionsHolder);
        flipButton = optionsHolder.findViewById(R.id.flip_button);
        rotateButton = optionsHolder.findViewById(R.id.rotate_button);
        scrollingRotationText = (TextView) optionsHolder.findViewById(R.id.scrolling_rotation_text);
        flipButton.setOnTouchListener(new ConsumeTouchListener());
        rotateButton.setOnTouchListener(new ConsumeTouchListener());
        flipButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        scroller = (ValueScrollerView) optionsHolder.findViewById(R.id.rotation_scroller);
        scroller.getScroller().setHorizontalScrollBarEnabled(false);
        scroller.setBackgroundColor(getContext().getResources().getColor(R.color.main_bg_color));
        scroller.setCurrentValueIndicatorColor(getContext().getResources().getColor(R.color.main_content_color));
        scroller.setValueListener(this);
        scrollingRotationText.setTextColor(getResources().getColor(R.color.beat_color));
        scroller.setValueDividerLineColor(getResources().getColor(R.color.beat_color));

        // Create the crop view, restoring its saved transform if there is one
        if (imageRotation != null && imageScale != null && imageX != null && imageY != null && flippedHorizontally != null && flippedVertically != null)
        {
            // The saved transform is used only when all six values are present; any null falls
            // back to a default crop view.
            cropView = new CropImageView(getContext(), imageRotation, imageScale, imageX, imageY, flippedHorizontally, flippedVertically);
        }
        else
        {
            cropView = new CropImageView(getContext());
        }
        preview.addView(cropView);
        // Without a bitmap the view is added empty, with no ratio or inactive-region color set
        // here.
        if (bitmap != null)
        {
            cropView.setBitmap(bitmap, bitmapRotation);
            cropView.setCropInactiveRegionColor(getContext().getResources().getColor(R.color.main_bg_color));
            // Fixes the crop frame to a 9:16 portrait ratio.
            cropView.setCropRatio(9.0f, 16.0f);
        }

        // Restore the scroller and rotation to the saved state
        if (scrollRotation == null)
        {
            // Null means nothing was restored, so the scroller starts at zero.
            scrollRotation = 0.0f;
        }
        // Runs later on the UI thread, after the current pass, and reads scrollRotation at that
        // time.
        scroller.post(new Runnable()
        {
            @Override
            public void run()
            {
                scroller.setCurrentValue(scrollRotation);
            }
        });
        if (totalRotation == null)
        {
            totalRotation = 0;
        }

        // The base class setup runs last, after the crop view and scroller exist.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void captureCropRect()
    {
        // Posted so the crop view has a screen position and crop rect before they are read.
        cropView.post(new Runnable()
        {
            @Override
            public void run()
            {
                int cropViewLocation[] = new int[2];
                cropView.getLocationOnScreen(cropViewLocation);
                RectF cropRect = cropView.getViewCropRect();
                // The crop rect is in the crop view's own coordinates, so the view's screen
                // position is added. For example, a view at (0, 200) with a crop rect left 40, top
                // 10 gives left 40, top 210. Right and bottom add the width and height to the
                // truncated left and top.
                int previewRectLeft = (int)(cropViewLocation[0] + cropRect.left);
                int previewRectTop = (int)(cropViewLocation[1] + cropRect.top);
                int previewRectRight = (int)(previewRectLeft + cropRect.width());
                int previewRectBottom = (int)(previewRectTop + cropRect.height());
                CropFragment.this.cropRect = new Rect(previewRectLeft, previewRectTop, previewRectRight, previewRectBottom);
                // The listener is told only after cropRect has been set, so it can read it.
                if (listener != null)
                {
                    listener.onLayoutReady();
                }
            }
        });
    }

    @Override
    public void onValueSettled(float currentValue, float mode)
    {
        // When scrolling settles within 0.3 of zero, the scroller snaps to exactly zero.
        if (currentValue >= -0.3f && currentValue <= 0.3f)
        {
            scroller.setCurrentValue(0.0f);
        }
    }

    @Override
    public void onValueChanged(float currentValue, float mode)
    {
        // The same 0.3 dead zone counts as zero, so tiny scrolls do not tilt the image.
        if (currentValue >= -0.3f && currentValue <= 0.3f)
        {
            currentValue = 0.0f;
        }
        // The image is turned by the change since the last callback, not by the absolute value.
        // For example, going from 5 to 7.5 rotates it by 2.5.
        float delta = currentValue - lastScrollValue;
        lastScrollValue = currentValue;
        // Rotation is skipped during a reset (canAdjust false), because the reset updater rotates
        // the image itself. It is also skipped on the first callback (scrollPending starts true).
        // lastScrollValue is still updated, so later deltas start from the right base.
        if (canAdjust && !scrollPending)
        {
            cropView.rotateImage(delta);
            cropView.updateImageMatrix();
        }

        try
        {
            // A missing string resource is logged, and the label keeps its old text.
            scrollingRotationText.setText(String.format(requireActivity().getResources().getString(R.string.score_formate), currentValue));
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        scrollPending = false;
        scrollRotation = currentValue;
        // The value kept for restoring is clamped to the range -45 to 45.
        if (scrollRotation > 45)
        {
            scrollRotation = 45.0f;
        }
        if (scrollRotation < -45)
        {
            scrollRotation = -45.0f;
        }
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.top_bar_next_button)
        {
            // Reset blocks touches for the whole animation; CropTransitionEndListener clears the
            // flag.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // Flings, fades and any running quarter turn are stopped first, so they do not move
            // the image while the reset runs.
            cropView.cancelFling();
            cropView.cancelFadeAnimation();
            cancelRotation();
            scroller.getScroller().fling(0);
            // Keeps onValueChanged from rotating the image while the updater moves the scroller
            // back to zero.
            canAdjust = false;
            cropView.resetFlip(true);
            // savedRotation is the total turn needed to reach zero; appliedRotation tracks how
            // much of it the updater has applied so far.
            savedRotation = 0 - cropView.getImageRotation();
            appliedRotation = 0;
            savedScale = cropView.getImageScale();
            // This is the scale to remove, floored at 0. For example, scale 2.5 with base 1.5
            // gives 1.0, so the image shrinks to 1.5; a scale below the base gives 0 and is left
            // alone.
            savedScaleDelta = savedScale - cropView.getInitialBaseScale();
            if (savedScaleDelta < 0)
            {
                savedScaleDelta = 0.0f;
            }
            // Start and target positions that the updater interpolates between.
            savedImageX = cropView.getImageX();
            savedImageY = cropView.getImageY();
            initialImageX = cropView.getInitialImageX();
            initialImageY = cropView.getInitialImageY();
            savedScrollValue = scroller.getCurrentValue();
            // Progress runs from 0 to 1 over 300 ms; each frame is measured against the saved
            // values above.
            ValueAnimator resetAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
            resetAnimation.setDuration(300);
            resetAnimation.addUpdateListener(new CropTransitionUpdater(this));
            resetAnimation.addListener(new CropTransitionEndListener(this));
            resetAnimation.start();
        }
        else if (id == R.id.rotate_button)
        {
            // Ending a running turn first fires its end listener, so auto-adjusting and touches
            // are restored before the new turn sets them again.
            cancelRotation();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            cancelRotation();
            scroller.getScroller().fling(0);
            cropView.cancelFling();
            // Auto-adjusting stays off during the turn; RotationEndListener turns it back on.
            cropView.setAutoAdjustingEnabled(false);
            // Each turn animates from 0 to -90, so the per-frame step base restarts at 0.
            lastRotationValue = 0;
            rotateAnimator = ValueAnimator.ofInt(0, -90);
            rotateAnimator.setDuration(200);
            rotateAnimator.addUpdateListener(new RotationUpdateListener(this));
            rotateAnimator.addListener(new RotationEndListener(this));
            rotateAnimator.start();
        }
        else if (id == R.id.flip_button)
        {
            // At 0 or -180 the horizontal flip is toggled. At the sideways quarter turns the
            // vertical flip is toggled instead, since the image's axes lie swapped on screen.
            if (totalRotation == 0 || totalRotation == -180)
            {
                cropView.toggleHorizontalFlip(true);
            }
            else
            {
                cropView.toggleVerticalFlip(true);
            }
        }
    }

    /**
     * Ends the 90-degree rotation animation if it is still running.
     */
    public final void cancelRotation()
    {
        // end() jumps to the final value and fires the end listeners, so the image completes its
        // -90 turn instead of stopping partway.
        if (rotateAnimator != null && rotateAnimator.isRunning())
        {
            rotateAnimator.end();
        }
    }

    public ValueAnimator rotateAnimator;
    public View flipButton;
    public View rotateButton;
    public ValueScrollerView scroller;
    public TextView scrollingRotationText;

    /**
     * Null means no saved state. onViewCreated defaults scrollRotation and totalRotation, and the
     * six transform fields must all be set to restore the crop view.
     */
    public Float scrollRotation = null;
    public Boolean flippedHorizontally = null;
    public Boolean flippedVertically = null;
    public Float imageRotation = null;
    public Float imageScale = null;
    public Float imageX = null;
    public Float imageY = null;
    /**
     * Sum of quarter turns; RotationUpdateListener wraps it to 0 at -360.
     */
    public Integer totalRotation = null;
    /**
     * Frame value of the current rotate animation, used to turn absolute frames into steps.
     */
    public int lastRotationValue;
    /**
     * Last scroller value seen, and the base for the next rotation delta.
     */
    public float lastScrollValue = 0;
    /**
     * True until the first onValueChanged, which then only records the value.
     */
    public boolean scrollPending = true;
    public boolean canAdjust = true;
    /**
     * From here to initialImageY, values are captured when reset starts and read by
     * CropTransitionUpdater; appliedRotation advances each frame.
     */
    public float appliedRotation;
    public float savedRotation;
    public float savedScrollValue;
    public float savedScale;
    public float savedScaleDelta;
    public float savedImageX;
    public float savedImageY;
    public float initialImageX;
    public float initialImageY;
    public CropImageView cropView;
    public Bitmap bitmap;
    public int bitmapRotation;
    public PhotoItem cropSettings;
    public String label;
}
