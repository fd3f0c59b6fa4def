package app.video.listeners;

import com.jalsanex.video.maker.activity.VideoEditActivity;

import java.util.HashMap;
import java.util.Map;

import app.ui.Prefs;
import common.util.Easing;

public class VideoEditRequest2 extends c.b.b.p.i {

    public final VideoEditActivity activity;

    public VideoEditRequest2(final VideoEditActivity activity, int method, String url, c.b.b.l.b_2 listener, c.b.b.l.a_2 errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    /**
     * Returns the default headers plus Api-key from the app_key preference, or an empty string
     * when that preference is unset.
     */
    @Override
    public Map<String, String> n() {
        HashMap headers = Easing.defaultHeaders();
        headers.put("Api-key", Prefs.getString("app_key",""));
        return headers;
    }

    /**
     * Returns the default headers plus this app's package name under package_name.
     */
    @Override
    public Map<String, String> o() {
        HashMap headers = Easing.defaultHeaders();
        headers.put("package_name", activity.getPackageName());
        return headers;
    }
}
