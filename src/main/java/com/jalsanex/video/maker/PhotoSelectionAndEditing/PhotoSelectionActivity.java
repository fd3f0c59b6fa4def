/*
 * Runs a photo picker for building a video: the user browses device albums or takes a camera shot,
 * and the chosen photos go into the static selectedPhotos list. Grid taps arrive in
 * onPhotoClicked, which checks the image bounds and then routes the new PhotoItem through
 * GridSizer's listener back into onPhotoSelected. In normal mode each photo's load task is queued
 * on a single-thread executor and the photo is appended to the list. In music-beat mode one photo
 * is held in pendingPhoto and decoded on a background thread for a crop fragment instead. The add
 * and back actions store a code in pendingAction, and proceed acts on it, either at once for
 * subscribers or after an interstitial closes.
 */
package com.jalsanex.video.maker.PhotoSelectionAndEditing;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.AdManager;
import core.text.helper.common.TextHelper;
import app.ui.AppStorage;
import app.ui.RestartActivity;
import app.ui.BitmapUtils;
import app.ui.ConsumeTouchListener;
import app.ui.Prefs;
import app.listener.ChoiceCallback;
import c.d.a.a.model.VideoSettings;
import app.photo.gallery.ActiveViewTouchListener;
import app.photo.gallery.AlbumPicker;
import app.photo.gallery.DelayedLoadRunnable;
import app.photo.gallery.GridSizer;
import app.photo.gallery.HidePhotoLoaderRunnable;
import app.photo.gallery.LayoutComputeRunnable;
import app.photo.gallery.OpenReorderRunnable;
import app.photo.gallery.PhotoGallery;
import app.photo.gallery.PhotoItem;
import app.photo.gallery.PhotoSelectionAdCallback;
import app.crop.CropFragment;
import app.crop.CropImageView;
import app.crop.CropState;
import app.crop.PhotoSelectionFragment;

import com.jalsanex.video.maker.Camera.CameraActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import app.util.AppUtils;

