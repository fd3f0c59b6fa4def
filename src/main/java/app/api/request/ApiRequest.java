/*
 * Volley string request that sends the app's package name as a request parameter and the stored
 * API key as an Api-key header; Volley reads getParams and getHeaders when it sends the request.
 */
package app.api.request;

import android.app.Activity;

import app.transition.Easing;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.ui.Prefs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest extends StringRequest {

    public final Activity activity;

    public ApiRequest(NoInternetDialog dialog, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Activity activity) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> params = Easing.newHashMap();

        params.put("package_name", activity.getPackageName());

        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String,String> headers = new HashMap<>();

        String apiKey = Prefs.getString("app_key", "");
        headers.put("Api-key", apiKey);

        // An empty stored key sends no headers at all, not an Api-key header with an empty value.
        if(apiKey.equals("")) {
            return Collections.emptyMap();
        }

        return headers;
    }
}
