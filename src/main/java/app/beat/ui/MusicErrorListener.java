/*
 * Volley error callback shared by the two music adapters; each constructor copies the log tag from
 * its adapter when the listener is built.
 */
package app.beat.ui;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class MusicErrorListener implements Response.ErrorListener {
    public final String logTag;

    public MusicErrorListener(MusicListAdapter musicListAdapter) {
        logTag = musicListAdapter.logTag;
    }

    public MusicErrorListener(MusicFeatureAdapter musicFeatureAdapter) {
        logTag = musicFeatureAdapter.tag;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String tag = logTag;
        volleyError.toString();
    }
}
