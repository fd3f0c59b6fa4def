package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base activity that holds portrait orientation, counts started activities and blocks touches
 * while paused.
 */
public class RestartActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance and counts started activities across the app.
     */
    public static int foregroundCount;
    public boolean paused = false;
    public boolean touchEnabled = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event handled, so touches are dropped while paused or disabled.
        if (paused || !touchEnabled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Any configuration change restarts the whole process through ProcessPhoenix, aimed at this
     * package's MAIN/DEFAULT activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final Context context = this;
        final Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        final String packageName = context.getPackageName();
        final PackageManager pm = context.getPackageManager();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(i, 0)) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // Only activities of this package qualify; the first match is used.
            if (activityInfo.packageName.equals(packageName)) {
                i.setComponent(new ComponentName(packageName, activityInfo.name));
                Intent[] intentArray = new Intent[]{i};
                Intent intent = new Intent(this, ProcessPhoenix.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putParcelableArrayListExtra(
                        "phoenix_restart_intents", new ArrayList<Intent>(Arrays.asList(intentArray)));
                startActivity(intent);
                finish();
                // The process ends here; the ProcessPhoenix activity started above is what brings
                // the app back.
                Runtime.getRuntime().exit(0);
                super.onConfigurationChanged(newConfig);
                return;
            }
        }
        // Reached only when no activity in this package answers MAIN with the DEFAULT category.
        throw new IllegalStateException("Unable to determine default activity for "
                + packageName
                + ". Does an activity specify the DEFAULT category in its intent filter?");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onStart() {
        // The broadcast fires only on the step from zero to one started activity.
        foregroundCount++;
        if (foregroundCount == 1) {
            Intent intent = new Intent("this_app_comes_to_fore_ground");
            sendBroadcast(intent);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // The guard keeps the count from going below zero.
        if (foregroundCount > 0) foregroundCount--;
        super.onStop();
    }
}