public class PhotoSelectionActivity extends RestartActivity implements View.OnClickListener,
        AlbumPicker.AlbumSelectListener,
        PhotoGallery.SelectionListener, GridSizer.GridSizeListener,
        PhotoSelectionFragment.SelectionHost {
    /**
     * Static, so it outlives this instance. onCreate always installs a fresh list, while
     * releaseCache can set it to null, so most readers check for null first.
     */
    public static List<PhotoItem> selectedPhotos;
    /**
     * The photo last picked in music-beat mode. The crop thread reads it, and proceed copies it
     * into app.videoBuilder.
     */
    public static PhotoItem pendingPhoto;
    /**
     * True only when the intent carries extra_from_preview set to true. In that case the selection
     * is seeded from app.selectedItems, and finish keeps the cache.
     */
    public boolean fromPreview = false;
    public final String maxPhotosMessage;
    public final int maxPhotos;
    public final String minPhotosMessage;
    public final int minPhotos;
    /**
     * Number of grid columns. onCreate also divides the screen width by it for the cell size.
     */
    public int spanCount = 4;
    public ViewGroup root;
    public View albumButton;
    public Activity activity;
    public ListView photoAlbumList;
    public View albumListBackground;
    public TextView noPhotosMessage;
    public RecyclerView photosGridView;
    public GridSizer presenter;
    public PhotoGallery photoGridController;
    public AlbumPicker albumPopup;
    public BitmapUtils bitmapLoader;
    /**
     * One CropState shared by crop loading and makeThumbnail. The crop thread resets it before
     * reading each photo's saved crop JSON, so values do not carry over from an earlier photo.
     */
    public CropState imageRenderer;
    /**
     * Set by the crop thread: the full decoded photo for the crop screen.
     */
    public Bitmap originalBitmap;
    /**
     * Set by the crop thread: the thumbnail built by makeThumbnail, or originalBitmap when that
     * returns null.
     */
    public Bitmap editedBitmap;
    /**
     * Makes releaseCache run at most once until it is reset to false. onCreate resets it after its
     * initial wipe, so finish can clean up again.
     */
    public boolean cleared;
    /**
     * Start and end pairs for alpha, left, top, width and height. animateEditFragment writes them,
     * and its update listener interpolates between each pair.
     */
    public float startAlpha;
    public float endAlpha;
    public float startLeft;
    public float endLeft;
    public float startTop;
    public float endTop;
    public float startWidth;
    public float endWidth;
    public float startHeight;
    public float endHeight;
    /**
     * Screen rectangle of the preview outside the edit fragment. animateEditFragment reads its
     * edges and size as one end of the move.
     */
    public Rect previewRect = null;
    public View previewView;
    public TextView totalImageText;
    public View addButtonContainer;
    public ShimmerFrameLayout shimmerContainer;
    public LinearLayout bannerContainer;
    public View imageClickLoader;
    public TextView albumName;
    public Executor executor;
    public ThisApplication app = ThisApplication.getInstance();
    public String tag = "PhotoSelectionActivity";
    public boolean fromBeatScreen = false;
    /**
     * Action code read by proceed: 1 add, 2 open music beat, 3 return OK, 4 return cancelled, 5
     * reset the app config and finish, 6 just finish. It is set before an interstitial is shown,
     * so the close callback knows what to run.
     */
    public int pendingAction = 1;
    /**
     * Defaults to true and becomes false when the intent has an isOpenCrop extra. When false, a
     * music-beat pick returns RESULT_OK at once instead of opening the crop screen.
     */
    public boolean cropOnSelect = true;

    {
        // maxPhotos is the limit the dashboard set from the free memory, and the message pluralises
        // from the same value. For example, 1 gives "1 photo" and 5 gives "5 photos".
        VideoSettings sharedState1 = ThisApplication.sharedState;
        maxPhotosMessage = "You can add maximum " + sharedState1.maxPhotos + " photo" +
                (sharedState1.maxPhotos > 1 ? "s" : "") +
                " to create " + sharedState1.style.description + " memory" +
                "";

        // maxPhotos is the same shared value the message was built from, so the dialog text and
        // the limit always agree.
        VideoSettings sharedState2 = ThisApplication.sharedState;
        maxPhotos = sharedState2.maxPhotos;
        // The minimum count is written into the text as a literal 1, which matches minPhotos
        // below.
        minPhotosMessage = "You have to add at least " + 1 + " photo" +
                "" +
                " to create " + sharedState2.style.description + " memory" +
                "";

        VideoSettings sharedState3 = ThisApplication.sharedState;
        // The minimum is fixed at 1 and does not depend on the shared settings.
        minPhotos = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before super.onCreate and setContentView, so the first layout
        // already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selection);
        overridePendingTransition(R.anim.transition_enter, R.anim.transition_leave);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;
        executor = Executors.newSingleThreadExecutor();
        Prefs.sharedPrefs.edit().remove("video_maker_page_fresh_start").apply();
        // hasExtra alone would treat an extra set to false as true, so the boolean value is read
        // whenever the extra is present.
        fromPreview = getIntent().hasExtra("extra_from_preview");
        if (getIntent().hasExtra("extra_from_preview")) {
            fromPreview = getIntent().getBooleanExtra("extra_from_preview", false);
        }

        bannerContainer = findViewById(R.id.banner_container_mrfilepicker);
        shimmerContainer = findViewById(R.id.shimmer_container_50);
        addButtonContainer = findViewById(R.id.ry_add_btn_container);
        totalImageText = findViewById(R.id.txtTotalImage);

        // Records whether the caller is the beat screen. The visibility set in this block is then
        // overridden by the music-beat preference check that follows.
        if (getIntent().hasExtra("isFromBeatScreen")) {
            fromBeatScreen = true;
            addButtonContainer.setVisibility(View.GONE);
            totalImageText.setVisibility(View.GONE);
        } else {
            fromBeatScreen = false;
            addButtonContainer.setVisibility(View.VISIBLE);
            totalImageText.setVisibility(View.VISIBLE);
        }
        // The final visibility depends only on this preference. For example, a call from the beat
        // screen while the preference is false still shows the add button and the counter.
        if (Prefs.getBoolean("is_video_option_music_beat", false)) {
            addButtonContainer.setVisibility(View.GONE);
            totalImageText.setVisibility(View.GONE);
        } else {
            addButtonContainer.setVisibility(View.VISIBLE);

            totalImageText.setVisibility(View.VISIBLE);
        }
        if (!getIntent().hasExtra("isOpenCrop")) {
            cropOnSelect = true;
        } else {
            cropOnSelect = false;
        }
        cleared = false;
        root = findViewById(R.id.photo_selection_activity_root);
        ImageView backButton = findViewById(R.id.iv_back);
        addButtonContainer.setOnClickListener(this);
        bitmapLoader = new BitmapUtils(this);
        imageRenderer = new CropState();
        previewView = findViewById(R.id.preview);
        // Posted so the runnable runs after the first layout pass, once the views have real sizes.
        previewView.post(new LayoutComputeRunnable(this));
        previewView.setOnTouchListener(new ActiveViewTouchListener(this));

        imageClickLoader = findViewById(R.id.image_click_loader);
        totalImageText.setText("0 " + getString(R.string.image));

        getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.nav_bar_color));
        noPhotosMessage = findViewById(R.id.no_photos_message);
        albumName = findViewById(R.id.album_name);
        albumButton = findViewById(R.id.album_button);
        photoAlbumList = findViewById(R.id.photo_album_list);
        albumListBackground = findViewById(R.id.relative_list_bg);
        photosGridView = findViewById(R.id.photos_grid_view);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        photosGridView.setLayoutManager(layoutManager);

        albumListBackground.setVisibility(View.GONE);
        albumListBackground.setOnClickListener(this);
        backButton.setOnClickListener(this);
        albumButton.setOnTouchListener(new ConsumeTouchListener());
        albumButton.setOnClickListener(this);
        findViewById(R.id.camera_button).setOnClickListener(this);

        final int screenWidth = AppUtils.getScreenSize(activity).x;
        // Each grid cell is a column-wide square. For example, a 1080 px screen with 4 columns
        // gives 270 px.
        final int photoSize = screenWidth / spanCount;

        // On a fresh start, the cache and any list left by a previous instance are wiped first.
        // cleared is then reset so that finish can wipe again.
        if (!fromPreview) {
            releaseCache();
            selectedPhotos = new ArrayList<>();
            cleared = false;
        } else {
            // From preview, a copy of the app's list is edited, and proceed writes it back through
            // setSelectedItems.
            selectedPhotos = new ArrayList<>();
            if (app.selectedItems != null) {
                selectedPhotos.addAll(app.selectedItems);
            }
            updateCountText();
        }

        // The GridSizer gets this activity as its listener. onPhotoClicked and onActivityResult
        // cast that listener back to this class to deliver picked photos.
        presenter = new GridSizer(this, root, this);
        albumPopup = new AlbumPicker(this, activity, photoAlbumList, this);
        photoGridController = new PhotoGallery(activity, photosGridView, this);

        // Subscribers get no banner; everyone else sees the shimmer placeholder while the banner
        // loads.
        if (Prefs.getBoolean("is_subscribed", false)) {
            shimmerContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        } else {
            shimmerContainer.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
            AdManager.loadBanner(PhotoSelectionActivity.this, bannerContainer, shimmerContainer, SetAdData.BANNER_ID_1, SetAdData.BANNER_ID_2, SetAdData.BANNER_ID_3, SetAdData.SHOW_BANNER_PHOTOSELECTIONACTIVITY, AdSize.BANNER, null);
        }
    }

    /**
     * Guarded by cleared, which onCreate resets after its initial wipe. It marks every selected photo as
     * cancelled before dropping the list, and also deletes the whole external cache directory.
     */
    public final void releaseCache() {
        try {
            if (!cleared) {
                String cacheDir = AppStorage.fontsDir;

                // The whole external cache directory is removed before the in-memory list is
                // dropped.
                AppStorage.deleteRecursively(getExternalCacheDir());
                if (selectedPhotos != null) {
                    try {
                        for (int i = 0; i < selectedPhotos.size(); i++) {
                            selectedPhotos.get(i).cancelled = true;
                        }

                        selectedPhotos.clear();
                        selectedPhotos = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        selectedPhotos = null;
                    }
                }
                // Set even when the list was already null, so a second call does nothing until
                // onCreate resets the flag.
                cleared = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a photo to fit inside a square as large as the screen diagonal. For example, a
     * 1080×1920 screen gives sqrt(1080² + 1920²) ≈ 2202, so both sides end up at most 2202 px.
     * Each intermediate bitmap is recycled only when a later step returned a new one. Any
     * exception, or running out of memory, gives null.
     */
    public final Bitmap decodeScaledBitmap(String path) {
        Point screenSize = AppUtils.getScreenSize(this);
        double diagonalSize = Math.sqrt(Math.pow(screenSize.y, 2) + Math.pow(screenSize.x, 2));
        int size = (int) diagonalSize;
        Bitmap before = null;
        try {
            before = bitmapLoader.decodeFileSampled(path, size, size);
            Bitmap decodedPhoto = BitmapUtils.correctOrientation(path, before);
            // correctOrientation may return its input unchanged. Recycling it in that case would
            // destroy the result.
            if (before != decodedPhoto) {
                before.recycle();
            }
            // A photo already within the limit on both sides is returned without scaling.
            if (decodedPhoto.getWidth() <= size && decodedPhoto.getHeight() <= size) {
                return decodedPhoto;
            }
            Bitmap scaledPhoto = BitmapUtils.scaleToFit(decodedPhoto, size);
            if (decodedPhoto != scaledPhoto) {
                decodedPhoto.recycle();
            }
            return scaledPhoto;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Builds a thumbnail at the current thumbnail's size, so item.thumbnail must already be set;
     * those reads sit outside the try. A crop from the saved crop state is preferred. Without one,
     * the photo is centre-cropped to a square, scaled, and placed on white. Returns null when an
     * exception is thrown inside the try.
     */
    public final Bitmap makeThumbnail(PhotoItem item) {
        int width = item.thumbnail.getWidth();
        int height = item.thumbnail.getHeight();
        String path = item.path;

        try {
            Bitmap before = imageRenderer.cropBitmap(path, width, height);
            if (before == null) {
                Bitmap decodedPhoto = bitmapLoader.decodeFileSampled(path, width, height);
                Bitmap correctedPhoto = BitmapUtils.correctOrientation(path, decodedPhoto);
                if (decodedPhoto != correctedPhoto) {
                    decodedPhoto.recycle();
                }
                int photoWidth = correctedPhoto.getWidth();
                int photoHeight = correctedPhoto.getHeight();
                int x1, y1, x2, y2;
                // Center-crop to a square before scaling
                if (photoWidth > photoHeight) {
                    // For a landscape 4000×3000 photo this gives x1 = 2000 − 1500 = 500, and the
                    // square side is 3000. The portrait branch mirrors this on the y axis.
                    x1 = (int) (photoWidth / 2.0f - photoHeight / 2.0f);
                    y1 = 0;
                    x2 = photoHeight;
                    y2 = photoHeight;
                } else if (photoWidth < photoHeight) {
                    x1 = 0;
                    y1 = (int) (photoHeight / 2.0f - photoWidth / 2.0f);
                    x2 = photoWidth;
                    y2 = photoWidth;
                } else {
                    x1 = y1 = 0;
                    x2 = photoWidth;
                    y2 = photoHeight;
                }
                Bitmap croppedPhoto = BitmapUtils.cropBitmap(correctedPhoto, x1, y1, x2, y2);
                if (correctedPhoto != croppedPhoto) {
                    correctedPhoto.recycle();
                }
                Bitmap scaledPhoto = Bitmap.createScaledBitmap(croppedPhoto, width, height, true);
                if (croppedPhoto != scaledPhoto) {
                    croppedPhoto.recycle();
                }
                // Transparent pixels are filled with white, so thumbnails of images with
                // transparency have a uniform background.
                before = BitmapUtils.withBackgroundColor(scaledPhoto, Color.WHITE);
                if (scaledPhoto != before) {
                    scaledPhoto.recycle();
                }
            }
            return before;
        } catch (Exception e) {
            return null;
        }
    }

    public void onPhotoClicked(final View view, int index, final String path, final boolean isSelected) {
        // Deselection removes the first entry with the same path and refreshes the counter. If no
        // entry matches, only the counter is refreshed.
        if (isSelected) {
            int selectedIndex = -1;
            for (PhotoItem item : selectedPhotos) {
                if (item.path.equals(path)) {
                    selectedIndex = selectedPhotos.indexOf(item);
                    break;
                }
            }
            if (selectedIndex != -1) {
                selectedPhotos.remove(selectedIndex);
            }
            updateCountText();
            return;
        }

        boolean maximum = true;
        try {
            // The list counts as full when it holds at least maxPhotos items. A null list also
            // counts as full, so a click after releaseCache() shows the maximum dialog instead of
            // adding.
            if (selectedPhotos != null && selectedPhotos.size() < maxPhotos) {
                maximum = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (maximum) {
            AppUtils.showMessageDialog(
                    activity, "Maximum Photos",
                    maxPhotosMessage,
                    "OK"
            );
        } else {

            BitmapFactory.Options bounds;
            int imageWidth;
            int imageHeight = 0;
            try {
                // Decodes only the header, so the size is known without allocating pixels. On
                // failure BitmapFactory sets outWidth to -1, which the size check below rejects.
                bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                imageWidth = bounds.outWidth;
            } catch (Exception e) {
                try {
                    final Toast toast = Toast.makeText(this, "This file is unusable, please try with another one", Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return;
            }
            try {
                imageHeight = bounds.outHeight;
            } catch (Exception ignore) {
            }

            // A width of 3 or less, or a height under 3, is rejected. For example, 3×100 is
            // refused while 4×3 is accepted.
            if (imageWidth <= 3 || imageHeight < 3) {
                try {
                    final Toast toast = Toast.makeText(this, "This file is unusable, please try with another one", Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Gives tap feedback by shrinking the cell to 90% for 90 ms and then restoring it.
            view.animate()
                    .scaleX(0.9f)
                    .scaleY(0.9f)
                    .setDuration(90)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.animate().scaleX(1).scaleY(1).setDuration(90).start();
                        }
                    })
                    .start();
            if (isSelected) {
                int selectedIndex = -1;
                for (PhotoItem item : selectedPhotos) {
                    if (item.path.equals(path)) {
                        selectedIndex = selectedPhotos.indexOf(item);
                        break;
                    }
                }
                if (selectedIndex != -1) {
                    selectedPhotos.remove(selectedIndex);
                }
                updateCountText();
                return;
            }
            // A new PhotoItem gets its temp working directory from the sizer's context. It is then
            // handed to the sizer's listener, which is this activity.
            GridSizer gridSizer = presenter;
            PhotoItem photo = new PhotoItem();
            photo.path = path;
            photo.file = AppStorage.getTempPhotoDirectory(gridSizer.context);
            GridSizer.GridSizeListener listener = gridSizer.listener;
            if (listener != null) {
                ((PhotoSelectionActivity) listener).onPhotoSelected(photo);
            }
        }
    }

    public void onPhotoSelected(PhotoItem photo) {
        try {
            if (selectedPhotos != null) {
                try {
                    // In music-beat mode only one photo is in play: it replaces pendingPhoto and
                    // is not added to selectedPhotos.
                    if (Prefs.getBoolean("is_video_option_music_beat", false)) {
                        pendingPhoto = photo;
                        if (cropOnSelect) {
                            // The loader stays visible while the photo is decoded off the UI
                            // thread. HidePhotoLoaderRunnable runs afterwards on the UI thread
                            // with the prepared fragment.
                            imageClickLoader.setVisibility(View.VISIBLE);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PhotoItem current = pendingPhoto;
                                    current.thumbnail = decodeScaledBitmap(current.path);
                                    CropFragment cropFragment = new CropFragment();
                                    // The crop bitmap is decoded a second time, separately from
                                    // the thumbnail, so the two are independent bitmaps.
                                    Bitmap cropBitmap = cropFragment.bitmap = decodeScaledBitmap(pendingPhoto.path);
                                    cropFragment.bitmapRotation = 1;
                                    CropImageView cropImageView = cropFragment.cropView;
                                    // The crop view is configured here only if the new fragment
                                    // already has one, with a 9:16 ratio and the app background
                                    // colour outside the crop.
                                    if (cropImageView != null) {
                                        try {
                                            cropImageView.setBitmap(cropBitmap, 1);
                                            cropFragment.cropView.setCropInactiveRegionColor(cropFragment.getContext().getResources()
                                                    .getColor(R.color.main_bg_color));
                                            cropFragment.cropView.setCropRatio(9.0f, 16.0f);
                                        } catch (Resources.NotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    PhotoItem selected = pendingPhoto;
                                    cropFragment.label = selected.path;
                                    cropFragment.cropSettings = selected;
                                    try {
                                        // Previously saved crop settings are read from the photo's
                                        // info file and applied to the fragment. reset comes first
                                        // so an older photo's values are cleared.
                                        JSONObject jCrop = AppUtils.readJsonFile(
                                                AppStorage.getInfoFile(selected.file)
                                        );
                                        imageRenderer.reset();
                                        imageRenderer.readJson(jCrop);
                                        imageRenderer.applyTo(cropFragment);
                                        originalBitmap = pendingPhoto.thumbnail;
                                        // makeThumbnail needs current.thumbnail, which was set
                                        // above. If it returns null, the uncropped photo is used
                                        // instead.
                                        editedBitmap = makeThumbnail(pendingPhoto);
                                        if (editedBitmap == null) {
                                            editedBitmap = originalBitmap;
                                        }
                                        runOnUiThread(new HidePhotoLoaderRunnable(PhotoSelectionActivity.this, cropFragment));
                                    } catch (Exception e) {

                                    }
                                }
                            }).start();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // The load task is queued on the single-thread executor, so photos load
                        // one at a time in the order picked. The item joins the list immediately,
                        // and PhotoWaitThread later waits for its ready flag.
                        executor.execute(photo.loadTask);
                        selectedPhotos.add(photo);
                        updateCountText();
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Leaving from preview keeps the shared photos. In music-beat mode the cleanup moves to
        // onDestroy instead.
        if (!fromPreview && !Prefs.getBoolean("is_video_option_music_beat", false)) {
            releaseCache();
        }
        super.finish();
        overridePendingTransition(R.anim.transition_enter1, R.anim.transition_leave1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 201 is the camera activity started from onRequestPermissionsResult, and the path
        // of the returned Uri is used as a file path.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                if (data.getData() != null) {
                    String path = data.getData().getPath();
                    GridSizer gridSizer = presenter;
                    PhotoItem photo = new PhotoItem();
                    photo.path = path;
                    photo.file = AppStorage.getTempPhotoDirectory(gridSizer.context);
                    GridSizer.GridSizeListener listener = gridSizer.listener;
                    if (listener != null) {
                        PhotoSelectionActivity selectionActivity = (PhotoSelectionActivity) listener;
                        try {
                            // A scaled decode comes first, with a full decode as the fallback. The
                            // photo is forwarded only if one of the two produced a bitmap.
                            photo.thumbnail = selectionActivity.decodeScaledBitmap(photo.path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (photo.thumbnail == null) {
                                photo.thumbnail = BitmapFactory.decodeFile(photo.path);
                            }
                            if (photo.thumbnail != null) {
                                ((PhotoSelectionActivity) selectionActivity.presenter.listener).onPhotoSelected(photo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a non-empty selection, the back action asks before discarding, and
        // PhotoSelectionAdCallback handles the choice. An empty or null list finishes at once.
        if (!fromPreview) {
            try {
                if (selectedPhotos != null && selectedPhotos.size() != 0) {
                    AppUtils.showChoiceDialog(
                            PhotoSelectionActivity.this, "Discard Changes",
                            "Are you sure you want to discard your current changes?",
                            "DISCARD", "NO", new PhotoSelectionAdCallback(this));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else {
            // From preview, the back action maps to action 4, so proceed returns RESULT_CANCELED,
            // after an interstitial for non-subscribers.
            pendingAction = 4;
            if (Prefs.getBoolean("is_subscribed", false)) {
                proceed();
            } else {
                AdManager.showInterstitial(this, SetAdData.SHOW_INTER_PHOTOSELECTIONACTIVITY_BACKPREDDED, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new InterstitialAdCallback(null));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == addButtonContainer.getId()) {
            // Action 1 hands the selection on. Non-subscribers see an interstitial first, and its
            // close callback calls proceed.
            pendingAction = 1;
            if (Prefs.getBoolean("is_subscribed", false)) {
                proceed();
            } else {
                AdManager.showInterstitial(this, SetAdData.SHOW_INTER_PHOTOSELECTIONACTIVITY_ADD_BTN, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new InterstitialAdCallback(null));
            }
        } else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.relative_list_bg) {
            // Tapping the dim background closes the album list only while the list is visible.
            if (photoAlbumList.getVisibility() == View.VISIBLE) {
                albumPopup.toggleAlbumList();
                albumListBackground.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.album_button) {
            // With listShown set, the list's visibility is toggled, it slides to y 0, the toggle
            // arrow turns 180°, and the background is shown. Otherwise the picker toggles itself
            // and the background is hidden.
            if (albumPopup.listShown) {
                albumPopup.listShown = false;
                if (albumPopup.albumList.getVisibility() != View.VISIBLE) {
                    albumPopup.albumList.setVisibility(View.VISIBLE);
                } else {
                    albumPopup.albumList.setVisibility(View.GONE);
                }
                albumPopup.albumList.animate().y(-0.0f).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                ((Activity) albumPopup.context).findViewById(R.id.album_toggle).animate().rotation(180).setDuration(200).start();
                albumListBackground.setVisibility(View.VISIBLE);
            } else {
                albumPopup.toggleAlbumList();
                albumListBackground.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.camera_button) {
            // onRequestPermissionsResult opens the camera for request 101 once it is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        }
    }

    /**
     * Builds the counter with singular or plural text. For example, 1 gives "1 image" and 3 gives
     * "3 images", while a null or empty list shows 0 with the singular string.
     */
    public final void updateCountText() {
        try {
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(selectedPhotos.size());
                if (selectedPhotos.size() <= 1) {
                    strBuilder.append(" " + getString(R.string.image));
                } else {
                    strBuilder.append(" " + getString(R.string.images));
                }
                totalImageText.setText(strBuilder.toString());
            } else {
                totalImageText.setText("0 " + getString(R.string.image));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The music-beat path skips cleanup in finish, so it clears the cache here, again only
        // when not opened from preview.
        if (!fromPreview && Prefs.getBoolean("is_video_option_music_beat", false)) {
            releaseCache();
        }
        // shutdown stops new work from being accepted while letting queued load tasks finish.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        super.onDestroy();
    }

    /**
     * Each label is read through TextHelper when the enum is first initialised, so the text is
     * fixed for the life of the process.
     */
    public enum EditTool {
        CROP(TextHelper.getString(R.string.crop)),
        FILTER(TextHelper.getString(R.string.filter)),
        ADJUSTMENT(TextHelper.getString(R.string.adjustment)),
        FOCUS(TextHelper.getString(R.string.focus));

        public final String label;

        EditTool(String label) {
            this.label = label;
        }
    }

    /**
     * Runs the action stored in pendingAction; a value outside 1 to 6 does nothing.
     */
    public final void proceed() {
        switch (pendingAction) {
            case 1: {
                if (fromPreview) {
                    // From preview, the edited list and pending photo are written back and
                    // RESULT_OK is returned without a minimum check.
                    app.setSelectedItems(selectedPhotos);
                    app.videoBuilder = pendingPhoto;
                    setResult(RESULT_OK);
                    finish();
                } else {
                    app.setSelectedItems(selectedPhotos);
                    app.videoBuilder = pendingPhoto;
                    try {
                        if (selectedPhotos != null) {
                            // With minPhotos at 1, an empty list shows the minimum dialog, and a
                            // null list does nothing. Otherwise the reorder screen opens once
                            // every photo reports ready.
                            if (selectedPhotos.size() < minPhotos) {
                                AppUtils.showMessageDialog(
                                        PhotoSelectionActivity.this, "Minimum Photos",
                                        minPhotosMessage, "OK");
                            } else {
                                PhotoWaitThread photoThread = new PhotoWaitThread(new OpenReorderRunnable(PhotoSelectionActivity.this));
                                photoThread.showAndRun();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2: {
                app.videoBuilder = pendingPhoto;
                startActivity(new Intent(this, MusicBeatActivity.class));
                finish();
                break;
            }

            case 3: {
                setResult(RESULT_OK);
                finish();
                break;
            }
            case 4: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            case 5: {
                // Clears the shared indices and config and resets the design size to 640×640
                // before closing.
                app.selectedIndex = 0;
                app.lastIndex = 0;
                app.bitmapIndex = 0;
                ThisApplication.designWidth = 640.0f;
                ThisApplication.designHeight = 640.0f;
                app.setCurrentConfig(null);
                app.config = null;
                finish();
                break;
            }
            case 6: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onPause() {
        // Stops the background album scan and thumbnail loading through their cancelled flags, and
        // unlocks album item clicks, so nothing keeps working while the screen is paused.
        AlbumPicker picker = albumPopup;
        AlbumPicker.AlbumScanner loaderThread = picker.scanner;
        if (loaderThread != null) {
            loaderThread.cancelled = true;
        }
        picker.itemClickLocked = false;
        PhotoGallery.PhotoLoadThread thumbnailLoader = photoGridController.loaderThread;
        if (thumbnailLoader != null) {
            thumbnailLoader.cancelled = true;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, and an empty result for a cancelled request, go to the default
        // handler.
        if (requestCode != 101 || grantResults.length == 0) {
            try {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } catch (Exception ignored) {
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 201);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
            AppUtils.showChoiceDialog(this, null, "You must allow app to take pictures and record video from Settings", "Settings",
                    "Cancel", new ChoiceCallback() {
                        @Override
                        public void onChoice(int which) {
                            // Choice 1 is the Settings button.
                            if (which == 1) {
                                // Open this app's system settings page
                                Context context = PhotoSelectionActivity.this;
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                context.startActivity(intent);
                            }
                        }
                    });
        } else {
            try {
                Toast.makeText(this, "You must allow app to take pictures and record video", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Prefs.getBoolean("is_subscribed", false)) {
            bannerContainer.setVisibility(View.GONE);
        }
        // The screen closes whenever hasStoragePermissions rejects this activity.
        if (!AppUtils.hasStoragePermissions(this)) {
            finish();
            return;
        }
        AlbumPicker picker = albumPopup;
        // Cancels any scan still running, saves the list's scroll state, and starts a fresh
        // AlbumScanner. Item clicks stay locked while it runs.
        picker.albumChosen = false;
        AlbumPicker.AlbumScanner loaderThread = picker.scanner;
        if (loaderThread != null) {
            loaderThread.cancelled = true;
        }
        picker.itemClickLocked = false;
        picker.savedListState = picker.albumList.onSaveInstanceState();
        (picker.scanner = picker.new AlbumScanner()).start();
        picker.itemClickLocked = true;
        // The grid reloads the selected album each time the screen resumes, so files changed
        // elsewhere, such as a new camera photo, appear.
        photoGridController.reloadBucket(albumPopup.selectedAlbum);
        albumName.setText(albumPopup.selectedAlbum);
        updateCountText();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void runItemAddingAnimation(View view) {
        view.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(250).start();
        throw null;
    }

    // Moves and scales the preview between its grid position and the edit fragment's crop area
    public final void animateEditFragment(boolean show, PhotoSelectionFragment fragment) {
        // Touch stays off until the animation ends. The end listener sets touchEnabled back to
        // true.
        touchEnabled = false;
        boolean isCrop = fragment instanceof CropFragment;
        View editFragmentHolder = findViewById(R.id.edit_fragment_holder);
        View temp = findViewById(R.id.ry_temp);
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // A null interpolator makes the animator linear; the easing is applied by hand in the
        // update listener.
        animator.setInterpolator(null);
        animator.setDuration(200);
        if (isCrop) {
            animator.setDuration(300);
        }

        if (show) {
            editFragmentHolder.setVisibility(View.VISIBLE);
            temp.setVisibility(View.VISIBLE);
            editFragmentHolder.setAlpha(0);
            temp.setAlpha(0);
            // The fragment is added only while the manager's state is not saved.
            if (!getSupportFragmentManager().isStateSaved()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(editFragmentHolder.getId(), fragment, null);
                transaction.commit();
            }

            startAlpha = 0;
            endAlpha = 1;
            // Showing waits for the fragment's layout callback, so the crop rectangle is measured
            // before the move starts. If it has no crop rectangle, the endpoints from the previous
            // run are used.
            fragment.listener = new PhotoSelectionFragment.SelectionListener() {
                public void onLayoutReady() {
                    if (fragment.getCropRect() != null) {
                        startLeft = previewRect.left;
                        endLeft = fragment.getCropRect().left;
                        startTop = previewRect.top;
                        endTop = fragment.getCropRect().top;
                        startWidth = previewRect.width();
                        endWidth = fragment.getCropRect().width();
                        startHeight = previewRect.height();
                        endHeight = fragment.getCropRect().height();
                    }
                    animator.start();
                }
            };
        } else {
            // Hiding moves the bottom bar to a y equal to its own height, then runs the same move
            // in reverse from the crop rectangle to the grid preview.
            if (fragment.bottomBar != null) {
                float fromY = fragment.bottomBar.getHeight();
                fragment.bottomBar.animate().y(fromY).setDuration(200).start();
            }

            startAlpha = 1;
            endAlpha = 0;
            if (fragment.getCropRect() != null) {
                startLeft = fragment.getCropRect().left;
                endLeft = previewRect.left;
                startTop = fragment.getCropRect().top;
                endTop = previewRect.top;
                startWidth = fragment.getCropRect().width();
                endWidth = previewRect.width();
                startHeight = fragment.getCropRect().height();
                endHeight = previewRect.height();
            }
            animator.start();
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float progress = value;
                // When a crop is shown, the move finishes in the first half of the time. For
                // example, a value of 0.25 becomes 0.5, and any value from 0.5 up becomes 1. The
                // fade below uses the raw value, so it spans the full duration.
                if (isCrop && show) {
                    progress = Math.min(progress / 0.5f, 1);
                }
                progress = AppUtils.easeInOut(progress);
                float x = AppUtils.lerp(startLeft, endLeft, progress);
                float y = AppUtils.lerp(startTop, endTop, progress);
                float w = AppUtils.lerp(startWidth, endWidth, progress);
                float h = AppUtils.lerp(startHeight, endHeight, progress);
                AppUtils.setViewScreenPosition(
                        previewView,
                        (int) x, (int) y
                );
                previewView.getPivotX();
                previewView.getPivotY();
                // A zero pivot keeps the view's top-left corner at (x, y) while it is scaled.
                previewView.setPivotX(0);
                previewView.setPivotY(0);
                // The scale is the target size over the view's own size. For example, w = 540 on a
                // 270 px wide view gives 2; a view with no size gets scale 0.
                if (previewView.getWidth() != 0) {
                    try {
                        previewView.setScaleX(w / previewView.getWidth());
                    } catch (Exception e) {
                        previewView.setScaleX(0);
                    }
                } else {
                    previewView.setScaleX(0);
                }
                if (previewView.getHeight() != 0) {
                    try {
                        previewView.setScaleY(h / previewView.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                        previewView.setScaleY(0);
                    }
                } else {
                    previewView.setScaleY(0);
                }

                // For non-crop fragments, the fragment's own preview is moved and scaled the same
                // way, so both images stay aligned.
                if (!isCrop) {
                    View previewOverlay = fragment.preview;
                    AppUtils.setViewScreenPosition(
                            previewOverlay,
                            (int) x, (int) y
                    );
                    previewOverlay.getPivotX();
                    previewOverlay.getPivotY();
                    previewOverlay.setPivotX(0);
                    previewOverlay.setPivotY(0);
                    previewOverlay.setScaleX(w / previewOverlay.getWidth());
                    previewOverlay.setScaleY(h / previewOverlay.getHeight());
                }
                float alpha = AppUtils.lerp(startAlpha, endAlpha, AppUtils.easeInOut(value));
                editFragmentHolder.setAlpha(alpha);
                temp.setAlpha(alpha);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once hidden, the holders become invisible and fully transparent so they stop
                // drawing.
                if (!show) {
                    editFragmentHolder.setVisibility(View.INVISIBLE);
                    temp.setVisibility(View.INVISIBLE);
                    editFragmentHolder.setAlpha(0);
                    temp.setAlpha(0);
                }
                touchEnabled = true;
            }
        });
    }

    // Waits until every selected photo is loaded, showing a progress dialog meanwhile
    public class PhotoWaitThread extends Thread {

        public ProgressDialog progressDialog;
        public Runnable onReady;

        public PhotoWaitThread(Runnable onReady) {
            this.onReady = onReady;
        }

        /**
         * A null list counts as not ready, and an empty list counts as ready.
         */
        public final boolean allPhotosReady() {
            try {
                if (selectedPhotos != null) {
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        if (!selectedPhotos.get(i).ready) {
                            return false;
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }


        /**
         * If every photo is ready, onReady runs at once on the calling thread. Otherwise a
         * cancelable, transparent progress dialog is shown and this thread starts polling.
         */
        public void showAndRun() {
            if (allPhotosReady()) {
                if (onReady != null) {
                    onReady.run();
                }
            } else {
                progressDialog = ProgressDialog.show(activity, null, null);
                progressDialog.setContentView(new ProgressBar(activity));
                progressDialog.setCancelable(true);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                start();
            }
        }

        @Override
        public void run() {
            try {
                // Polls every 50 ms and stops early when the dialog is no longer showing, for
                // example after the user cancels it.
                while (!allPhotosReady()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            sleep(50);
                        } catch (Exception ignore) {

                        }
                    } else {
                        break;
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onReady runs only if the dialog was still up, so cancelling the dialog
                        // abandons the action. When the activity is finishing, the dismiss is
                        // skipped but onReady still runs.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (!isFinishing()) progressDialog.dismiss();
                            if (onReady != null) {
                                onReady.run();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class InterstitialAdCallback implements AdManager.InterstitialCloseCallback {
        /**
         * The argument is ignored.
         */
        public InterstitialAdCallback(DelayedLoadRunnable delayedLoad) {
        }

        @Override
        public void onClose() {
            // For non-subscribers the next interstitial is loaded before the pending action runs.
            if (!Prefs.getBoolean("is_subscribed", false)) {
                AdManager.loadInterstitial(PhotoSelectionActivity.this, SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2, SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
            }
            proceed();
        }
    }
}
