/*
 * Runnable that empties the project's creation directory. When the animation view has frames, it
 * lets the encoder finish pending audio and then stops it. Last, it writes info.txt holding
 * memory_category_id, taken from activity.settings.code. The encoder, animation view and project
 * name all belong to VideoRenderingActivity.
 */
package app.editor.feature;

import app.ui.AppStorage;
import app.util.AppUtils;

import com.jalsanex.video.maker.VideoMakerPage.VideoRenderingActivity;

import java.io.File;

public class RenderCleanupTask implements Runnable {
    public final VideoRenderingActivity activity;

    public RenderCleanupTask(VideoRenderingActivity act) {
        this.activity = act;
    }

    @Override public void run() {
        File f = AppStorage.getCreationDirectory(activity, activity.projectName);
        try {
            if (f.isDirectory()) {
                // If listFiles returns null, the loop throws inside the try and the catch skips
                // the deletion.
                for (File child : f.listFiles()) {
                    AppStorage.deleteRecursively(child);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (activity.animationView.hasFrames()) {
            try {
                VideoRecorder rec = activity.videoEncoder;
                // Records audio frames until the encoder reports that it is no longer running or
                // no longer recording.
                while (rec.running && rec.recording) {
                    rec.recordAudioFrame();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                activity.videoEncoder.stop(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File dir = AppStorage.getCreationDirectory(activity, activity.projectName);
        File creation = new File(dir, "info.txt");
        String[] keys = {"memory_category_id"};
        String[] values = {"" + activity.settings.code};
        AppUtils.writeJson(keys, values, creation);
    }
}
