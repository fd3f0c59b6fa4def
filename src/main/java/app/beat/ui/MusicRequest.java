/*
 * Volley string request for one music item. It sends the stored app key as the Api-key header and
 * the item id as the music_id parameter.
 */
package app.beat.ui;

import java.util.HashMap;
import java.util.Map;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.Prefs;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class MusicRequest extends StringRequest {
    public final int musicId;

    public MusicRequest(RecyclerView.Adapter adapter, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, int musicId) {
        super(method, url, listener, errorListener);
        this.musicId = musicId;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap headers = new HashMap();
        // Read from Prefs each time Volley asks for headers, not at construction.
        headers.put("Api-key", Prefs.getString("app_key", ""));
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap params = new HashMap();
        // Volley sends these params in the request body for POST or PUT requests; a GET request
        // does not include them.
        params.put("music_id", String.valueOf(musicId));
        return params;
    }
}
