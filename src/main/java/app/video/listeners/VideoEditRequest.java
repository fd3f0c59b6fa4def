/*
 * Volley string request for the edit screen. It adds an Api-key header read from stored
 * preferences and sends the app's package name as a form parameter.
 */
package app.video.listeners;

import app.ui.Prefs;
import com.jalsanex.video.maker.activity.VideoEditActivity;

import java.util.HashMap;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class VideoEditRequest extends StringRequest {
    public final VideoEditActivity activity;

    /**
     * i is the Volley method code and str is the URL; both go straight to StringRequest.
     */
    public VideoEditRequest(VideoEditActivity activity, int i, String str, Response.Listener listener, Response.ErrorListener errorListener) {
        super(i, str, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The key is read on each call, so a value stored later is used by later requests.
        headers.put("Api-key", Prefs.getString("app_key", ""));
        return headers;
    }

    /**
     * Volley sends these params as the request body only for methods that carry one, such as POST.
     */
    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("package_name", activity.getPackageName());
        return params;
    }
}
