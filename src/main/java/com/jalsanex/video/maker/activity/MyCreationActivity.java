/*
 * Lists videos found in the app's video directory and either opens one for playback or closes the
 * screen, in both cases after an interstitial for non-subscribers. onCreate cancels any held load,
 * clears the list, shows the progress bar and starts LoadCreationsTask, which reads files on a
 * background thread and hands the kept results to addCreations on the main thread. Opening a file
 * and going back both set pendingAction and then reach runPendingAction, either directly or from
 * AfterAdCallback once the ad closes. DeleteCreationTask deletes the file at a list position,
 * blocks touches and schedules MyCreationUpdateTask after the removal animation.
 */
package com.jalsanex.video.maker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import app.ui.AppStorage;
import app.ui.Prefs;
import app.beat.ui.MemoriesAdapter;
import c.d.a.a.model.export.ExportResult;
import app.video.listeners.FileLastModifiedComparator;
import app.video.listeners.MyCreationUpdateTask;
import c.d.a.a.style.ProjectStyle;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import app.util.AppUtils;

public class MyCreationActivity extends AppCompatActivity implements MemoriesAdapter.ActionListener {
    public static final int defaultPosition = 0;
    public LinearLayout bannerContainer;
    public ShimmerFrameLayout shimmerContainer;
    /**
     * Backing list shared with the adapter; its indices are the positions DeleteCreationTask uses.
     */
    public List<ExportResult> creations = new ArrayList<>();
    public TextView emptyText;
    public ProgressBar loadingBar;
    public MemoriesAdapter adapter;
    public LoadCreationsTask loadTask;
    public RecyclerView recyclerView;
    public File selectedFile;
    /**
     * While false, dispatchTouchEvent consumes every touch so the screen ignores input.
     */
    public boolean touchEnabled = true;
    // 0 opens the selected video, 1 closes the screen
    public int pendingAction = 0;

    public MyCreationActivity() {
        getClass().getName();
        ThisApplication.getInstance();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The flag is set before super.onCreate so the window starts fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_creation);
        recyclerView = findViewById(R.id.recycler_view);
        MemoriesAdapter memoriesAdapter = new MemoriesAdapter(this.creations, this);
        this.adapter = memoriesAdapter;
        View backButton = findViewById(R.id.ic_back);
        bannerContainer = findViewById(R.id.banner_container_mycreation);
        this.shimmerContainer = findViewById(R.id.shimmer_container_150);

        if (Prefs.getBoolean("is_subscribed", false)) {
            shimmerContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        } else {
            shimmerContainer.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);

            AdManager.loadNativeAd(
                    this,
                    bannerContainer,
                    shimmerContainer,
                    SetAdData.NATIVE_ID_1,
                    SetAdData.NATIVE_ID_2,
                    SetAdData.NATIVE_ID_3,
                    SetAdData.SHOW_NATIVE_MYCREATIONACTIVITY,
                    R.layout.ad_mob_layout_150,
                    null
            );
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.adapter.actionListener = this;
        this.recyclerView.setAdapter(this.adapter);
        this.emptyText = findViewById(R.id.no_content_found_text);
        this.loadingBar = findViewById(R.id.content_loading_progressbar);
        // Any task already held is cancelled without interrupting its thread; its onPostExecute
        // then adds nothing because isCancelled is true.
        AsyncTask asyncTask = this.loadTask;
        if (asyncTask != null) {
            asyncTask.cancel(false);
            this.loadTask = null;
        }
        // The size is read before clearing so the adapter is told exactly which range disappeared,
        // e.g. 4 items give notifyItemRangeRemoved(0, 4).
        int size = this.creations.size();
        if (size > 0) {
            List<ExportResult> list = this.creations;
            if (list != null) {
                list.clear();
            }
            this.adapter.notifyItemRangeRemoved(0, size);
        }
        this.loadingBar.setVisibility(View.VISIBLE);
        this.emptyText.setVisibility(View.GONE);
        // -123 is the code updateEmptyState treats as no style, so an empty result reads just "No
        // creation found!".
        LoadCreationsTask loadCreationsTask = new LoadCreationsTask(-123);
        this.loadTask = loadCreationsTask;
        loadCreationsTask.execute(new Void[0]);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Action 1 makes runPendingAction close the screen once any ad has been handled.
        pendingAction = 1;

