/*
 * Volley error handler for the edit screen; it builds the error's string and discards it, so a
 * failed request changes nothing.
 */
package app.video.listeners;

import com.android.volley.VolleyError;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.android.volley.Response;

public class VolleyErrorListener implements Response.ErrorListener {
    public VolleyErrorListener(VideoEditActivity activity) {
    }

    @Override // Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.toString();
    }
}
