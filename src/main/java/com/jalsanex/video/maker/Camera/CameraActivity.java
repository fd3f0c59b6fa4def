/*
 * Hosts the camera screen: it forces full-screen portrait with no action bar, places a
 * CameraFragment in the fragment container on first creation, slides in on entry, and slides back
 * out when closed by back or cancel.
 */
package com.jalsanex.video.maker.Camera;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.ui.RestartActivity;
import app.video.editor.core.camera.CameraFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalsanex.video.maker.R;

public class CameraActivity extends RestartActivity {
    public void onCancelFinish(View view) {
        finish();
        overridePendingTransition(R.anim.transition_down1,R.anim.transition_down);
    }

    @Override
    public void onCreate(Bundle state) {
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(state);
        overridePendingTransition(R.anim.transition_up, R.anim.transition_up1);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_camera);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only on a fresh start; after recreation the FragmentManager restores the fragment it
        // already had, so adding another would stack a second camera fragment.
        if (state == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, new CameraFragment(), CameraFragment.TAG);
            fragmentTransaction.commit();
        }
    }

    public void onCancel(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops the top back-stack entry instead of closing the activity.
        fragmentManager.popBackStack();
    }
    @Override
    public void onBackPressed() {
        // Finishes directly with the slide-down pair, the reverse of the slide-up pair used in
        // onCreate.
        finish();
        overridePendingTransition(R.anim.transition_down1,R.anim.transition_down);
    }
}