        if (Prefs.getBoolean("is_subscribed", false)) {
            runPendingAction();
        } else {
            AdManager.showInterstitial(
                    this,
                    SetAdData.SHOW_INTER_MYCREATIONACTIVITY_BACKPRESSED,
                    Prefs.getBoolean("show_loader_in_ads", false),
                    R.layout.ads_loader_dialog,
                    Prefs.getInt("ads_loader_time", 0),
                    new AfterAdCallback()
            );
        }
    }

    /**
     * Action 0 starts VideoPlayActivity with selectedFile's absolute path and opening style 1,
     * action 1 finishes, and any other value does nothing; selectedFile must be set before action
     * 0 runs, as openSelectedFile ensures.
     */
    public final void runPendingAction() {
        if (pendingAction != 0) {
            if (pendingAction == 1) {
                finish();
            }
        } else {
            final Intent intent = new Intent(this, VideoPlayActivity.class);
            intent.putExtra("video_file_path", selectedFile.getAbsolutePath());
            intent.putExtra("opening_style", 1);
            startActivity(intent);
        }
    }

    public class AfterAdCallback implements AdManager.InterstitialCloseCallback {

        @Override
        public void onClose() {
            // For non-subscribers the next interstitial is loaded before the pending action runs,
            // so one is ready for the following open or back press.
            if (!Prefs.getBoolean("is_subscribed", false)) {
                AdManager.loadInterstitial(
                        MyCreationActivity.this,
                        SetAdData.INTERSTITIAL_ID_1,
                        SetAdData.INTERSTITIAL_ID_2,
                        SetAdData.INTERSTITIAL_ID_3,
                        SetAdData.INTERSTITIAL_TIMER
                );
            }

            runPendingAction();
        }
    }

    /**
     * count is the number of newly added items, not the total. With count 0 and code -123 the text
     * is "No creation found!"; any other code inserts that style's description between "No" and
     * "creation found!".
     */
    public void updateEmptyState(int count, int styleCode) {
        if (count > 0) {
            this.emptyText.setVisibility(View.GONE);
            return;
        }
        String str = "No";
        if (styleCode != -123) {
            str = str + " " + ProjectStyle.fromCode(styleCode).description;
        }
        String text = str + " creation found!";
        this.emptyText.setVisibility(View.VISIBLE);
        this.emptyText.setText(text);
    }

    /**
     * styleCode is carried unchanged from the constructor to addCreations.
     */
    public class LoadCreationsTask extends AsyncTask<Void, Void, Void> {
        public List<ExportResult> results;
        public int styleCode;

        public LoadCreationsTask(int styleCode) {
            this.results = new ArrayList<>();
            this.styleCode = styleCode;
        }

        @Override
        public Void doInBackground(Void... params) {
            // listFiles returns null when the directory cannot be listed, and the task then
            // finishes with an empty result.
            File[] files = AppStorage.getVideoDirectory().listFiles();
            if (files != null) {
                // Sorted with FileLastModifiedComparator and then reversed in place through the
                // array-backed list view, so the grid shows the reverse of that comparator's
                // order.
                Arrays.sort(files, new FileLastModifiedComparator(this));
                Collections.reverse(Arrays.asList(files));
                try {
                    // The cancel flag is checked before each file, so a cancelled load stops at
                    // the next file.
                    for (int i = 0; i < files.length && !isCancelled(); i++) {
                        File file = files[i];
                        ExportResult result = new ExportResult();
                        result.file = file;
                        result.success = AppUtils.isVideoFile(file);
                        // Files that AppUtils.isVideoFile rejects are skipped without opening a
                        // retriever.
                        if (!result.success) {
                            continue;
                        }
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        int duration;
                        // A file whose data source cannot be set, or whose first metadata value is
                        // missing or not an integer, is skipped after the retriever is released;
                        // parseInt throws on null as well as on bad text.
                        try {
                            retriever.setDataSource(MyCreationActivity.this, Uri.fromFile(file));
                            duration = Integer.parseInt(retriever.extractMetadata(9));
                        } catch (Exception e) {
                            retriever.release();
                            continue;
                        }
                        try {
                            String hasVideo = retriever.extractMetadata(16);
                            if (hasVideo != null) {
                                hasVideo.toLowerCase().equals("yes");
                            }
                            try {
                                String rotation = retriever.extractMetadata(18);
                                if (rotation != null) {
                                    Integer.parseInt(rotation);
                                }
                                retriever.release();
                            } catch (Exception ignored) {
                            }
                        } catch (Exception e) {
                            retriever.release();
                        }
                        // Only files with a readable, non-zero duration are listed
                        if (duration != 0) {
                            // The parsed value is kept in the result's index field.
                            result.index = duration;
                            results.add(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // A cancelled task delivers nothing, so results of a replaced load never reach
            // creations.
            if (!isCancelled()) {
                try {
                    MyCreationActivity.this.addCreations(this.results, this.styleCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * position indexes creations and is read on the background thread, so it must still point at
     * the intended item when doInBackground runs.
     */
    public class DeleteCreationTask extends AsyncTask<Void, Void, Boolean> {
        public final MyCreationActivity activity = MyCreationActivity.this;
        public ProgressDialog progressDialog;
        public int position;

        public DeleteCreationTask(int position) {
            ThisApplication.getInstance().loaded = true;
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ProgressDialog dialog = new ProgressDialog(MyCreationActivity.this, R.style.loadingDialogTheme);
            this.progressDialog = dialog;
            dialog.setMessage("Deleting...");
            this.progressDialog.setCancelable(false);
            // The dialog is shown only while the activity is not finishing, and is dismissed under
            // the same condition.
            if (!MyCreationActivity.this.isFinishing()) {
                this.progressDialog.show();
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // An out-of-range position or any failure while deleting yields false, and
                // onPostExecute then leaves the list unchanged.
                File file = MyCreationActivity.this.creations.get(this.position).file;
                AppStorage.deleteRecursively(file);
                // Success is judged by the file no longer existing after deleteRecursively.
                return !file.exists();
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }

        @Override
        public void onPostExecute(Boolean deleted) {
            if (!MyCreationActivity.this.isFinishing()) {
                this.progressDialog.dismiss();
            }
            if (!deleted) {
                return;
            }
            try {
                // The item is removed from creations on the main thread before the adapter is
                // notified of that position.
                MyCreationActivity.this.creations.remove(this.position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyCreationActivity.this.adapter.notifyItemRemoved(this.position);
            long removeDuration = MyCreationActivity.this.recyclerView.getItemAnimator().getRemoveDuration();
            // Touches stay blocked until the remove animation has finished
            MyCreationActivity.this.touchEnabled = false;
            // The delay is the animator's remove duration plus 350 ms, e.g. a 120 ms remove
            // animation gives 470 ms before MyCreationUpdateTask runs.
            new Handler().postDelayed(new MyCreationUpdateTask(this), removeDuration + 350);
        }
    }

    /**
     * Appends rather than replaces, relying on onCreate having cleared creations first; the full
     * refresh runs only when creations holds items, and the empty message uses the count just
     * added.
     */
    public void addCreations(List<ExportResult> list, int styleCode) {
        for (int i = 0; i < list.size(); i++) {
            this.creations.add(list.get(i));
        }
        if (this.creations.size() > 0) {
            this.adapter.notifyDataSetChanged();
        }
        updateEmptyState(list.size(), styleCode);
        this.loadingBar.setVisibility(View.GONE);
    }

    /**
     * The file and action 0 are recorded before any ad is shown because runPendingAction reads
     * both when it finally runs.
     */
    public final void openSelectedFile(File file) {
        selectedFile = file;
        pendingAction = 0;

        if (Prefs.getBoolean("is_subscribed", false)) {
            runPendingAction();
        } else {
            AdManager.showInterstitial(
                    this,
                    SetAdData.SHOW_INTER_MYCREATIONACTIVITY_ITEM_CLICK,
                    Prefs.getBoolean("show_loader_in_ads", false),
                    R.layout.ads_loader_dialog,
                    Prefs.getInt("ads_loader_time", 0),
                    new AfterAdCallback()
            );
        }
    }

    /**
     * Returning true marks the event as handled, so no child view receives it while touchEnabled
     * is false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (!touchEnabled) {
            return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }
}
