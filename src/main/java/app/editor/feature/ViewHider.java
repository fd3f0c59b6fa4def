/*
 * A Runnable that hides the given view by setting it to GONE when run.
 */
package app.editor.feature;

import android.view.View;

public class ViewHider implements Runnable {
    public final View view;

    public ViewHider(View v) {
        this.view = v;
    }

    @Override
    public void run() {
        this.view.setVisibility(View.GONE);
    }
}
