/*
 * Lets the user edit one photo from PhotoSelectionActivity.selectedPhotos, chosen by the
 * "photo_position" extra, and hands the result back to the picker. On create it reads the photo's
 * saved edit parameters from its info file into toolState and the filter, adjustment and focus
 * arrays, then shows the photo in the preview. Tool buttons go through onClick to
 * ToolButtonClickTask; createTool builds the tool fragment from originalBitmap with the earlier
 * tools already applied, and animateToolFragment moves the preview into the fragment's bounds.
 * Saving writes every value as parallel key and value lists to the info file, and finishWithResult
 * puts the item back into a rebuilt selectedPhotos list. Users who are not subscribed see an
 * interstitial first; the save runs when it closes.
 */
package com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import app.ui.AppStorage;
import app.ui.BitmapUtils;
import app.ui.ConsumeTouchListener;
import app.ui.Prefs;
import app.ui.RestartActivity;
import app.listener.ChoiceCallback;
import app.photo.gallery.PhotoItem;
import app.crop.ActiveImageTouchListener;
import app.crop.AdjustmentFragment;
import app.crop.CropImageView;
import app.crop.CropPhotoFragment;
import app.crop.CropState;
import app.crop.EditPhotoFragment;
import app.crop.FilterFragment;
import app.crop.FocusOptionsFragment;
import app.crop.PhotoLoadTask;
import app.crop.ToolButtonClickTask;
import ads.AdManager;
import util.ResourceStrings;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import app.util.AppUtils;

/**
 * Acts as the click listener for the four tool buttons and as the EditHost for the tool fragments.
 * State lives in public fields because PhotoLoadTask, ToolButtonClickTask and
 * ActiveImageTouchListener are each built with this whole activity and work on it directly.
 */
public class EditPhotoActivity extends RestartActivity implements View.OnClickListener, EditPhotoFragment.EditHost {
    public static final int INITIAL_INDEX = 0;
    /**
     * Declaration order matters: createTool and applyToolsFrom use ordinal() to decide which tools
     * run before or after a given one, so reordering the constants changes the render pipeline.
     * Each label also prefixes the JSON keys used to save and load values, so changing a tool's
     * string resource changes the keys.
     */
    public enum EditTool {
        CROP(ResourceStrings.get(R.string.crop)),
        FILTER(ResourceStrings.get(R.string.filter)),
        ADJUSTMENT(ResourceStrings.get(R.string.adjustment)),
        FOCUS(ResourceStrings.get(R.string.focus));

        public final String label;

        EditTool(String label) {
            this.label = label;
        }

        /**
         * Adjustment and focus name each other; crop and filter get null, which every caller
         * checks before looping.
         */
        public static EditTool[] relatedTools(EditTool tool) {
            if (tool == ADJUSTMENT) return new EditTool[]{FOCUS};
            if (tool == FOCUS) return new EditTool[]{ADJUSTMENT};
            return null;
        }
    }
    public String className = this.getClass().getName();
    /**
     * The selectedPhotos entry being edited, or null when photo_position is out of range; most
     * handlers check for null before using it.
     */
    public PhotoItem currentItem;
    public ShimmerFrameLayout shimmerContainer;
    public LinearLayout bannerContainer;

    //bitmaps
    public BitmapUtils bitmapLoader;
    /**
     * Shown in inactive_image_view and used by createTool as the start of the render pipeline.
     */
    public Bitmap originalBitmap;
    /**
     * The fully rendered image, shown in active_image_view; saveAndFinish copies it into the
     * item's thumbnail.
     */
    public Bitmap activeBitmap;

    //dimensions
    public float startLeft, startTop, startWidth, startHeight;
    /**
     * animateToolFragment writes the start and end bounds and alpha before each run, and every
     * animation frame reads them.
     */
    public float endLeft, endTop, endWidth, endHeight;
    public float startAlpha, endAlpha;

    //current values
    public float[] adjustmentValues = new float[AdjustmentFragment.AdjustmentType.values().length];
    /**
     * Crop state: readJson restores it from savedParams and collectState turns it into key and
     * value entries when saving.
     */
    public CropState toolState = new CropState();
    /**
     * Written only by loadFilterValues, which maps the saved filter position to its intensity.
     */
    public HashMap<String, String> filterMap = new HashMap<>();
    /**
     * Sized to the FilterParam count so that resetFilterValues can take default i from
     * FilterParam.values()[i].
     */
    public String[] filterValues = new String[FilterFragment.FilterParam.values().length];
    /**
     * Sized to the FocusParam count; entry i is saved under FOCUS.label followed by i.
     */
    public String[] focusValues = new String[FocusOptionsFragment.FocusParam.values().length];

    //other
    public FloatingActionButton doneButton;
    public View previewView;

