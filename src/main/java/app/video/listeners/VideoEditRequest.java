package app.video.listeners;

import app.ui.Prefs;
import com.jalsanex.video.maker.activity.VideoEditActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the stored app key as a header and the package name as a parameter.
 */
public class VideoEditRequest extends c.b.b.p.i {
    public final VideoEditActivity activity;

    public VideoEditRequest(VideoEditActivity activity, int i, String str, c.b.b.l.b_2 listener, c.b.b.l.a_2 errorListener) {
        super(i, str, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> n() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Api-key", Prefs.getString("app_key", ""));
        return headers;
    }

    @Override
    public Map<String, String> o() {
        // Identifies the calling app by its package name.
        HashMap<String, String> params = new HashMap<>();
        params.put("package_name", activity.getPackageName());
        return params;
    }
}
