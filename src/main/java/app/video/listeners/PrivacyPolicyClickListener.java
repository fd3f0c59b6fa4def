/*
 * Opens the privacy policy in WebViewActivity, using the address stored in the privacy_policy_url
 * preference. It shows a toast instead when offline or when no address is stored.
 */
package app.video.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.ui.Prefs;

import com.jalsanex.video.maker.activity.SettingsActivity;
import com.jalsanex.video.maker.activity.WebViewActivity;
import app.util.AppUtils;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public PrivacyPolicyClickListener(SettingsActivity act) {
        this.activity = act;
    }

    @Override public final void onClick(View v) {
        // When isNetworkAvailable returns false, only the connection toast is shown.
        if (AppUtils.isNetworkAvailable(activity)) {
            String policyUrl = Prefs.getString("privacy_policy_url", "");
            // Both null and empty count as missing, and an unset preference falls back to empty,
            // so either way only the not-found toast appears.
            if (policyUrl == null || policyUrl.equals("")) {
                Toast.makeText(activity, "Privacy policy not found", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, WebViewActivity.class);
            // WebViewActivity receives the address under the "URL" extra.
            intent.putExtra("URL", policyUrl);
            activity.startActivity(intent);
            return;
        }
        Toast.makeText(activity, "No internert connection!", Toast.LENGTH_SHORT).show();
    }
}
