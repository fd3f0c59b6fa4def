/*
 * Volley error callback for the video editor; it turns the error into a string in a local variable
 * and does nothing else.
 */
package app.video.listeners;

import com.android.volley.VolleyError;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.android.volley.Response;

public class VolleyErrorListener3 implements Response.ErrorListener {


    public VolleyErrorListener3(VideoEditActivity activity) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String getError = error.toString();
    }
}
