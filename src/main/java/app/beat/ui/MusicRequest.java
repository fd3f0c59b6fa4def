package app.beat.ui;

import java.util.HashMap;
import java.util.Map;

import app.ui.Prefs;

public class MusicRequest extends c.b.b.p.i {
    public final int musicId;

    /**
     * The adapter argument is not kept; only musicId is stored.
     */
    public MusicRequest(MusicListAdapter musicListAdapter, int method, String url, c.b.b.l.b_2 listener, c.b.b.l.a_2 errorListener, int musicId) {
        super(method, url, listener, errorListener);
        this.musicId = musicId;
    }

    @Override
    public Map<String, String> n() {
        HashMap headers = c.b.a.a.a_2.C();
        headers.put("Api-key", Prefs.getString("app_key", ""));
        return headers;
    }

    @Override
    public Map<String, String> o() {
        HashMap params = c.b.a.a.a_2.C();
        // musicId is sent as its decimal string, e.g. 42 becomes "42".
        params.put("music_id", String.valueOf(musicId));
        return params;
    }
}
