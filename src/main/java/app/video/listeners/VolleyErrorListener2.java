package app.video.listeners;

import com.android.volley.VolleyError;
import com.jalsanex.video.maker.activity.VideoEditActivity;

/**
 * Errors are dropped; the activity argument is not kept.
 */
public class VolleyErrorListener2 implements c.b.b.l.a_2 {
    public VolleyErrorListener2(VideoEditActivity activity) {
    }

    @Override
    public void a(VolleyError volleyError) {
    }
}
