package app.video.listeners;

import com.android.volley.VolleyError;
import com.jalsanex.video.maker.activity.VideoEditActivity;

/**
 * Only calls toString on request errors; keeps no activity reference.
 */
public class VolleyErrorListener implements c.b.b.l.a_2 {
    public VolleyErrorListener(VideoEditActivity activity) {
    }

    @Override // c.b.b.l.a_2
    public void a(VolleyError volleyError) {
        volleyError.toString();
    }
}
