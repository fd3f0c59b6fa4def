/*
 * Rebuilds the project's photo clips from the selected photos and then schedules an animation
 * refresh. Each non-empty photo path becomes a clip whose duration comes from the edit state's
 * particle points. If no common clip duration has been recorded yet, one is chosen. The project's
 * decoder and time format are then updated. A posted step refreshes the animation and dismisses
 * the loading dialog on the UI thread.
 */
package app.video.listeners;

import android.os.Handler;

import app.util.AppUtils;
import app.photo.gallery.PhotoItem;
import app.timeline.NamedTag;
import app.timeline.ClipTimeline;
import app.track.TimelineItem;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.activity.VideoEditActivity;

public class VideoProjectRefreshTask implements Runnable {
    public final VideoEditActivity activity;

    public VideoProjectRefreshTask(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Same per-photo duration rule as VideoAnimationUpdateTask: the rounded point sum times
        // 1000.
        float f = Math.round(AppUtils.sumPointCoordinates(AppUtils.buildParticlePoints(activity.editState, activity.animationView.imageCount,
                activity.editState.durationScale))) * 1000;
        activity.videoProject.getClips().clear();
        // With no selected photos, the clips stay empty and the loading dialog is not dismissed
        // here.
        if (PhotoSelectionActivity.selectedPhotos != null) {
            for (int i = 0; i < PhotoSelectionActivity.selectedPhotos.size(); i++) {
                PhotoItem item = PhotoSelectionActivity.selectedPhotos.get(i);
                String photoPath = item.path;
                // Empty paths are skipped, but the loop index still advances, so each tag keeps
                // the photo's position in the selection.
                if (!photoPath.equals("")) {
                    NamedTag tag = new NamedTag(i, photoPath);
                    activity.addPhotoClip(i, tag, f);
                }
            }
            if (activity.videoProject != null && activity.videoProject.getClipCount() != 0) {
                // A value of -1.0 marks the offset as unset, and only then is one derived.
                if (activity.videoProject.selectedOffset == -1.0F) {
                    if (activity.videoProject.getClipCount() != 1) {
                        // Use 1.0 when clip timings differ, else the common timing
                        float offset = -1.0F;
                        boolean hasDifferentPhotoTime = false;
                        for (TimelineItem clip : activity.videoProject.getClips()) {
                            // Durations 3, 3, 3 keep the offset at 3. Durations 3, 3, 5 stop at
                            // the 5 and set the flag, which gives 1.0.
                            if (offset == -1.0F) {
                                offset = (float) clip.duration;
                            } else if (offset != clip.duration) {
                                hasDifferentPhotoTime = true;
                                break;
                            }
                        }
                        if (hasDifferentPhotoTime) {
                            activity.videoProject.selectedOffset = 1.0F;
                        } else {
                            activity.videoProject.selectedOffset =
                                    (float) activity.videoProject.getClip(0).duration;
                        }
                    } else {
                        // A single clip uses its own duration.
                        activity.videoProject.selectedOffset = (float) activity.videoProject.getClip(0).duration;
                    }
                }
                if (activity.videoProject != null && activity.videoProject.getClipCount() != 0) {
                    if (activity.videoProject != null) {
                        activity.videoProject.checkHardwareDecoder();
                    }
                    if (activity.videoProject != null) {
                        activity.videoProject.updateTimeFormat();
                    }

                    // The refresh runs on a later pass of this thread's looper, after the clip
                    // rebuild has finished.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ClipTimeline project = activity.videoProject;
                            if (project != null) {
                                // Locking the project keeps the null check and the refresh
                                // together against other code synchronized on the same project. If
                                // the project was cleared in the meantime, the activity is
                                // finished.
                                synchronized (project) {
                                    if (activity.videoProject == null) {
                                        activity.finish();
                                    } else if (activity.videoProject.getClipCount() != 0) {
                                        activity.refreshAnimation(true);
                                    }
                                }
                            }
                            // The loading dialog is dismissed on the UI thread whether or not the
                            // refresh ran, unless the activity is finishing.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.loadingDialog != null && !activity.isFinishing()) {
                                        activity.loadingDialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }

    }
}
