/*
 * Volley string request for the video edit activity that adds an Api-key header and a package_name
 * parameter to whatever method and URL it is given.
 */
package app.video.listeners;

import com.jalsanex.video.maker.activity.VideoEditActivity;

import java.util.HashMap;
import java.util.Map;

import app.ui.Prefs;
import app.transition.Easing;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class VideoEditRequestAlt extends StringRequest {

    public final VideoEditActivity activity;

    public VideoEditRequestAlt(final VideoEditActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap headers = Easing.newHashMap();
        // The header value is read from the app_key preference on each call, falling back to an
        // empty string.
        headers.put("Api-key", Prefs.getString("app_key", ""));
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // The package name is read from the activity when Volley builds the body, which Volley
        // does for POST or PUT requests.
        HashMap headers = Easing.newHashMap();
        headers.put("package_name", activity.getPackageName());
        return headers;
    }
}
