package app.video.listeners;

import com.android.volley.VolleyError;
import com.jalsanex.video.maker.activity.VideoEditActivity;

/**
 * Errors are received here, but nothing is shown and no state changes.
 */
public class VolleyErrorListener3 implements c.b.b.l.a_2 {


    public VolleyErrorListener3(VideoEditActivity activity) {

    }

    @Override
    public void a(VolleyError error) {
        String getError = error.toString();
    }
}
