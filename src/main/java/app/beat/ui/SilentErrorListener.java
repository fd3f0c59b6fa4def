/*
 * Volley error listener that ignores every error, so failed requests that use it give no feedback.
 */
package app.beat.ui;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class SilentErrorListener implements Response.ErrorListener {
    public SilentErrorListener(FrameCategoryAdapter curves) {
    }

    // Errors are ignored.
    @Override
    public void onErrorResponse(final VolleyError error) {

    }
}
