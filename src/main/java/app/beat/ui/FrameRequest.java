package app.beat.ui;

import java.util.HashMap;
import java.util.Map;

import app.ui.Prefs;

/**
 * Volley request sending the stored API key in one map and the frame id in the other.
 */
public class FrameRequest extends c.b.b.p.i {

    public final int frameId;

    public FrameRequest(ScriptCurves curves, int method, String url, c.b.b.l.b_2 listener, c.b.b.l.a_2 errorListener, int frameId) {
        super(method, url, listener, errorListener);
        this.frameId = frameId;
    }

    @Override
    public Map<String, String> n() {
        Map<String, String> params = new HashMap<>();
        // Read from Prefs on every call; with no stored key an empty value is sent.
        params.put("Api-key", Prefs.getString("app_key", ""));
        return params;
    }

    @Override
    public Map<String, String> o() {
        Map<String, String> mMap = new HashMap<>();
        // Sent as a decimal string, e.g. 7 becomes "7".
        mMap.put("frame_id", String.valueOf(frameId));
        return mMap;
    }
}
