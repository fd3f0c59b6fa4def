/*
 * Holds one audio clip's source and preview URIs, path, timing, fade settings and edit flags,
 * together with its own AudioPlayer built from the given context.
 */
package app.video.audio;

import android.content.Context;
import android.net.Uri;

public class AudioClip {
    public boolean paused, keepLength;
    public boolean selected, locked;
    public float duration;
    public Uri sourceUri;
    public Uri previewUri;
    public String path;

    public float endPosition, fadeDuration;
    public float loopCount = 0.0f;

    public AudioPlayer player;
    public Context context;

    public AudioClip(Context context) {
        this.context = context;
        this.player = new AudioPlayer(context);
    }
}
