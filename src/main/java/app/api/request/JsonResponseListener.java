/*
 * Volley success callback that parses the server's JSON envelope of code, data and message. Code 1
 * hands the data string to the ResultFragment target. Any other code hides its loading view and
 * opens the no-internet dialog if the dialog's shouldShow flag allows it. Unparseable JSON only
 * hides the loading view.
 */
package app.api.request;

import android.app.Activity;
import android.view.View;

import app.screen.result.ResultFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseListener implements Response.Listener<String> {

    public final ResponseTarget target;
    public final NoInternetDialog dialog;
    public final Activity activity;

    public JsonResponseListener(NoInternetDialog dialog, ResponseTarget target, Activity activity) {
        this.dialog = dialog;
        this.target = target;
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            // getInt and getString throw JSONException when a key is missing, so a reply without
            // message fails even when code is 1.
            int code = jObject.getInt("code");
            String data = jObject.getString("data");
            String message = jObject.getString("message");

            if(code == 1) {
                ResultFragment fragment = (ResultFragment) target;
                fragment.onDataReceived(data);
            } else {
                new VolleyError();
                ((ResultFragment) target).host.loadingView.setVisibility(View.GONE);
                // The flag is cleared before show, so a burst of failed replies opens one dialog;
                // its OK button sets the flag back.
                if(dialog.shouldShow) {
                    dialog.shouldShow = false;
                    dialog.show(activity);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            new VolleyError();
            ((ResultFragment) target).host.loadingView.setVisibility(View.GONE);
        }
    }
}
