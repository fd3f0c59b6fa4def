/*
 * Volley error listener for the video edit activity; it turns the error into text and keeps
 * nothing, so a failed request changes no state.
 */
package app.video.listeners;

import com.android.volley.VolleyError;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.android.volley.Response;

public class VolleyErrorLogger implements Response.ErrorListener {

    public VolleyErrorLogger(final VideoEditActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.toString();
    }
}
