/*
 * Removes the given panel's view from the edit screen's feature container. It then sets the
 * current panel's view alpha to 0 and back to 1, leaving it fully opaque.
 */
package app.video.listeners;

import app.editor.feature.ViewProvider;

import com.jalsanex.video.maker.activity.VideoEditActivity;

public class ViewRefreshTask implements Runnable {
    public final VideoEditActivity activity;
    public final ViewProvider view;

    public ViewRefreshTask(VideoEditActivity act, ViewProvider viewProvider) {
        this.activity = act;
        this.view = viewProvider;
    }

    @Override public void run() {
        activity.featureContainer.removeView(view.getView());
        activity.currentPanel.getView().setAlpha(0.0f);
        activity.currentPanel.getView().setAlpha(1.0f);
    }
}
