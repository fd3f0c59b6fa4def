/*
 * Volley success handler that parses the transition list JSON with Gson, stores the videos on the
 * application and rebuilds its feature groups. It then refreshes the open FeaturePanel's animation
 * adapter, if there is one, with the group for that panel's feature type.
 */
package app.video.listeners;

import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.model.TransitionVideo;
import com.jalsanex.video.maker.model.TransitionVideoData;

import java.util.ArrayList;

import app.editor.feature.FeaturePanel;
import com.android.volley.Response;
import com.google.gson.Gson;

public class TransitionResponseListener implements Response.Listener {
    public final VideoEditActivity activity;

    public TransitionResponseListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        String post = (String) response;
        TransitionVideoData resultResponse = (TransitionVideoData) new Gson().fromJson(post
                , new TransitionListType(this).getType());
        // The list is copied item by item into a new list; if copying throws, the items added so
        // far are kept.
        ArrayList<TransitionVideo> testData = new ArrayList(resultResponse.getTransitionVideo());
        ArrayList<TransitionVideo> data = new ArrayList();
        try {
            for (TransitionVideo item : testData) {
                data.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.app.transitionVideos = data;
        activity.app.initFeatureGroups();

        if (activity.currentPanel instanceof FeaturePanel) {
            FeaturePanel panel = (FeaturePanel) activity.currentPanel;
            if (panel.animationAdapter != null) {
                // The adapter's catalog is swapped, and notifyDataSetChanged makes the list redraw
                // with it.
                panel.animationAdapter.catalog = activity.app.getFeatureGroup(panel.featureType);
                panel.animationAdapter.notifyDataSetChanged();
            }
        }
    }
}
