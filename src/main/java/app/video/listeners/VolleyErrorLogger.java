package app.video.listeners;

import com.android.volley.VolleyError;
import com.jalsanex.video.maker.activity.VideoEditActivity;

public class VolleyErrorLogger implements c.b.b.l.a_2 {

    public VolleyErrorLogger(final VideoEditActivity activity) {
    }

    /**
     * Takes no action on the error beyond building its string form.
     */
    @Override
    public void a(VolleyError error) {
        error.toString();
    }
}
