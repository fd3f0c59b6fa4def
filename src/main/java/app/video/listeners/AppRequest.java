/*
 * Volley string request tied to the edit screen. It adds an Api-key header read from the app_key
 * preference and a package_name form parameter taken from the activity.
 */
package app.video.listeners;

import app.ui.Prefs;

import com.jalsanex.video.maker.activity.VideoEditActivity;

import java.util.HashMap;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class AppRequest extends StringRequest {
    public final VideoEditActivity activity;

    public AppRequest(VideoEditActivity act, int method, String url, Response.Listener watchListener, Response.ErrorListener errorListener) {
        super(method, url, watchListener, errorListener);
        this.activity = act;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> m = new HashMap<>();
        // An unset preference gives an empty key, not a missing header.
        m.put("Api-key", Prefs.getString( "app_key", ""));
        return m;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Volley sends these parameters as the body of POST or PUT requests.
        params.put("package_name", this.activity.getPackageName());
        return params;
    }
}
