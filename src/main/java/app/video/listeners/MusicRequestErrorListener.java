/*
 * Volley error callback for the music category request. It builds the error's string, discards it
 * and changes no state.
 */
package app.video.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalsanex.video.maker.activity.VideoEditActivity;

public class MusicRequestErrorListener implements Response.ErrorListener {
    public MusicRequestErrorListener(VideoEditActivity videoEditActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.toString();
    }
}
