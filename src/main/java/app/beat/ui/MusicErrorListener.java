package app.beat.ui;

import com.android.volley.VolleyError;

/**
 * This error callback changes no view and no adapter state.
 */
public class MusicErrorListener implements c.b.b.l.a_2 {
    public final MusicListAdapter owner;

    public MusicErrorListener(MusicListAdapter musicListAdapter) {
        owner = musicListAdapter;
    }

    @Override
    public void a(VolleyError volleyError) {
        String tag = owner.logTag;
        volleyError.toString();
    }
}
