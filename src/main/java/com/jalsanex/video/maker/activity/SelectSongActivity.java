/*
 * Shows the device's MP3 music as a searchable list and hands the chosen track back to the calling
 * activity. On creation a background task queries MediaStore, fills musicList and makes the first
 * track the default selection; onPostExecute then builds the adapter from a copy of that list.
 * Back navigation and the toolbar home button share one path: an open search bar is closed first,
 * otherwise the screen exits, after an interstitial for non-subscribers. finishWithResult is the
 * single exit point, and what it does depends on exitMode, which back navigation sets to 1 so that
 * leaving that way returns no song.
 */
package com.jalsanex.video.maker.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;

import app.ui.Prefs;
import app.audio.AudioCutter;
import app.video.listeners.SelectSongFinishListener;
import app.video.listeners.SongCutterClickListener;
import app.video.audio.AudioPlayer;

import com.jalsanex.video.maker.CustomView.SearchAnimationToolbar;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.model.NewMusicData;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdSize;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class SelectSongActivity extends AppCompatActivity implements SearchAnimationToolbar.OnSearchQueryChangedListener {

    public static final int DEFAULT_ACTION = 0;
    public Context context;
    public SongItemHolder adapter;
    public TextView noMusicMessage;
    public RecyclerView recyclerView;
    public LinearLayout bannerContainer;
    public ShimmerFrameLayout shimmerContainer;
    /**
     * "record" is the no-track marker: doInBackground keeps it when no MP3 is found, and
     * onPostExecute builds no list while it is set. A loaded path always ends in ".mp3", so a real
     * track can never equal it.
     */
    public String selectedSongPath = "record";
    /**
     * Defaults to the first loaded track, which matches position 0 being marked in the adapter's
     * selectedPositions.
     */
    public NewMusicData selectedMusic;
    /**
     * Written on the background thread by LoadSongsTask and read on the main thread in
     * onPostExecute.
     */
    public ArrayList<NewMusicData> musicList;
    /**
     * The copy of musicList that the adapter holds by reference.
     */
    public ArrayList<NewMusicData> displayedList;
    public Handler handler;
    public AudioPlayer player;
    public ImageButton playButton;
    /**
     * When true, onPause expects player and playButton to be set, because it uses both without
     * null checks.
     */
    public boolean playing = false;
    public String selectedSongName;
    public Runnable updateRunnable;
    private String TAG = getClass().getName();
    public SearchAnimationToolbar searchToolbar;
    public long elapsedTime = 0;
    /**
     * Sent back as the "select_song" extra. It starts empty, so an exit with mode 0 before it is
     * assigned returns an empty string.
     */
    public String selectedSong = "";
    // 0 returns the chosen song to the caller, 1 leaves without a result
    public int exitMode = 0;

    /**
     * Case 0 has no break and falls into case 1, so mode 0 sets RESULT_OK with the extras and then
     * finishes. Mode 1 finishes with whatever result is already set. Any other value returns
     * without finishing.
     */
    public final void finishWithResult() {
        switch (exitMode) {
            case 0:
                Intent returnIntent = new Intent();
                returnIntent.putExtra("select_song", selectedSong);
                returnIntent.putExtra("select_song_name", selectedSongName);
                setResult(RESULT_OK, returnIntent);
            case 1:
                break;
            default:
                return;
        }
        finish();
    }

    /**
     * Converts seconds to a frame count, rounding to the nearest frame by adding 0.5 before the
     * int cast, which only rounds correctly for non-negative values. For example, 2.0 s at 44100
     * Hz with 1152 samples per frame gives 76.5625, plus 0.5 is 77.06, which truncates to 77.
     */
    public int scaleSize(double seconds, AudioCutter audioCutter) {
        return (int) ((seconds * 1.0d * ((double) audioCutter.getSampleRate())) / ((double) audioCutter.getSamplesPerFrame()) + 0.5d);
    }

    /**
     * The dialog text is only the resource string for errorMessageId. Because the dialog is not
     * cancelable, it can only be left through the OK button, which is handled by
     * SelectSongFinishListener.
     */
    public final void showErrorDialog(Exception failure, int errorMessageId) {
        CharSequence errorText = getResources().getText(errorMessageId);
        String errorMsg = "Error: " + errorText;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        failure.printStackTrace(new PrintWriter(baos, true));
        baos.toString();
        CharSequence title = getResources().getText(R.string.alert_title_failure);
        // RESULT_CANCELED is set before the dialog appears, so a failure never reports a selected
        // song.
        setResult(RESULT_CANCELED, new Intent());
        new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog).setTitle(title).setMessage(errorText).setPositiveButton(R.string.alert_ok_button, new SelectSongFinishListener(this)).setCancelable(false).show();
    }

    @Override
    public void onBackPressed() {
        // an open search bar is closed first instead of leaving the screen
        boolean searchClosed;
        if (searchToolbar.searchBar.getVisibility() != View.VISIBLE) {
            searchClosed = false;
        } else {
            // Below Lollipop the bar is hidden without animation, the reverse of
            // onOptionsItemSelected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                searchToolbar.animateSearchBar(false);
            } else {
                searchToolbar.searchBar.setVisibility(View.GONE);
            }
            searchToolbar.searchMenuItem.collapseActionView();
            searchClosed = true;
        }
        if (!searchClosed) {
            // Mode 1 makes finishWithResult finish without putting a song into the result.
            exitMode = 1;
            // Subscribers leave at once. Everyone else gets an interstitial, and
            // AdLoadListener.onClose performs the exit when it closes.
            if (Prefs.getBoolean("is_subscribed", false)) {
                finishWithResult();
            } else {
                AdManager.showInterstitial(this, SetAdData.SHOW_INTER_SELECTSONGACTIVITY_BACKPRESSED, Prefs.getBoolean("show_loader_in_ads", false), R.layout.ads_loader_dialog, Prefs.getInt("ads_loader_time", 0), new AdLoadListener());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        searchToolbar = findViewById(R.id.toolbar);
        searchToolbar.setSupportActionBar(this);
        searchToolbar.setOnSearchQueryChangedListener(this);
        searchToolbar.setSearchHintColor(getResources().getColor(R.color.white));
        searchToolbar.setSearchTextColor(getResources().getColor(R.color.white));
        this.context = this;
        recyclerView = findViewById(R.id.rvMusicList);
        noMusicMessage = findViewById(R.id.no_music_message);
        bannerContainer = findViewById(R.id.banner_container_songlist);
        shimmerContainer = findViewById(R.id.shimmer_container_50);
        // Loading runs off the main thread. Until onPostExecute runs, the list, adapter and
        // displayedList are not set.
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // check ad subscription data
        if (Prefs.getBoolean("is_subscribed", false)) {
            shimmerContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        } else {
            shimmerContainer.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
            // For non-subscribers the shimmer placeholder stays visible while AdManager loads the
            // banner into bannerContainer.
            AdManager.loadBanner(this, bannerContainer, shimmerContainer, SetAdData.BANNER_ID_1, SetAdData.BANNER_ID_2, SetAdData.BANNER_ID_3, SetAdData.SHOW_BANNER_SELECTSONGACTIVITY, AdSize.BANNER, null);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The bar opens here and the action view expands, and onBackPressed undoes this
                // same pair.
                searchToolbar.animateSearchBar(true);
            } else {
                searchToolbar.searchBar.setVisibility(View.VISIBLE);
            }
            searchToolbar.searchMenuItem.expandActionView();
            return true;
        } else if (id == android.R.id.home) {
            // Routing home through onBackPressed means it also closes an open search first and
            // shows the same interstitial.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playing) {
            playing = false;
            player.pause();
            playButton.setImageResource(R.drawable.ic_media_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
            if (handler != null && updateRunnable != null) {
                // Removing the pending updateRunnable stops scheduled updates while playback is
                // paused.
                handler.removeCallbacks(updateRunnable);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    public final void reserved() {
    }

    /**
     * Loads the music list in three steps: a progress dialog in onPreExecute, the MediaStore query
     * in doInBackground, and the list UI in onPostExecute.
     */
    public class LoadSongsTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        LoadSongsTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SelectSongActivity.this, R.style.loadingDialogTheme);
            progressDialog.setTitle(getString(R.string.please_wait));
            progressDialog.setMessage(getString(R.string.loading_music));
            // The dialog is shown only while the activity is alive, and onPostExecute dismisses it
            // under the same check.
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            musicList = new ArrayList<>();
            // Only rows flagged as music are returned, sorted by title in ascending order.
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title", "_data", "_display_name", "duration", "artist"}, "is_music != 0", null, "title ASC");
            if (cursor != null) {
                int idColumnIndex = cursor.getColumnIndex("_id");
                int titleColumnIndex = cursor.getColumnIndex("title");
                int displayNameColumnIndex = cursor.getColumnIndex("_display_name");
                int dataColumnIndex = cursor.getColumnIndex("_data");
                int durationColumnIndex = cursor.getColumnIndex("duration");
                int artistColumnIndex = cursor.getColumnIndex("artist");
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(dataColumnIndex);
                    // The suffix check is case-sensitive, so "song.MP3" is skipped. Null or empty
                    // paths are skipped too.
                    if (!TextUtils.isEmpty(filePath) && filePath.endsWith(".mp3")) {
                        NewMusicData newMusicData = new NewMusicData();
                        newMusicData.track_Id = cursor.getLong(idColumnIndex);
                        newMusicData.track_Title = cursor.getString(titleColumnIndex);
                        newMusicData.track_data = filePath;
                        newMusicData.track_duration = cursor.getLong(durationColumnIndex);
                        newMusicData.track_displayName = cursor.getString(displayNameColumnIndex);
                        newMusicData.track_artistName = cursor.getString(artistColumnIndex);
                        musicList.add(newMusicData);
                    }
                }
                // If the cursor is null, musicList stays empty and selectedSongPath is reset to
                // "record" below.
                cursor.close();
            }
            // musicList is assigned at the start of this method, so this check always passes.
            if (musicList != null) {
                if (musicList.size() > 0) {
                    // set default selected song
                    selectedMusic = musicList.get(0);
                    selectedSongPath = selectedMusic.getTrack_data();
                } else {
                    // Resetting here keeps an earlier default path from surviving a load that
                    // found nothing.
                    selectedSongPath = "record";
                }

            }
            return null;
        }


        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!SelectSongActivity.this.isFinishing()) {
                progressDialog.dismiss();
            }
            // Any value other than "record" means at least one MP3 was loaded.
            if (!selectedSongPath.equals("record")) {
                displayedList = new ArrayList<>();
                // Copying keeps the adapter's list separate from musicList.
                displayedList.addAll(musicList);
                if (displayedList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noMusicMessage.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noMusicMessage.setVisibility(View.VISIBLE);
                }

                if (!displayedList.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noMusicMessage.setVisibility(View.GONE);
                    adapter = new SongItemHolder(displayedList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noMusicMessage.setVisibility(View.VISIBLE);
                }
                // The action bar comes from the toolbar that setSupportActionBar attached in
                // onCreate.
                SelectSongActivity.this.getSupportActionBar().show();
            } else if (musicList.size() <= 0) {
                // No MP3 found: the list is hidden and the empty-music message is shown instead.
                recyclerView.setVisibility(View.GONE);
                noMusicMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter over the list it is given; it keeps that reference rather than copying it.
     */
    public class SongItemHolder extends RecyclerView.Adapter {

        public SparseBooleanArray selectedPositions = new SparseBooleanArray();
        public ArrayList<NewMusicData> songs = new ArrayList<>();

        public SongItemHolder(ArrayList<NewMusicData> arr) {
            songs = arr;
            // Marks row 0 as selected, in step with selectedMusic defaulting to the first track.
            selectedPositions.put(0, true);
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SongViewHolder vH = (SongViewHolder) holder;
            if (position < songs.size()) {
                NewMusicData tempMusic = songs.get(position);
                vH.titleView.setText(tempMusic.track_displayName);
                String durationText = "";
                if (tempMusic.getTrack_artistName() != null && !tempMusic.getTrack_artistName().isEmpty()) {
                    vH.artistView.setText(tempMusic.getTrack_artistName());
                } else {
                    // Shown when the artist is null or empty.
                    vH.artistView.setText("UnKnown");
                }
                long duration = tempMusic.getTrack_duration();
                StringBuilder builder = new StringBuilder();
                Formatter formatter = new Formatter(builder, Locale.getDefault());
                boolean negative = duration < 0L;
                // The duration is in milliseconds. For example, 3725000 gives 3725 s, which is 1 h
                // 2 min 5 s, shown as "01:02:05", while 185000 gives "03:05". A negative value
                // gets a "- " prefix in the short form and "-" in the long form.
                int totalSeconds = (int) ((negative ? -duration : duration) / 1000L);
                int seconds = totalSeconds % 60;
                int minutes = totalSeconds / 60 % 60;
                int hours = totalSeconds / 3600;
                builder.setLength(0);
                try {
                    // hours are shown only when the track is at least an hour long
                    durationText = (hours <= 0
                            ? formatter.format("%s%02d:%02d", negative ? "- " : "", Integer.valueOf(minutes),
                            Integer.valueOf(seconds))
                            : formatter.format("%s%02d:%02d:%02d", negative ? "-" : "", Integer.valueOf(hours),
                            Integer.valueOf(minutes), Integer.valueOf(seconds))).toString();
                } catch (Exception e) {
                }
                // If formatting throws, durationText stays empty and the row shows no duration.
                vH.durationView.setText(durationText);
                // A new listener is created on every bind, so a recycled view always carries its
                // current position and track.
                vH.itemView.setOnClickListener(new SongCutterClickListener(this, position, tempMusic));
            }
        }

        public class SongViewHolder extends RecyclerView.ViewHolder {

            public TextView artistView;
            public TextView durationView;
            public TextView titleView;

            public SongViewHolder(View itemView) {
                super(itemView);
                durationView = itemView.findViewById(R.id.tv_musicDuration);
                titleView = itemView.findViewById(R.id.tv_musicname);
                artistView = itemView.findViewById(R.id.tv_artist_name);
            }
        }
    }

    /**
     * Runs the pending exit once the back-press interstitial closes.
     */
    public class AdLoadListener implements AdManager.InterstitialCloseCallback {
        @Override
        public void onClose() {
            if (!Prefs.getBoolean("is_subscribed", false)) {
                // Non-subscribers get the next interstitial preloaded before the screen finishes.
                AdManager.loadInterstitial(SelectSongActivity.this, SetAdData.INTERSTITIAL_ID_1, SetAdData.INTERSTITIAL_ID_2, SetAdData.INTERSTITIAL_ID_3, SetAdData.INTERSTITIAL_TIMER);
            }
            // Uses the current exitMode; after a back press that is 1, so no song is returned.
            finishWithResult();
        }
    }
}
