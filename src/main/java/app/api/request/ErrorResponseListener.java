/*
 * Volley error callback that hides the loading view of the result screen held by the target when a
 * request fails.
 */
package app.api.request;

import android.view.View;

import app.screen.result.ResultFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorResponseListener implements Response.ErrorListener {

    public final ResponseTarget target;

    public ErrorResponseListener(NoInternetDialog dialog, ResponseTarget target) {
        this.target = target;
    }

    /**
     * Assumes target is a ResultFragment; any other ResponseTarget throws ClassCastException here.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        new VolleyError();
        ((ResultFragment) target).host.loadingView.setVisibility(View.GONE);
    }
}
