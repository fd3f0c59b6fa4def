package com.jalsanex.video.maker.Camera;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import app.ui.RestartActivity;
import app.video.editor.core.camera.CameraFragment;

import b.m.b.b0;
import b.m.b.k0;

import com.jalsanex.video.maker.R;

public class CameraActivity extends RestartActivity {
    /**
     * Closes with the same downward animation as the back button.
     */
    public void onCancelFinish(View view) {
        finish();
        overridePendingTransition(R.anim.transition_down1,R.anim.transition_down);
    }

    @Override
    public void onCreate(Bundle state) {
        // full screen
        getWindow().setFlags(1024, 1024);
        super.onCreate(state);
        overridePendingTransition(R.anim.transition_up, R.anim.transition_up1);
        if (this.F() != null) {
            this.F().f();
        }
        setContentView(R.layout.activity_camera);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Adds the camera fragment only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (state == null) {
            b0 fragmentManager = A();
            k0 fragmentTransaction = new b.m.b.a_2(fragmentManager);
            fragmentTransaction.f(R.id.fragment_container, new CameraFragment(), CameraFragment.TAG);
            fragmentTransaction.c();
        }
    }

    public void onCancel(View v) {
        b0 fragmentManager = A();
        fragmentManager.A(fragmentManager.new m(null, -1, 0), false);
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.transition_down1,R.anim.transition_down);
    }
}
