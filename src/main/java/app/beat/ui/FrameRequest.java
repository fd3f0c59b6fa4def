/*
 * Volley string request that sends a frame id as a form parameter, with an API key header read
 * from saved preferences; the response and any error go to the listeners passed in.
 */
package app.beat.ui;

import java.util.HashMap;
import java.util.Map;

import app.ui.Prefs;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class FrameRequest extends StringRequest {

    public final int frameId;

    public FrameRequest(FrameCategoryAdapter curves, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, int frameId) {
        super(method, url, listener, errorListener);
        this.frameId = frameId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        // The key is read from preferences each time the headers are built, so a key saved later
        // still applies to requests that are already queued.
        params.put("Api-key", Prefs.getString("app_key", ""));
        return params;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> mMap = new HashMap<>();
        // The id is sent as a string form field, so frame 12 is sent as frame_id=12.
        mMap.put("frame_id", String.valueOf(frameId));
        return mMap;
    }
}
