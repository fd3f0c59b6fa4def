/*
 * Rebuilds and restarts the slideshow preview using the current speed factor. It recomputes each
 * photo's duration from the edit state. If that value differs from the stored animation duration,
 * it recreates the photo clips and rescales the sticker timings. It then hands the project to the
 * animation and track views and starts playback. Nothing happens when the animation view is null.
 */
package app.video.listeners;

import android.view.View;

import app.util.AppUtils;
import app.photo.gallery.PhotoItem;
import app.timeline.NamedTag;
import app.sticker.Sticker;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoAnimationUpdateTask implements Runnable {
    public final VideoEditActivity activity;

    public VideoAnimationUpdateTask(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.animationView != null) {
            activity.animationView.release();

            // The duration scale is the inverse of the speed, so a speedFactor of 2 gives 0.5.
            activity.editState.durationScale = 1.0F / activity.speedFactor;
            activity.animationView.setAnimatingBitmaps(activity.animBitmaps);
            activity.animationView.setAnimationModel(activity.editState);

            // The per-photo duration is the rounded sum of the particle point coordinates times
            // 1000, so a sum of 2.6 rounds to 3 and gives 3000.
            float newDurationMs = Math.round(AppUtils.sumPointCoordinates(AppUtils.buildParticlePoints(activity.editState,
                    activity.animationView.imageCount, activity.editState.durationScale))) * 1000;
            // Clips and stickers are rebuilt only when this value differs from the last stored
            // duration.
            if ((double) newDurationMs != activity.animationDurationMs) {
                activity.videoProject.getClips().clear();
                activity.tracksView.invalidate();
                if (PhotoSelectionActivity.selectedPhotos != null) {
                    for (int i = 0; i < PhotoSelectionActivity.selectedPhotos.size(); i++) {
                        PhotoItem item = PhotoSelectionActivity.selectedPhotos.get(i);
                        NamedTag tag = new NamedTag(i, item.path);
                        activity.addPhotoClip(i, tag, newDurationMs);
                    }
                }
                // Rescale sticker timings to the new duration
                float scale = newDurationMs / (float) activity.animationDurationMs;
                List<Sticker> stickerList = new ArrayList<>();
                for (Sticker sticker : activity.videoProject.overlays) {
                    int indexOf = activity.videoProject.overlays.indexOf(sticker);
                    // With an old duration of 10000 and a new one of 20000 the scale is 2, so a
                    // sticker at 2000 to 4000 moves to 4000 to 8000.
                    long startTime = (long) (sticker.startTime * scale);
                    long endTime = (long) (sticker.endTime * scale);
                    sticker.setOffset(startTime);
                    sticker.setTrimEnd(endTime);
                    // Each sticker is inserted at its own index so the overlay order survives when
                    // the list is replaced below.
                    stickerList.add(indexOf, sticker);
                }
                if (stickerList.size() != 0) {
                    activity.videoProject.overlays.clear();
                    activity.videoProject.overlays.addAll(stickerList);
                }
            }
            View imageView = activity.findViewById(R.id.video_play_image);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            activity.animationView.setVideoProject(activity.videoProject);
            activity.tracksView.setTimeline(activity.videoProject);
            activity.app.config = activity.editState;
            // The stored duration is refreshed from the view so the next run compares against it.
            activity.animationDurationMs = Math.round(activity.animationView.getDuration()) * 1000;
            activity.animationView.prepare();
            activity.animationView.start();
            AppUtils.animateFadeOut(activity.findViewById(R.id.animation_start_indicator));
            activity.loadingBar.setVisibility(View.GONE);
        }
    }
}
