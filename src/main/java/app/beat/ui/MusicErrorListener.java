package app.beat.ui;

import com.android.volley.VolleyError;
import com.android.volley.Response;

/**
 * This error callback changes no view and no adapter state.
 */
public class MusicErrorListener implements Response.ErrorListener {
    public final MusicListAdapter owner;

    public MusicErrorListener(MusicListAdapter musicListAdapter) {
        owner = musicListAdapter;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String tag = owner.logTag;
        volleyError.toString();
    }
}
