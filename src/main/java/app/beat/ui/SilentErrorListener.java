package app.beat.ui;

import com.android.volley.VolleyError;

/**
 * Drops every VolleyError; the curves argument is not kept.
 */
public class SilentErrorListener implements c.b.b.l.a_2 {
    public SilentErrorListener(ScriptCurves curves) {
    }

    // Errors are ignored.
    @Override
    public void a(final VolleyError error) {

    }
}
