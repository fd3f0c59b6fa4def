package app.video.listeners;

import com.jalsanex.video.maker.activity.VideoEditActivity;

import java.util.HashMap;
import java.util.Map;

import app.ui.Prefs;

public class ApiKeyRequest extends c.b.b.p.i {

    public ApiKeyRequest(VideoEditActivity activity, int method, String url, c.b.b.l.b_2 listener, c.b.b.l.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * The returned map holds one Api-key entry read from prefs, empty when none is stored.
     */
    @Override
    public Map<String, String> n() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Api-key", Prefs.getString("app_key", ""));
        return params;
    }

}
