/*
 * Settings screen with share, feedback and privacy rows, a back button and a native ad, all wired
 * up in onCreate. Each row hands its click to a listener built around this activity, and the back
 * button goes through the back-press dispatcher.
 */
package com.jalsanex.video.maker.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;

import app.video.listeners.PrivacyPolicyClickListener;
import app.video.listeners.ShareAppClickListener;
import app.video.listeners.TermsClickListener;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.facebook.shimmer.ShimmerFrameLayout;

public class SettingsActivity extends AppCompatActivity {

    public ImageView backButton;
    public LinearLayout shareLayout, feedbackLayout, privacyLayout, adContainer;
    public ShimmerFrameLayout shimmerAdContainer;
    public TextView versionText;

    @Override
    public void onBackPressed() {
        // Delegating to the OnBackPressedDispatcher lets any registered back callbacks run before
        // the default finish.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);

        shimmerAdContainer = findViewById(R.id.shimmer_container_300);
        adContainer = findViewById(R.id.linear_ad);
        versionText = findViewById(R.id.tv_version);
        backButton = findViewById(R.id.imgBack);
        shareLayout = findViewById(R.id.linearLayoutShare);
        feedbackLayout = findViewById(R.id.linearLayoutFeedback);
        privacyLayout = findViewById(R.id.linearLayoutPrivacy);
        LinearLayout appsLayout = findViewById(R.id.linearLayoutApps);
        // The version label is set to fixed text rather than read from the package.
        versionText.setText("1.0");

        // The native ad is requested on every creation; this class makes no subscription check.
        AdManager.loadNativeAd(this, adContainer, shimmerAdContainer, SetAdData.NATIVE_ID_1, SetAdData.NATIVE_ID_2, SetAdData.NATIVE_ID_3, SetAdData.SHOW_NATIVE_SETTING_ACTIVITY, R.layout.admob_layout_300dp_new, null);
        shareLayout.setOnClickListener(new ShareAppClickListener(this));
        // The feedback row is wired to TermsClickListener.
        feedbackLayout.setOnClickListener(new TermsClickListener(this));
        privacyLayout.setOnClickListener(new PrivacyPolicyClickListener(this));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button follows the same dispatcher path as the system back key.
                onBackPressed();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