    /**
     * currentPath is the image being edited and changes when a new image is picked; originalPath
     * keeps the item's path from opening, so cancel and reset can go back to it.
     */
    public String currentPath = "", originalPath;
    /**
     * Parallel with valueStrings: labels[k] is the JSON key for valueStrings[k]. saveAndFinish
     * clears both and refills them in one fixed order.
     */
    public List<String> labels = new ArrayList<>();
    public List<String> valueStrings = new ArrayList<>();
    /**
     * Bounds of the preview outside any tool; animateToolFragment uses them as one end of each
     * move.
     */
    public Rect cropRect = null;
    /**
     * Stays null when the info file can't be read; the load methods then fail on the first key and
     * keep their defaults.
     */
    public JSONObject savedParams;
    /**
     * Info file paired with the photo's file; saveAndFinish writes the JSON to it.
     */
    public File editedFile;
    public ThisApplication app = ThisApplication.getInstance();
    /**
     * Set once the picker is opened; it decides which branch finishWithResult takes, and
     * onActivityResult clears it when no photo comes back.
     */
    public boolean changingImage = false;
    public int photoPosition;
    /**
     * Set by the next (reset) button so that a confirmed result after changing image keeps the
     * original path instead of the picked one.
     */
    public boolean applyToOriginal = false;

    public EditPhotoActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen is set before super.onCreate and setContentView, so the window is laid out
        // without the status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);

        overridePendingTransition(R.anim.transition_up,R.anim.transition_up1);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        bitmapLoader = new BitmapUtils(this);

        Intent intent = getIntent();
        // Falls back to the first photo when the extra is missing.
        int position = intent.getIntExtra("photo_position", 0);
        photoPosition = position;

