/*
 * Volley string request whose only customization is its headers: each request sends an Api-key
 * header read from the app_key preference, or an empty string when that preference is unset.
 */
package app.video.listeners;

import com.jalsanex.video.maker.activity.VideoEditActivity;

import java.util.HashMap;
import java.util.Map;

import app.ui.Prefs;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class ApiKeyRequest extends StringRequest {

    public ApiKeyRequest(VideoEditActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Api-key", Prefs.getString("app_key", ""));
        return params;
    }

}
