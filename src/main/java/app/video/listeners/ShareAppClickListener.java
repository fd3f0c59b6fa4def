/*
 * Shares the app through the system chooser titled "Share App". It sends a plain-text ACTION_SEND
 * message carrying the app name and a store address built from the package name.
 */
package app.video.listeners;

import android.content.Intent;
import android.view.View;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.SettingsActivity;

public final class ShareAppClickListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public ShareAppClickListener(SettingsActivity act) {
        this.activity = act;
    }

    @Override public final void onClick(View v) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The package name is read at run time, so the address matches the installed app's id.
        share.putExtra(Intent.EXTRA_TEXT, "Hi \nPlease check this awesome application. '" + activity.getResources().getString(R.string.app_name) + "'\nYou'll love it. \n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        share.setType("text/plain");
        activity.startActivity(Intent.createChooser(share, "Share App"));
    }
}