        // Throws on an out-of-range index; the exception is caught and currentItem stays null.
        try {
            currentItem = PhotoSelectionActivity.selectedPhotos.get(photoPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only a toast: the screen still opens, and later steps check for a null item.
        if (currentItem == null) {
            Toast.makeText(app, "None image selected!!", Toast.LENGTH_SHORT).show();
        }

        if (currentItem != null) {
            originalPath = currentPath = currentItem.path;
            // Any read failure is treated as "no saved edits" and leaves savedParams as it was.
            try {
                editedFile = AppStorage.getInfoFile(currentItem.file);
                savedParams = AppUtils.readJsonFile(editedFile);
            } catch (Exception ex) {

            }
        }

        if (currentItem != null && currentItem.thumbnail != null) {
            int w = currentItem.thumbnail.getWidth(), h = currentItem.thumbnail.getHeight();
        }

        bannerContainer = findViewById(R.id.banner_container_editphoto);
        shimmerContainer = findViewById(R.id.shimmer_container_50);

        doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subscribers save at once; for others the interstitial's close callback,
                // AdDismissAction, does the save.
                if(Prefs.getBoolean("is_subscribed", false)){
                    saveAndFinish(EditPhotoActivity.this);
                }else {
                    AdManager.showInterstitial(EditPhotoActivity.this, SetAdData.SHOW_INTER_EDITPHOTOACTIVITY_DONE,
                            Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog,
                            Prefs.getInt("ads_loader_time", 0), new AdDismissAction());
                }
            }
        });

        ViewGroup top = findViewById(R.id.top_bar);
        TextView topTitle = top.findViewById(R.id.top_bar_title_text);
        FrameLayout backButton = top.findViewById(R.id.top_bar_back_button);
        FrameLayout resetButton = top.findViewById(R.id.top_bar_reset_button);
        TextView backButtonText = top.findViewById(R.id.back_button_text);
        ImageView backButtonImage = top.findViewById(R.id.back_button_image);
        FrameLayout nextButton = top.findViewById(R.id.top_bar_next_button);
        TextView nextButtonText = top.findViewById(R.id.next_button_text);
        ImageView nextButtonImage = top.findViewById(R.id.next_button_image);
        LinearLayout ll_save = top.findViewById(R.id.ll_save);

        backButton.setOnTouchListener(new ConsumeTouchListener());
        nextButton.setOnTouchListener(new ConsumeTouchListener());

        if (resetButton != null) {
            resetButton.setOnTouchListener(new ConsumeTouchListener());
        }

        backButtonImage.setVisibility(View.VISIBLE);
        backButtonText.setVisibility(View.GONE);
        nextButtonImage.setVisibility(View.GONE);
        nextButtonText.setVisibility(View.VISIBLE);

        topTitle.setText(R.string.edit);
        backButtonImage.setVisibility(View.VISIBLE);
        backButtonText.setVisibility(View.GONE);
        // The reset button is hidden but still wired. Its handler restores crop state from the
        // saved parameters but sets filter, adjustment and focus to defaults without reloading
        // them, then decodes the photo again for both bitmaps.
        resetButton.setVisibility(View.GONE);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolState.reset();
                toolState.readJson(savedParams);
                resetFilterValues();
                AdjustmentFragment.resetValues(adjustmentValues);
                resetFocusValues();
                if (currentItem != null) {
                    activeBitmap =  AppUtils.decodeScreenSizedBitmap(currentItem.path);
                    originalBitmap = activeBitmap;
                }

                updateImageViews();
            }
        });

        // The next button is labeled as a red reset and does not go forward.
        backButtonText.setText(R.string.cancel);
        nextButtonText.setText(R.string.reset);
        nextButtonText.setTextColor(getResources().getColor(R.color.red));


        // Same save prompt as onBackPressed: choice 0 cancels; any other choice saves, after an ad
        // for users who are not subscribed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showChoiceDialog(EditPhotoActivity.this, "", getString(R.string.save_changes_msg), getString(R.string.yes), getString(R.string.no), new ChoiceCallback() {
                    @Override
                    public void onChoice(int choice) {
                        if (choice == 0) {
                            finishWithResult(RESULT_CANCELED);
                        } else {

                            if(Prefs.getBoolean("is_subscribed", false)){
                                saveAndFinish(EditPhotoActivity.this);
                            }else {
                                AdManager.showInterstitial(EditPhotoActivity.this, SetAdData.SHOW_INTER_EDITPHOTOACTIVITY_BACKPRESSED,
                                        Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog,
                                        Prefs.getInt("ads_loader_time", 0), new AdDismissAction());
                            }
                        }
                    }
                });


            }
        });

        // Unlike the hidden reset button, this also points the item back at originalPath, reads
        // its info file again, replaces its thumbnail with a fresh decode and sets
        // applyToOriginal.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to restore without an item; every later step here uses currentItem.
                if (currentItem == null) return;
                currentPath = currentItem.path = originalPath;
                applyToOriginal = true;
                try {
                    editedFile = AppStorage.getInfoFile(currentItem.file);
                    savedParams = AppUtils.readJsonFile(editedFile);
                } catch (Exception ex) {

                }
                if (currentItem != null && currentItem.thumbnail != null) {
                    int w = currentItem.thumbnail.getWidth(), h = currentItem.thumbnail.getHeight();
                }
                toolState.reset();
                toolState.readJson(savedParams);
                resetFilterValues();
                AdjustmentFragment.resetValues(adjustmentValues);
                resetFocusValues();
                currentItem.thumbnail = AppUtils.decodeScreenSizedBitmap(currentItem.path);
                originalBitmap = activeBitmap = currentItem.thumbnail;
                updateImageViews();
            }
        });



        previewView = findViewById(R.id.preview);
        // Posted to the view's queue, so PhotoLoadTask runs after onCreate has finished building
        // the screen.
        previewView.post(new PhotoLoadTask(this));
        previewView.setOnTouchListener(new ActiveImageTouchListener(this));

        findViewById(R.id.changeimage_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the picker opens; onActivityResult clears it again if no photo comes
                // back.
                changingImage = true;
                // Set only while the picker is open and cleared in onActivityResult for request
                // 291.
                Prefs.putBoolean("is_video_option_music_beat", true);
                Intent intent1 = new Intent(EditPhotoActivity.this, PhotoSelectionActivity.class);
                intent1.putExtra("isFromBeatScreen", true);
                intent1.putExtra("isOpenCrop", false);
                // Request code 291 is the one onActivityResult checks for.
                startActivityForResult(intent1, 291);
            }
        });

        // tool buttons
        bindToolButton(findViewById(R.id.crop_button));
        bindToolButton(findViewById(R.id.filter_button));
        bindToolButton(findViewById(R.id.adjustment_button));
        bindToolButton(findViewById(R.id.focus_button));

        // Order matters: each set is first reset to defaults, then overlaid with saved values. A
        // load stops at the first missing key, so later entries keep their defaults.
        toolState.reset();
        toolState.readJson(savedParams);
        resetFilterValues();
        loadFilterValues();
        AdjustmentFragment.resetValues(adjustmentValues);
        loadAdjustmentValues();
        resetFocusValues();
        loadFocusValues();
        if (currentItem != null) {
            // The thumbnail is shown first. When saved parameters exist, originalBitmap becomes
            // the photo cropped by the saved crop state at the thumbnail's size, or a screen-sized
            // decode if cropping returns null.
            originalBitmap = activeBitmap = currentItem.thumbnail;
            if (savedParams != null && activeBitmap != null) {
                Bitmap cropped = toolState.cropBitmap(currentItem.path, activeBitmap.getWidth(), activeBitmap.getHeight());
                originalBitmap = cropped != null ? cropped : AppUtils.decodeScreenSizedBitmap(currentItem.path);
            }
        }
        updateImageViews();

        // Subscribers get no banner and no loading shimmer.
        if (Prefs.getBoolean("is_subscribed", false)){
            shimmerContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        }else {
            shimmerContainer.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
            AdManager.loadBanner(this, bannerContainer, shimmerContainer, SetAdData.BANNER_ID_1, SetAdData.BANNER_ID_2, SetAdData.BANNER_ID_3, SetAdData.SHOW_BANNER_EDITPHOTOACTIVITY, AdSize.BANNER, null);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Collects values in a fixed order: crop state, then filter, adjustment and focus, and writes
     * them to editedFile. If writing fails, a message is shown and the activity stays open.
     */
    public static void saveAndFinish(EditPhotoActivity activity) {
        // The thumbnail is updated before the write, so it changes even if the write then fails.
        if (activity.currentItem != null) {
            activity.currentItem.thumbnail = activity.activeBitmap;
        }
        try {
            if (activity.labels != null) {
                activity.labels.clear();
            }
            if (activity.valueStrings != null) {
                activity.valueStrings.clear();
            }
            // collectState adds the crop entries first, then the three loaders add theirs; each
            // key stays at the same index as its value.
            activity.toolState.collectState(activity.labels, activity.valueStrings);
            activity.loadFilterLabels();
            activity.loadAdjustmentLabels();
            activity.loadFocusLabels();
            // The two lists become parallel arrays, keys and values.
            AppUtils.writeJson(activity.labels.toArray(new String[activity.labels.size()]), activity.valueStrings.toArray(new String[activity.valueStrings.size()]), activity.editedFile);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(activity, "Could not save changes", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when the write succeeded; on failure the activity stays open after the
        // toast.
        activity.finishWithResult(RESULT_OK);
    }

    /**
     * Shows or hides a tool fragment, animating the preview between its own
     * bounds and the fragment's image bounds while fading the fragment holder.
     */
    public final void animateToolFragment(final boolean show, final EditPhotoFragment fragment) {
        // Touch stays off until onAnimationEnd, so gestures can't reach the preview while it
        // moves.
        touchEnabled = false;
        final boolean isCrop = fragment instanceof CropPhotoFragment;
        final View holder = findViewById(R.id.edit_fragment_holder);
        // A single 0 to 1 progress value drives position, scale and holder alpha.
        final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        // With a null interpolator, ValueAnimator runs linearly; easing is applied by hand in the
        // update listener.
        fadeAnimator.setInterpolator(null);
        fadeAnimator.setDuration(200L);
        if (isCrop) {
            fadeAnimator.setDuration(300L);
        }
        if (show) {
            holder.setVisibility(View.VISIBLE);
            holder.setAlpha(0.0F);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment is added to the holder before its bounds are known; onLayoutReady below
            // starts the animation once they are.
            transaction.add(holder.getId(), fragment, null);
            transaction.commit();
            startAlpha = 0.0F;
            endAlpha = 1.0F;
            // the target bounds are known only once the fragment is laid out
            fragment.listener = new EditPhotoFragment.EditListener() {
                @Override
                public void onLayoutReady() {
                    startLeft = cropRect.left;
                    endLeft = fragment.cropRect.left;
                    startTop = cropRect.top;
                    endTop = fragment.cropRect.top;
                    startWidth = cropRect.width();
                    endWidth = fragment.cropRect.width();
                    startHeight = cropRect.height();
                    endHeight = fragment.cropRect.height();
                    fadeAnimator.start();
                }
            };
        } else {
            // On hide, the tool's bottom bar slides down by its own height, which takes it off the
            // bottom edge.
            if (fragment.bottomBar != null) {
                fragment.bottomBar.animate().y(fragment.bottomBar.getHeight()).setDuration(200L).start();
            }
            startAlpha = 1.0F;
            endAlpha = 0.0F;
            startLeft = fragment.cropRect.left;
            endLeft = cropRect.left;
            startTop = fragment.cropRect.top;
            endTop = cropRect.top;
            startWidth = fragment.cropRect.width();
            endWidth = cropRect.width();
            startHeight = fragment.cropRect.height();
            endHeight = cropRect.height();
            fadeAnimator.start();
        }
        // On the hide path, the listeners are added after start(); the first frame is delivered
        // later on the same thread, so it still sees them.
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Example for opening crop: value 0.25 becomes 0.5 before easing, and from 0.5 on
                // it is held at 1. With startLeft 0 and endLeft 100, an eased value of 0.5 puts
                // left at 50.
                float value = (Float) animator.getAnimatedValue();
                // when opening the crop tool the bounds finish moving in the first half
                float eased = AppUtils.easeInOut(isCrop && show ? Math.min(value / 0.5F, 1.0F) : value);
                float left = AppUtils.lerp(startLeft, endLeft, eased);
                float top = AppUtils.lerp(startTop, endTop, eased);
                float width = AppUtils.lerp(startWidth, endWidth, eased);
                float height = AppUtils.lerp(startHeight, endHeight, eased);
                int x = (int) left;
                int y = (int) top;
                AppUtils.setViewScreenPosition(previewView, x, y);
                previewView.getPivotX();
                previewView.getPivotY();
                // Pivot at the top-left corner, so scaling grows from the screen position just set
                // and the corner stays put.
                previewView.setPivotX(0.0F);
                previewView.setPivotY(0.0F);
                try {
                    // Scale is target size over laid-out size; for example, 540 target over a
                    // 1080-wide view gives 0.5.
                    previewView.setScaleX(width / previewView.getWidth());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    previewView.setScaleY(height / previewView.getHeight());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Tools other than crop also show their own preview, which is moved and scaled the
                // same way so it stays over the activity's preview.
                if (!isCrop) {
                    View image = fragment.preview;
                    AppUtils.setViewScreenPosition(image, x, y);
                    image.getPivotX();
                    image.getPivotY();
                    image.setPivotX(0.0F);
                    image.setPivotY(0.0F);
                    try {
                        image.setScaleX(width / image.getWidth());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        image.setScaleY(height / image.getHeight());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Alpha uses plain eased progress without the crop halving, so the holder fades
                // over the full duration.
                holder.setAlpha(AppUtils.lerp(startAlpha, endAlpha, AppUtils.easeInOut(value)));
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // After hiding, the holder becomes invisible with zero alpha; the fragment is not
                // removed here.
                if (!show) {
                    holder.setVisibility(View.INVISIBLE);
                    holder.setAlpha(0.0F);
                }
                touchEnabled = true;
            }
        });
    }

    /**
     * Puts currentItem back at photoPosition in a new list built from app.selectedItems, sets
     * pendingPhoto to app.videoBuilder, and returns photo_position with the result code. The
     * changingImage branch also decides which path the item keeps.
     */
    public void finishWithResult(int result) {
        Intent intent = new Intent();

        if (changingImage) {

            // The item can be null if it failed to load in onCreate; it is looked up again before
            // being used.
            if (currentItem == null) {
                try {
                    currentItem = PhotoSelectionActivity.selectedPhotos.get(photoPosition);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            try {

                if (result == RESULT_CANCELED) {
                    // Cancel restores the path and both bitmaps from originalPath.
                    originalBitmap = activeBitmap = AppUtils.decodeScreenSizedBitmap(currentItem.path = originalPath);
                } else {
                    currentItem.thumbnail = activeBitmap;
                    // On success, the item takes the picked photo's path, unless the reset button
                    // asked to keep the original, in which case both point at originalPath.
                    currentItem.path = PhotoSelectionActivity.pendingPhoto.path;
                    if (applyToOriginal){
                        currentItem.path = PhotoSelectionActivity.pendingPhoto.path = originalPath;
                    }

                }

                // Remove then add at the same index replaces one entry: with five items and
                // position 2, the list still has five items and slot 2 holds currentItem.
                PhotoSelectionActivity.selectedPhotos = new ArrayList<>();
                PhotoSelectionActivity.selectedPhotos.addAll(app.selectedItems);
                PhotoSelectionActivity.selectedPhotos.remove(photoPosition);
                PhotoSelectionActivity.selectedPhotos.add(photoPosition, currentItem);

                PhotoSelectionActivity.pendingPhoto =  app.videoBuilder;

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure here turns the result into RESULT_CANCELED before it is returned.
                result = RESULT_CANCELED;
            }

        } else {

            // Without an image change, only a cancel touches the item, setting its path and
            // bitmaps back to the original.
            if (result == RESULT_CANCELED && currentItem != null) {
                originalBitmap = activeBitmap = AppUtils.decodeScreenSizedBitmap(currentItem.path = originalPath);
            }

            PhotoSelectionActivity.selectedPhotos = new ArrayList<>();
            PhotoSelectionActivity.selectedPhotos.addAll(app.selectedItems);
            PhotoSelectionActivity.selectedPhotos.remove(photoPosition);
            PhotoSelectionActivity.selectedPhotos.add(photoPosition, currentItem);
            PhotoSelectionActivity.pendingPhoto =  app.videoBuilder;
        }
        // The caller gets the position back to find which entry changed.
        intent.putExtra("photo_position", photoPosition);
        setResult(result, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 291 is the picker opened by changeimage_button.
        if (requestCode == 291) {
            Prefs.putBoolean("is_video_option_music_beat", false);
            if (resultCode == RESULT_OK) {
                // The picked photo is loaded into the editor (path, info file, saved values,
                // bitmaps), but currentItem and originalPath stay as they are; finishWithResult
                // does the swap into the list.
                if (PhotoSelectionActivity.pendingPhoto != null) {
                    changingImage = true;
                    currentPath = PhotoSelectionActivity.pendingPhoto.path;
                    try {
                        editedFile = AppStorage.getInfoFile(PhotoSelectionActivity.pendingPhoto.file);
                        savedParams = AppUtils.readJsonFile(editedFile);
                    } catch (Exception ex) {

                    }
                    if (PhotoSelectionActivity.pendingPhoto.thumbnail != null) {
                        int w = PhotoSelectionActivity.pendingPhoto.thumbnail.getWidth(), h = PhotoSelectionActivity.pendingPhoto.thumbnail.getHeight();
                    }
                    previewView.post(new PhotoLoadTask(this));
                    previewView.setOnTouchListener(new ActiveImageTouchListener(this));
                    toolState.reset();
                    toolState.readJson(savedParams);
                    resetFilterValues();
                    loadFilterValues();
                    AdjustmentFragment.resetValues(adjustmentValues);
                    loadAdjustmentValues();
                    resetFocusValues();
                    loadFocusValues();
                    originalBitmap = activeBitmap = AppUtils.decodeScreenSizedBitmap(PhotoSelectionActivity.pendingPhoto.path);
                    updateImageViews();
                } else {
                    changingImage = false;
                }
            } else {
                changingImage = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; leaving goes through this dialog's cancel or save.
        AppUtils.showChoiceDialog(EditPhotoActivity.this, "", ResourceStrings.get(R.string.save_changes_msg), getString(R.string.yes), getString(R.string.no), new ChoiceCallback() {
            @Override
            public void onChoice(int choice) {
                if (choice == 0) {
                    finishWithResult(RESULT_CANCELED);
                } else {
                    if(Prefs.getBoolean("is_subscribed", false)){
                        saveAndFinish(EditPhotoActivity.this);
                    }else {
                        AdManager.showInterstitial(EditPhotoActivity.this, SetAdData.SHOW_INTER_EDITPHOTOACTIVITY_BACKPRESSED,
                                Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog,
                                Prefs.getInt("ads_loader_time", 0), new AdDismissAction());
                    }
                }
            }
        });
    }


    /**
     * After the interstitial closes, users who are not subscribed get the next one preloaded, and
     * the save runs whether or not that preload happens.
     */
    public class AdDismissAction implements AdManager.InterstitialCloseCallback{
        @Override
        public void onClose() {
            if (!Prefs.getBoolean("is_subscribed", false)){
                AdManager.loadInterstitial(EditPhotoActivity.this, SetAdData.INTERSTITIAL_ID_1,SetAdData.INTERSTITIAL_ID_2,SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
            }
            saveAndFinish(EditPhotoActivity.this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation, the reverse of the transition_up pair set in onCreate.
        overridePendingTransition(R.anim.transition_down1,R.anim.transition_down);
    }

    /**
     * Used for the four tool buttons; clicks reach this activity's onClick.
     */
    public final void bindToolButton(View button) {
        button.setOnTouchListener(new ConsumeTouchListener());
        button.setOnClickListener(this);
    }

    /**
     * Touch is turned off at once, and the tool opens 50 ms later through ToolButtonClickTask with
     * the button's id; the Handler is created on the main thread because it runs inside
     * runOnUiThread.
     */
    @Override
    public void onClick(final View button) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                touchEnabled = false;
                new Handler().postDelayed(new ToolButtonClickTask(EditPhotoActivity.this, button.getId()), 50);
            }
        });
    }

    /**
     * Crop gets a fresh decode of currentPath plus its EXIF rotation. Filter, adjustment and focus
     * get copies of the stored values and originalBitmap with the earlier tools applied. Returns
     * null only when no fragment was made.
     */
    public EditPhotoFragment createTool(EditTool tool) {
        EditPhotoFragment fragment = null;

        if (tool == EditTool.CROP) {
            CropPhotoFragment cropPhotoFragment = new CropPhotoFragment();
            Bitmap toCrop;
            Point screenSize = AppUtils.getScreenSize(this);
            // The screen diagonal caps the decode size: 1080x1920 gives sqrt(1166400 + 3686400),
            // about 2202.9, truncated to 2202.
            int screenDistance = (int) Math.sqrt(Math.pow(screenSize.x, 2) + Math.pow(screenSize.y, 2));
            try {
                toCrop = bitmapLoader.decodeFileSampled(currentPath, screenDistance, screenDistance);
                if (toCrop != null) {
                    if (toCrop.getWidth() > screenDistance || toCrop.getHeight() > screenDistance) {
                        Bitmap resized = BitmapUtils.scaleToFit(toCrop, screenDistance);
                        // The unscaled decode is recycled only when scaleToFit returned a
                        // different bitmap.
                        if (toCrop != resized) toCrop.recycle();
                        toCrop = resized;
                    }
                } else toCrop = originalBitmap;
            } catch (Exception ex) {
                toCrop = originalBitmap;
            }
            int rotationDegrees = BitmapUtils.readExifOrientation(currentPath);
            cropPhotoFragment.pendingBitmap = toCrop;
            cropPhotoFragment.rotationDegrees = rotationDegrees;
            // The crop view may not exist yet, so pendingBitmap and rotationDegrees also carry the
            // image to the fragment.
            CropImageView cropImageView = cropPhotoFragment.cropView;
            if (cropImageView != null) {
                try {
                    cropImageView.setBitmap(toCrop, rotationDegrees);
                    cropPhotoFragment.cropView.setCropInactiveRegionColor(cropPhotoFragment.getContext().getResources()
                            .getColor(R.color.main_bg_color));
                    cropPhotoFragment.cropView.setCropRatio(1.0F, 1.0F);
                } catch (Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            cropPhotoFragment.title = currentPath;

            // Saved crop values are copied into the fragment only when toolState reports that it
            // is complete.
            if (toolState.isComplete()) {
                cropPhotoFragment.currentAngle = toolState.scrollRotation;
                cropPhotoFragment.flipState = toolState.ninetyRotation;
                cropPhotoFragment.cropLeft = toolState.rotation;
                cropPhotoFragment.cropTop = toolState.scale;
                cropPhotoFragment.cropRight = toolState.x;
                cropPhotoFragment.cropBottom = toolState.y;
                cropPhotoFragment.flippedHorizontally = toolState.flippedHorizontally;
                cropPhotoFragment.flippedVertically = toolState.flippedVertically;
            }
            return cropPhotoFragment;
        } else {
            if (tool == EditTool.FILTER) {
                FilterFragment filterFragment = new FilterFragment();
                fragment = filterFragment;

                // Values are copied element by element, so the fragment gets its own array instead
                // of sharing the activity's.
                for (int i = 0; i < filterFragment.values.length; i++) {
                    filterFragment.values[i] = filterValues[i];
                }

            } else if (tool == EditTool.ADJUSTMENT) {
                AdjustmentFragment adjustmentFragment = new AdjustmentFragment();
                fragment = adjustmentFragment;

                for (int i = 0; i < adjustmentFragment.values.length; i++) {
                    adjustmentFragment.values[i] = adjustmentValues[i];
                }

            } else if (tool == EditTool.FOCUS) {
                FocusOptionsFragment focusOptionsFragment = new FocusOptionsFragment();
                fragment = focusOptionsFragment;
                for (int i = 0; i < focusOptionsFragment.focusParams.length; i++) {
                    focusOptionsFragment.focusParams[i] = focusValues[i];
                }

            }
        }

        // Only a tool that matches none of the cases gets here without a fragment; returning here
        // comes before any use of tool.ordinal().
        if (fragment == null) return null;

        Bitmap toEdit = originalBitmap;

        // tools applied before this one, plus related tools that come after it
        List<EditTool> changes = new ArrayList<>();
        try {
            for (int i = 0; i < tool.ordinal(); i++) changes.add(EditTool.values()[i]);
            EditTool[] related = EditTool.relatedTools(tool);
            if (related != null) for (int i = 0; i < related.length; i++) {
                if (related[i].ordinal() > tool.ordinal()) changes.add(related[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Bitmap editedBitmap = applyTools(toEdit, changes);

        try {
            // renderedBitmap is the full current result; sourceBitmap is the input this tool works
            // on.
            fragment.renderedBitmap = activeBitmap;
            fragment.sourceBitmap = editedBitmap;
            if (fragment instanceof FilterFragment) {
                ((FilterFragment) fragment).setupAdapter();
            }

            // For FILTER, the cache adds ADJUSTMENT and FOCUS; for ADJUSTMENT, FOCUS is left out
            // as already applied, so the cache is the source bitmap itself.
            if (fragment.overlayEnabled) {
                fragment.cachedBitmap = applyToolsFrom(editedBitmap, tool);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fragment;
    }

    /**
     * Runs the tools in list order, each taking the previous output. Crop and unknown tools pass
     * the bitmap through unchanged, an empty list returns the input itself, and an exception
     * returns null.
     */
    public Bitmap applyTools(Bitmap inputBitmap, List<EditTool> tools) {
        Bitmap originalBitmap = inputBitmap;

        try {
            for (int i = 0; i < tools.size(); i++) {
                EditTool editTool = tools.get(i);
                // Example for FILTER then ADJUSTMENT: the filter makes B1 from the caller's A, and
                // A is kept; the adjustment makes B2 from B1, and B1 is recycled; B2 is returned.
                Bitmap editedBitmap = inputBitmap;
                if (editTool == EditTool.FILTER) {
                    editedBitmap = FilterFragment.applyFilter(inputBitmap, this, filterValues);
                } else if (editTool == EditTool.ADJUSTMENT) {
                    editedBitmap = AdjustmentFragment.applyAdjustments(inputBitmap, this, adjustmentValues);
                } else if (editTool == EditTool.FOCUS) {
                    editedBitmap = FocusOptionsFragment.renderFocusMask(inputBitmap, this, focusValues);
                }
                // intermediate results are freed, the caller's bitmap is kept
                if (inputBitmap != editedBitmap && inputBitmap != originalBitmap) {
                    inputBitmap.recycle();
                }
                inputBitmap = editedBitmap;
            }
            return inputBitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /** Applies the tools after the given one, leaving out its related tools. */
    public Bitmap applyToolsFrom(Bitmap inputBitmap, EditTool tool) {
        List<EditTool> laterTools = new ArrayList<>();
        try {
            // Example: FILTER yields ADJUSTMENT and FOCUS; ADJUSTMENT yields FOCUS, which the step
            // below removes as related; FOCUS yields nothing.
            for (int i = tool.ordinal() + 1; i < EditTool.values().length; i++) laterTools.add(EditTool.values()[i]);

            EditTool[] related = EditTool.relatedTools(tool);
            if (related != null) for (int i = 0; i < related.length; i++) {
                if (related[i].ordinal() > tool.ordinal()) laterTools.remove(related[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return applyTools(inputBitmap, laterTools);
    }

    /**
     * A null bitmap leaves its view showing whatever it had before.
     */
    public void updateImageViews() {
        if (originalBitmap != null) {
            try {
                ImageView sideView = previewView.findViewById(R.id.inactive_image_view);
                sideView.setImageBitmap(originalBitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (activeBitmap != null) {
            try {
                ImageView mainView = previewView.findViewById(R.id.active_image_view);
                mainView.setImageBitmap(activeBitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void resetFilterValues() {
        String[] values = filterValues;
        for (int i = 0; i < values.length; i++) {
            // Depends on filterValues being sized from the same FilterParam enum, so index i
            // matches param i.
            values[i] = FilterFragment.FilterParam.values()[i].defaultValue;
        }
    }

    public final void resetFocusValues() {
        String[] values = focusValues;
        for (int i = 0; i < values.length; i++) {
            // Both branches store "0", so every focus entry starts at zero.
            if (i == 0) values[i] = Integer.toString(0);
            else values[i] = "0";
        }
    }

    public final void loadFilterValues() {
        for (int i = 0; i < filterValues.length; i++) {
            try {
                // Keys are FILTER.label followed by the index, the same format loadFilterLabels
                // writes. A missing key returns early, leaving the rest at defaults and skipping
                // the filterMap entry.
                filterValues[i] = savedParams.getString(EditTool.FILTER.label + i);
            } catch (Exception ex) {
                return;
            }
        }
        // filter position (index 3) mapped to its intensity (index 2)
        filterMap.put(filterValues[3], filterValues[2]);
    }

    public final void loadAdjustmentValues() {
        for (int i = 0; i < adjustmentValues.length; i++) {
            try {
                // A missing key or a value that is not a float stops the load; earlier slots keep
                // the loaded values and later ones keep their defaults.
                adjustmentValues[i] = Float.parseFloat(savedParams.getString(EditTool.ADJUSTMENT.label + i));
            } catch (Exception ex) {
                return;
            }
        }
    }

    public final void loadFocusValues() {
        for (int i = 0; i < focusValues.length; i++) {
            try {
                // Same early return as the other loaders: entries after the first missing key keep
                // their reset values.
                focusValues[i] = savedParams.getString(EditTool.FOCUS.label + i);
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * Appends after the crop entries that saveAndFinish adds first; keys match what
     * loadFilterValues reads back.
     */
    public final void loadFilterLabels() {
        try {
            for (int i = 0; i < filterValues.length; i++) {
                labels.add(EditTool.FILTER.label + i);
                valueStrings.add(filterValues[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Floats are stored as text and parsed back with Float.parseFloat in loadAdjustmentValues.
     */
    public final void loadAdjustmentLabels() {
        try {
            for (int i = 0; i < adjustmentValues.length; i++) {
                labels.add(EditTool.ADJUSTMENT.label + i);
                valueStrings.add(Float.toString(adjustmentValues[i]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the last block of the save order; labels and valueStrings stay the same length.
     */
    public final void loadFocusLabels() {
        try {
            for (int i = 0; i < focusValues.length; i++) {
                labels.add(EditTool.FOCUS.label + i);
                valueStrings.add(focusValues[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
