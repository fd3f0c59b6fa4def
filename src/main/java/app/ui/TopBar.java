package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsanex.video.maker.R;

public class TopBar {
    public TextView titleText, backButtonText, nextButtonText;
    public ImageView backButtonImage, nextButtonImage;
    public FrameLayout backButton, nextButton, resetButton;
    public ViewGroup root;
    public LinearLayout saveLayout;

    /**
     * Only the reset button is optional; the other views must exist in parent.
     */
    public TopBar(ViewGroup parent) {
        root = parent;
        titleText = (TextView)parent.findViewById(R.id.top_bar_title_text);
        backButton = (FrameLayout)parent.findViewById(R.id.top_bar_back_button);
        resetButton = (FrameLayout) parent.findViewById(R.id.top_bar_reset_button);
        backButtonText = (TextView)parent.findViewById(R.id.back_button_text);
        backButtonImage = (ImageView)parent.findViewById(R.id.back_button_image);
        nextButton = (FrameLayout)parent.findViewById(R.id.top_bar_next_button);
        nextButtonText = (TextView)parent.findViewById(R.id.next_button_text);
        nextButtonImage = (ImageView)parent.findViewById(R.id.next_button_image);
        saveLayout = (LinearLayout) parent.findViewById(R.id.ll_save);

        backButton.setOnTouchListener(new ConsumeTouchListener());
        nextButton.setOnTouchListener(new ConsumeTouchListener());
        if (resetButton != null) {
            resetButton.setOnTouchListener(new ConsumeTouchListener());
        }

        // Starting state: back shows its icon and next shows its text.
        backButtonImage.setVisibility(View.VISIBLE);
        backButtonText.setVisibility(View.GONE);
        nextButtonImage.setVisibility(View.GONE);
        nextButtonText.setVisibility(View.VISIBLE);
    }

    public void setBarColor(int color) {
        root.setBackgroundColor(color);
        // The status bar color is set only when the context is an Activity itself;
        // setStatusBarColor requires API level 21.
        if (root.getContext() instanceof Activity) {
            ((Activity) root.getContext()).getWindow().setStatusBarColor(color);
        }

    }
}
