/*
 * Crop tool screen for EditPhotoActivity. It places a CropImageView in the base fragment's preview
 * and adds a rotation scroller, a flip button, a 90-degree rotate button and a list of aspect
 * ratios. Scroller moves arrive in onValueChanged, which rotates the crop view by the change since
 * the last value and stores the angle clamped to ±45. Rotate and reset block window touches with
 * FLAG_NOT_TOUCHABLE, then start ValueAnimators whose listener classes receive this fragment. The
 * boxed fields (crop edges, flip flags, currentAngle, flipState) restore a previous state only if
 * they are set before onViewCreated; otherwise defaults apply.
 */
package app.crop;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import app.beat.ui.CropTitleAdapter;
import app.ui.ConsumeTouchListener;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.ValueScrollerView;
import com.jalsanex.video.maker.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class CropPhotoFragment extends EditPhotoFragment
        implements ValueScrollerView.ValueListener

{

    public String title;
    public ValueAnimator rotateAnimator;
    public ValueScrollerView rotationScroller;
    public TextView rotationText;
    public RecyclerView cropRatioList;
    public CropTitleAdapter ratioAdapter;
    /**
     * Width:height labels in display order, handed to CropTitleAdapter in onViewCreated.
     */
    public String[] ratioLabels = {

            "1:1",
            "2:3",
            "3:2",
            "3:4",
            "4:3",
            "4:5",
            "5:4",

    };
    public View flipButton, rotateButton;
    /**
     * rotationAngle is set to 0 before each quarter-turn animation starts; rotationDegrees is
     * passed with pendingBitmap to the crop view's setBitmap.
     */
    public int rotationAngle, rotationDegrees;
    /**
     * The crop view only gets a bitmap, and cropBounds is only computed, when this is non-null by
     * onViewCreated.
     */
    public Bitmap pendingBitmap;
    public int outputWidth = 640;
    public int outputHeight = 640;
    /**
     * Filled by the reset branch of onClick just before its 300 ms transition starts, so they hold
     * the state that transition begins from.
     */
    public float startImageX, startImageY,
            startRotation, startScale,
            initialImageX, initialImageY,
            rotationDelta, scaleDelta,
            startValue;
    /**
     * Boxed so that null means "nothing to restore": onViewCreated uses the restoring
     * CropImageView constructor only when all four edges and both flip flags are non-null.
     */
    public Float currentAngle, cropLeft, cropTop, cropRight, cropBottom;
    public Boolean flippedHorizontally, flippedVertically;
    /**
     * Null until onViewCreated defaults it to 0; the flip button flips horizontally when it is 0
     * or -180 and vertically otherwise.
     */
    public Integer flipState;
    public float lastValue;
    /**
     * firstValueChange makes the first reported value only a baseline for later differences;
     * trackingEnabled is cleared by reset so scroller changes during the transition don't turn the
     * image.
     */
    public boolean firstValueChange, trackingEnabled;
    public CropImageView cropView;
    /**
     * The size of the file the photo was decoded from, in whose pixels the crop rect is saved.
     */
    public Rect cropBounds;

    {
        // Runs on every construction, before onCreate; the nulls mean "no saved state" to
        // onViewCreated, and mode supplies the title label the base onCreateView shows.
        flippedHorizontally = null;
        flippedVertically = null;
        cropLeft = null;
        cropTop = null;
        cropRight = null;
        cropBottom = null;
        firstValueChange = true;
        flipState = null;
        trackingEnabled = true;
        currentAngle = null;
        mode = EditPhotoActivity.EditTool.CROP;
    }

    /**
     * Once the scroller comes to rest inside the ±0.3 dead zone it is snapped to exactly 0, e.g.
     * settling at 0.2 sets 0.
     */
    @Override
    public void onValueSettled(final float newValue, float rawValue) {
        if (newValue >= -0.3f && newValue <= 0.3f) {
            rotationScroller.setCurrentValue(0f);
        }
    }

    @Override
    public void onValueChanged(float newValue, float rawValue) {
        // Same dead zone as onValueSettled, so small offsets count as straight: 0.25 becomes 0.
        if (newValue >= -0.3f && newValue <= 0.3f) {
            newValue = 0f;
        }
        // Rotation is incremental: with lastValue 5 and newValue 7.5 the image turns by 2.5, not
        // to 7.5.
        float diff = newValue - lastValue;
        lastValue = newValue;
        if (trackingEnabled && !firstValueChange) {
            cropView.rotateImage(diff);
            cropView.updateImageMatrix();

        }
        try {
            try {
                // String.format here uses the default locale, which onCreate sets to en-US.
                rotationText.setText(
                        String.format(
                                getResources().getString(R.string.score_formate), Float.valueOf(newValue)
                        )
                );
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        firstValueChange = false;
        // Stored after the dead zone, then clamped to [-45, 45] (50 becomes 45); onViewCreated
        // posts this value back to the scroller when the view is rebuilt.
        currentAngle = newValue;
        if (currentAngle > 45f) {
            currentAngle = 45f;
        }
        if (currentAngle < -45f) {
            currentAngle = -45f;
        }
    }

    /**
     * Unlike the base version, which records the whole preview, this records only the crop frame
     * in screen coordinates. Posting defers the work until the crop view has been laid out.
     * Example: view at screen (0, 200) with crop rect left 20, top 30, 600 x 400 gives Rect(20,
     * 230, 620, 630); the int casts truncate fractions. The listener is then told the rect is
     * ready.
     */
    @Override
    public void captureCropRect() {

        cropView.post(new Runnable() {

            @Override
            public void run() {
                int[] location = new int[2];
                cropView.

                        getLocationOnScreen(location);

                RectF rect = cropView.
                        getViewCropRect();
                int left = (int) (location[0] + rect.left);
                int top = (int) (location[1] + rect.top);
                int right = (int) (rect.width() + left);
                int bottom = (int) (rect.height() + top);
                cropRect = new Rect(left, top, right, bottom);
                if (listener != null) {
                    listener.onLayoutReady();
                }
            }

        });
    }

    /**
     * ValueAnimator.end jumps to the final value and fires end listeners, so a turn still running
     * completes instead of being left halfway.
     */
    public final void stopRotateAnimation() {
        if (rotateAnimator != null &&
                rotateAnimator
                        .isRunning())
        {
            rotateAnimator.end();
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the cancel and done buttons first; the cases below add this
        // tool's buttons.
        super.onClick(view);

        switch (view.getId()) {

            case R.id.flip_button: {
                // Only 0 or -180 choose a horizontal flip; any other value chooses a vertical one.
                if (flipState != 0 &&
                        flipState !=
                                -180)
                {
                    cropView.toggleVerticalFlip(true);
                } else {
                    cropView.toggleHorizontalFlip(true);
                }

                break;
            }
            case R.id.rotate_button: {
                stopRotateAnimation();

                // Touches to the whole window are ignored until this flag is cleared again.
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );

                stopRotateAnimation();
                // Halts scroller motion and crop-view motion, and turns off auto-adjusting, so
                // nothing else moves the image during the quarter turn.
                rotationScroller.getScroller().fling(0);
                cropView.cancelFling();

                cropView
                        .setAutoAdjustingEnabled(false);
                rotationAngle = 0;

                // Integer animation from 0 to -90 over 200 ms; both listeners receive this
                // fragment.
                rotateAnimator = ValueAnimator
                        .ofInt(0, -90);
                rotateAnimator.setDuration(200);
                rotateAnimator
                        .addUpdateListener(new BaseRotationUpdateListener(this));

                rotateAnimator
                        .addListener(new BaseRotationEndListener((CropPhotoFragment) this));

                rotateAnimator.start();

                break;
            }
            // The top bar's next button is relabelled "reset" in onViewCreated, so this branch
            // returns the image to its unrotated, unflipped state.
            case R.id.top_bar_next_button: {
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );

                cropView.cancelFling();
                cropView.cancelFadeAnimation();

                stopRotateAnimation();
                rotationScroller.getScroller().fling(0);

                // Cleared before the transition so scroller callbacks stop rotating the crop view
                // while the animation works.
                trackingEnabled = false;

                cropView.resetFlip(true);

                // The rotation needed to get back to 0: a current rotation of 12 gives -12.
                rotationDelta = 0.0f - cropView.getImageRotation();

                startRotation = 0.0f;
                startScale = cropView.getImageScale();

                // Zoom above the initial base scale, floored at 0: scale 1.5 over base 1.2 gives
                // 0.3, while scale 1.0 gives 0.
                scaleDelta = startScale - cropView.getInitialBaseScale();
                if (scaleDelta < 0f) {
                    scaleDelta = 0f;
                }

                startImageX = cropView.getImageX();
                startImageY = cropView.getImageY();

                initialImageX = cropView.getInitialImageX();
                initialImageY = cropView.getInitialImageY();
                startValue = rotationScroller.getCurrentValue();

                // Progress runs from 0 to 1 over 300 ms; the updater and end listener receive this
                // fragment and its snapshot fields.
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(300);
                animator.addUpdateListener(new BaseCropTransitionUpdater((CropPhotoFragment) this));
                animator.addListener(new BaseCropTransitionEndListener((CropPhotoFragment) this));
                animator.start();
                break;
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locale.setDefault changes the default for the whole process, so every later
        // String.format without an explicit locale uses en-US formatting.
        Locale.setDefault(new Locale("en", "US"));
        DecimalFormat df = new DecimalFormat("#.#");
    }

    /**
     * The setup comes before the super call at the end, because the base version calls
     * captureCropRect, and this class's override needs cropView to exist.
     */
    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {


        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(previewHolder);

        // A null ratio removes the preview's aspect constraint in previewHolder.
        constraints.setDimensionRatio(
                preview.getId(),
                null
        );

        constraints.applyTo(
                previewHolder
        );

        topBar.backButton.setVisibility(
                View.GONE
        );

        topBar.nextButtonText.setText(
                R.string.reset
        );

        // Passing optionsHolder as root attaches the inflated views to it, so the findViewById
        // calls below search it.
        getLayoutInflater().inflate(
                R.layout.fragment_edit_crop_photo_options_view,
                optionsHolder
        );

        flipButton = optionsHolder
                .findViewById(
                    R.id.flip_button
                );

        rotateButton = optionsHolder
                .findViewById(
                    R.id.rotate_button
                );

        cropRatioList = (RecyclerView)
                optionsHolder
                        .findViewById(
                                R.id.ry_crop
                        );

        rotationText = (TextView) optionsHolder
                .findViewById(
                    R.id.scrolling_rotation_text
                );

        flipButton
                .setOnTouchListener(
                        new ConsumeTouchListener()
                );

        flipButton.setOnClickListener(
                this
        );
        rotateButton
                .setOnTouchListener(
                        new ConsumeTouchListener()
                );

        rotateButton.setOnClickListener(
                this
        );

        rotationScroller = (ValueScrollerView)
                optionsHolder
                        .findViewById(
                                R.id.rotation_scroller
                        );

        rotationScroller.getScroller()
                .setHorizontalScrollBarEnabled(
                        false
                );

        rotationScroller.setBackgroundColor(
                        getContext()
                                .getResources()
                                .getColor(
                                        R.color.main_bg_color
                                )
                );

        rotationScroller.setCurrentValueIndicatorColor(
                getContext()
                        .getResources()
                        .getColor(
                            R.color.main_content_color
                        )
        );

        rotationScroller.setValueListener(this);

        rotationText.setTextColor(getResources().getColor(R.color.orange));
        rotationScroller.setValueDividerLineColor(getResources().getColor(R.color.orange));

        // Only a complete set of six saved values restores the earlier crop; a partial set falls
        // back to a fresh view.
        if (cropLeft != null &&
                cropTop != null &&
                cropRight != null &&
                cropBottom != null &&
                flippedHorizontally != null &&
                flippedVertically != null)
        {
            cropView = new CropImageView(
                    getContext(),
                    cropLeft,
                    cropTop,
                    cropRight,
                    cropBottom,
                    flippedHorizontally,
                    flippedVertically
            );
        } else {
            cropView = new CropImageView(getContext());
        }

        preview.addView(cropView);

        if (pendingBitmap != null) {
            // title holds the photo's path (EditPhotoActivity sets it).
            BitmapFactory.Options fileBounds = new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // decoded; if the file can't be decoded both are -1.
            fileBounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(title, fileBounds);
            cropBounds = new Rect(0, 0, fileBounds.outWidth, fileBounds.outHeight);

            cropView.setBitmap(

                    pendingBitmap,
                    rotationDegrees
            );


            cropView.setCropInactiveRegionColor(
                    getContext()
                            .getResources()
                            .getColor(
                                R.color.main_bg_color
                            )
            );

            // Starts at 1:1, the first entry of ratioLabels.
            cropView.setCropRatio(
                    1.0f,
                    1.0f
            );
        }

        if (currentAngle == null) {
            currentAngle = 0.0f;
        }

        // Posted so the value is set after the scroller's layout; it reapplies a restored angle or
        // 0.
        rotationScroller.post(new Runnable() {
            @Override
            public void run()
            {
                rotationScroller
                        .setCurrentValue(
                                currentAngle
                        );
            }
        });

        if (flipState == null) {
            flipState = 0;
        }

        ratioAdapter =
                new CropTitleAdapter(
                        ratioLabels,
                        getActivity()
                );

        // Ratio taps from the adapter go to this handler, which holds this fragment.
        ratioAdapter.listener =
                new CropSelectHandler(this);

        cropRatioList.setAdapter(ratioAdapter);

        super.onViewCreated(
                view,
                savedInstanceState
        );
    }

    /**
     * The ratio list's listener: CropRatioClickListener sets the chosen ratio on this fragment's
     * crop view.
     */
    public static class CropSelectHandler implements CropTitleAdapter.CropSelectListener {
        /**
         * The fragment whose crop view a chosen ratio applies to.
         */
        public final CropPhotoFragment fragment;

        public CropSelectHandler(CropPhotoFragment fragment) {
            this.fragment = fragment;
        }
    }

}
