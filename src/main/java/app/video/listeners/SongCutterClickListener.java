/*
 * Builds and shows the cutter dialog for one song row, and stores the player, handler, play button
 * and sync runnable on SelectSongActivity so the listeners it creates can share them. The track's
 * length is read first and sets the range bar's bounds and the player's end position. Playback
 * starts only when reading the length and loading the track both succeed; otherwise a toast
 * appears and the dialog still opens without playback. The ad area is hidden for subscribers and
 * loaded for everyone else.
 */
package app.video.listeners;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdManager;

import app.ui.Prefs;
import app.video.audio.AudioPlayer;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalsanex.video.maker.CustomView.CustomRangeSeekBar;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.SelectSongActivity;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.jalsanex.video.maker.model.NewMusicData;

/**
 * A row of the song list: opens the cutter dialog on the track, playing it over the whole range;
 * its add button saves the chosen range (SaveAudioClickListener).
 */
public class SongCutterClickListener implements View.OnClickListener {
    public final SelectSongActivity.SongItemHolder adapter;
    public final int position;
    public final NewMusicData track;

    public SongCutterClickListener(SelectSongActivity.SongItemHolder adapter, int position, NewMusicData track) {
        this.adapter = adapter;
        this.position = position;
        this.track = track;
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the clicked view sits inside SelectSongActivity; any other context
        // throws ClassCastException.
        SelectSongActivity activity = (SelectSongActivity) view.getContext();
        Uri uri = Uri.parse(track.getTrack_data());
        // Each click replaces the activity's player, and playing stays false unless the load below
        // succeeds.
        activity.playing = false;
        activity.player = new AudioPlayer(activity);

        Dialog dialog = new Dialog(activity, R.style.settingDialogTheme);
        dialog.setContentView(R.layout.dialog_add_music);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        ((TextView) dialog.findViewById(R.id.text_tital)).setText(track.track_displayName);
        // This screen has no duration presets.
        dialog.findViewById(R.id.ly_song_option).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_back).setOnClickListener(new DialogDismissClickListener(activity, dialog));
        dialog.setOnDismissListener(new SelectSongDismissListener(activity));
        dialog.setOnCancelListener(new ProgressCancelListener(activity));

        TextView currentTime = dialog.findViewById(R.id.tv_current_duration);
        TextView totalDuration = dialog.findViewById(R.id.tv_duration);
        activity.playButton = dialog.findViewById(R.id.play);
        CustomRangeSeekBar rangeBar = dialog.findViewById(R.id.range_bar);
        rangeBar.setOnRangeSeekBarChangeListener(new RangeSeekListener(activity, totalDuration, currentTime));
        rangeBar.setNotifyWhileDragging(true);
        activity.handler = new Handler();
        // The runnable is only posted once playback has started, so when loading fails the range
        // bar is never synced.
        activity.updateRunnable = new MusicPositionSyncRunnable(activity, rangeBar);
        activity.playButton.setOnClickListener(new PlayPauseClickListener(activity));

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Key 9 is the duration in milliseconds.
            retriever.setDataSource(activity, uri);
            // A missing duration makes parseInt throw, which the catch turns into the toast; a
            // 183500 value gives a range of 0 to 183500 and an end position of 183500.
            float duration = Integer.parseInt(retriever.extractMetadata(9));
            rangeBar.setRangeValues(0.0f, duration);
            activity.runOnUiThread(new DurationTextUpdater(activity, totalDuration, duration));
            activity.player.load(uri);
            // The start and end positions are set after load so that play runs over the whole
            // track.
            activity.player.startPosition = 0;
            activity.player.endPosition = (int) duration;
            activity.playing = true;
            activity.player.play();
            // Posting the runnable begins moving the range bar along with the playing position.
            activity.handler.post(activity.updateRunnable);
            activity.playButton.setImageResource(R.drawable.ic_pause);
            activity.playButton.setContentDescription(activity.getResources().getText(R.string.stop));
        } catch (Exception e) {
            Toast.makeText(activity, R.string.music_not_laoded_msg, Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // The retriever is released in finally, so it is freed whether or not reading
                // succeeded.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The add button is wired even when loading failed, so a save can be attempted on a track
        // that never played.
        dialog.findViewById(R.id.item_add).setOnClickListener(new SaveAudioClickListener(activity, track, dialog));

        LinearLayout adContainer = dialog.findViewById(R.id.native_container_music_cutter_dialog);
        ShimmerFrameLayout adShimmer = dialog.findViewById(R.id.shimmer_container_300);
        if (Prefs.getBoolean("is_subscribed", false)) {
            adShimmer.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        } else {
            adShimmer.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            AdManager.loadNativeAd(activity, adContainer, adShimmer, SetAdData.NATIVE_ID_1, SetAdData.NATIVE_ID_2,
                    SetAdData.NATIVE_ID_3, SetAdData.SHOW_NATIVE_MUSIC_DIALOG, R.layout.admob_layout_300dp_new, null);
        }
        // Showing a dialog over an activity that is finishing can fail because its window is going
        // away, so the dialog is skipped in that case.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
