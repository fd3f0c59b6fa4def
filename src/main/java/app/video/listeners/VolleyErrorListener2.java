/*
 * Volley error listener for the edit screen that ignores every error: nothing is logged, retried
 * or shown to the user.
 */
package app.video.listeners;

import com.android.volley.VolleyError;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.android.volley.Response;

public class VolleyErrorListener2 implements Response.ErrorListener {
    public VolleyErrorListener2(VideoEditActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
