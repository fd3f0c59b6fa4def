package app.ui;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    public abstract void onSingleClick(View v);
    public abstract void onDoubleClick(View v);

    public long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // A click within 300 ms of the previous one counts as double. Every click updates the
        // time, so a triple tap gives single, double, double.
        if (clickTime - lastClickTime < 300)
            onDoubleClick(v);
        else
            onSingleClick(v);
        lastClickTime = clickTime;
    }
}
