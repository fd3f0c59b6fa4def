/*
 * Base fragment for the crop screen of PhotoSelectionActivity, using the same layout as the
 * editing fragments with both top bar buttons hidden. Cancel and back post a DelayedLoadRunnable
 * to the activity. Done expects this object to be a CropFragment: it copies the crop view's state
 * into the activity's imageRenderer, stores the cropped bitmap, sets the photo's thumbnail,
 * publishes the photo through the static pendingPhoto and picks pendingAction, then proceeds
 * directly for subscribers or shows an interstitial. cropRect is the preview's screen rect,
 * captured after layout or on first demand.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import ads.AdManager;
import app.photo.gallery.AdReloadRunnable;
import app.photo.gallery.DelayedLoadRunnable;
import app.photo.gallery.PhotoItem;
import app.ui.ConsumeTouchListener;
import app.ui.Prefs;
import app.ui.TopBar;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.adutil.SetAdData;

import java.util.ArrayList;
import app.util.AppUtils;

public class PhotoSelectionFragment extends Fragment
        implements View.OnClickListener
{
    /**
     * Supplies the top bar's title label.
     */
    public PhotoSelectionActivity.EditTool mode;
    /**
     * host and activity are set to the same object in onCreateView; while host is null, cancel,
     * done and back do nothing.
     */
    public SelectionHost host;
    public SelectionListener listener = null;
    public Rect cropRect = null;

    public PhotoSelectionActivity activity;

    public TopBar topBar;
    public ConstraintLayout previewHolder;
    public FrameLayout preview, optionsHolder, bottomBarHolder;
    public LinearLayout bottomBar;
    public TextView doneButton, cancelButton;

    /**
     * Returns the cached rect, computing it now if the posted capture hasn't run yet; that capture
     * later overwrites whatever this returns.
     */
    public Rect getCropRect() {
        if (cropRect != null) {
            return cropRect;
        }

        cropRect = AppUtils.getViewScreenRect(preview);
        return cropRect;
    }

    /**
     * Posted so the rect is taken after the preview is laid out; the listener is told afterwards.
     */
    public void captureCropRect() {
        preview.post(new Runnable() {
            @Override
            public void run()
            {
                cropRect = AppUtils.getViewScreenRect(preview);

                if (listener != null) {
                    listener.onLayoutReady();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button: {
                if (host != null) {
                    PhotoSelectionActivity selectionActivity = (PhotoSelectionActivity) host;

                    // Click handlers run on the main thread, where runOnUiThread runs the runnable
                    // immediately rather than queueing it.
                    selectionActivity.runOnUiThread(new DelayedLoadRunnable(selectionActivity, (PhotoSelectionFragment) this));
                }

                break;
            }
            case R.id.done_button: {
                if (host != null) {
                    PhotoSelectionActivity selectionActivity = (PhotoSelectionActivity) host;
                    // The activity's imageRenderer is changed in place, so the activity sees every
                    // field written below.
                    CropState cropState = selectionActivity.imageRenderer;
                    // Done works only when this object is a CropFragment, or the cast throws.
                    // scrollRotation and totalRotation are unboxed below, so they must be non-null
                    // by now.
                    CropFragment cropFragment = (CropFragment) this;

                    cropState.scrollRotation = cropFragment.scrollRotation.floatValue();
                    cropState.ninetyRotation = cropFragment.totalRotation.intValue();

                    // Bounds and image transform are copied field by field, so cropState holds its
                    // own snapshot of the crop view. The bitmap was decoded upright at screen size,
                    // so the rect stays in its pixels.
                    Rect cropBounds = cropFragment.cropView.getCropRect(null);
                    cropState.rectLeft = cropBounds.left;
                    cropState.rectTop = cropBounds.top;
                    cropState.rectRight = cropBounds.right;
                    cropState.rectBottom = cropBounds.bottom;

                    cropState.rotation = cropFragment.cropView.getImageRotation();
                    cropState.scale = cropFragment.cropView.getImageScale();
                    cropState.x = cropFragment.cropView.getImageX();
                    cropState.y = cropFragment.cropView.getImageY();
                    cropState.flippedHorizontally = cropFragment.cropView.flippedHorizontally;
                    cropState.flippedVertically = cropFragment.cropView.flippedVertically;
                    cropState.actualRotation = cropFragment.cropView.getImageRotation();
                    cropState.actuallyFlippedHorizontally = cropFragment.cropView.flippedHorizontally;
                    cropState.actuallyFlippedVertically = cropFragment.cropView.flippedVertically;

                    // This PhotoItem is changed in place and then published as pendingPhoto.
                    PhotoItem photoItem = cropFragment.cropSettings;

                    // A null result keeps the previous originalBitmap instead of clearing it.
                    Bitmap croppedBitmap = cropFragment.cropView.getCroppedBitmap();
                    if (croppedBitmap != null) {
                        selectionActivity.originalBitmap = croppedBitmap;
                    }

                    // Collects the first four EditTool constants; if there are fewer, the index
                    // error is caught after the existing ones have been added.
                    ArrayList<PhotoSelectionActivity.EditTool> tools = new ArrayList<>();
                    try {
                        for (int index = 0; index < 4; index++) {
                            tools.add(PhotoSelectionActivity.EditTool.values()[index]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Bitmap bitmap = selectionActivity.originalBitmap;
                    try {
                        for (int index = 0; index < tools.size(); index++) {
                            PhotoSelectionActivity.EditTool tool = tools.get(index);

                            if (bitmap != bitmap && bitmap != bitmap) {
                                bitmap.recycle();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After any failure editedBitmap becomes null, and photoItem falls back to
                        // originalBitmap below.
                        bitmap = null;
                    }

                    // If both bitmaps are null, photoItem.thumbnail is left unchanged.
                    selectionActivity.editedBitmap = bitmap;
                    if (bitmap != null) {
                        photoItem.thumbnail = bitmap;
                    } else if (selectionActivity.originalBitmap != null) {
                        photoItem.thumbnail = selectionActivity.originalBitmap;
                    }

                    // Runs immediately on the main thread, so it sees the state before
                    // pendingPhoto and pendingAction are set below.
                    selectionActivity.runOnUiThread(new AdReloadRunnable(selectionActivity, (PhotoSelectionFragment) this));

                    // pendingPhoto is static, so it is shared across all instances of the
                    // activity.
                    PhotoSelectionActivity.pendingPhoto = photoItem;

                    // Action 3 when the activity was opened from the beat screen, 2 otherwise.
                    if (selectionActivity.fromBeatScreen) {
                        selectionActivity.pendingAction = 3;
                    } else {
                        selectionActivity.pendingAction = 2;
                    }

                    // Subscribers skip the ad and proceed at once; everyone else continues only
                    // through the interstitial callback.
                    if (Prefs.getBoolean("is_subscribed", false)) {
                        selectionActivity.proceed();
                        return;
                    }

                    // Loader visibility and loader time come from Prefs, defaulting to false and
                    // 0.
                    AdManager.showInterstitial(
                            selectionActivity,
                            SetAdData.SHOW_INTER_SINGLE_CROP_DONE,
                            Prefs.getBoolean("show_loader_in_ads", false),
                            R.layout.ads_loader_dialog,
                            Prefs.getInt("ads_loader_time", 0),
                            selectionActivity.new InterstitialAdCallback(null)
                    );
                    return;
                }

                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // The fragment must be hosted by PhotoSelectionActivity, or this cast throws.
        host = activity = (PhotoSelectionActivity)
                getContext();

        View rootView = inflater.inflate(
                R.layout.fragment_base_edit_photo,
                container,
                false
        );

        topBar = new TopBar((ViewGroup)
                rootView.findViewById(R.id.top_bar)
        );

        topBar.titleText.setText(mode != null
                ? mode.label
                : "Edit");

        // Both top bar buttons are hidden; their listeners are still set, but onClick has no case
        // for them.
        topBar.backButton.setVisibility(
                View.GONE
        );
        topBar.nextButton.setVisibility(
                View.GONE
        );

        topBar.backButton.setOnClickListener(
                this
        );
        topBar.nextButton.setOnClickListener(
                this
        );

        previewHolder = (ConstraintLayout)
                rootView.findViewById(
                    R.id.preview_holder
                );

        preview = (FrameLayout)
                rootView.findViewById(
                    R.id.preview
                );

        optionsHolder = (FrameLayout)
                rootView.findViewById(
                        R.id.options_holder
                );

        bottomBarHolder = (FrameLayout)
                rootView.findViewById(
                        R.id.bottom_bar_holder
                );

        bottomBar = (LinearLayout)
                rootView.findViewById(
                        R.id.bottom_bar
                );

        cancelButton = (TextView)
                rootView.findViewById(
                        R.id.cancel_button
                );

        doneButton = (TextView)
                rootView.findViewById(
                        R.id.done_button
                );

        cancelButton.setOnTouchListener(
                new ConsumeTouchListener()
        );
        doneButton.setOnTouchListener(
                new ConsumeTouchListener()
        );

        cancelButton.setOnClickListener(
                this
        );
        doneButton.setOnClickListener(
                this
        );

        // Hidden until a posted run after layout, when its height is known; it then slides up from
        // one bar-height down to y 0 over 300 ms.
        bottomBar.setAlpha(0.0f);
        rootView.post(new Runnable() {
            @Override
            public void run()
            {
                bottomBar.setY(bottomBar.getHeight());

                bottomBar.setAlpha(1.0f);
                bottomBar.animate()
                        .y(0.0f)
                        .setDuration(300)
                        .start();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(
                view,
                savedInstanceState
        );

        // Focus lets the key listener receive the back key.
        getView().setFocusableInTouchMode(
            true
        );
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view,
                                 int keyCode,
                                 KeyEvent event)
            {
                // Back on ACTION_UP does the same as the cancel button, once per press.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP)
                {
                    if (host != null) {
                        PhotoSelectionActivity selectionActivity = (PhotoSelectionActivity) host;

                        selectionActivity.runOnUiThread(new DelayedLoadRunnable(selectionActivity, (PhotoSelectionFragment) PhotoSelectionFragment.this));
                    }

                    return true;
                }

                return false;
            }
        });

        // Runs after the view is set up, so the posted capture measures the finished layout.
        captureCropRect();
    }

    public interface SelectionListener {
        void onLayoutReady();
    }

    public interface SelectionHost {

    }

}
