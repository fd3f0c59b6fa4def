/*
 * Volley success handler for the effect list. It parses the JSON string into EffectData, builds
 * the list users see, stores it on activity.app and refreshes an open effect panel.
 */
package app.video.listeners;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.feature.FeaturePanel;
import app.editor.feature.ViewProvider;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.model.Effect;
import com.jalsanex.video.maker.model.EffectData;

import java.util.ArrayList;
import java.util.List;
import com.android.volley.Response;
import com.google.gson.Gson;

public class EffectResponseListener implements Response.Listener {
    public final VideoEditActivity activity;

    public EffectResponseListener(VideoEditActivity act) {
        this.activity = act;
    }

    @Override public void onResponse(Object response) {
        String responseString = (String) response;
        try {
            // A malformed response or a null effect list throws here, and the outer catch leaves
            // the stored effects as they were.
            EffectData effectData = (EffectData) new Gson().fromJson(responseString, new EffectListType(this).getType());
            List<Effect> effectObjArray = effectData.getEffect();
            List<Effect> list = new ArrayList<>(effectObjArray);
            ArrayList<Effect> shownEffects = new ArrayList<>();
            Effect effect = new Effect();
            effect.setId(0);
            effect.setName(activity.getString(R.string.none));
            // The "none" entry with id 0 comes first, so the list is never empty.
            shownEffects.add(effect);
            try {
                for (Effect candidate : list) {
                    // Entries whose getIsProd is false are kept: for A (prod) and B (not prod) the
                    // list is [none, B]. A failure inside this loop keeps what was added so far.
                    if (!candidate.getIsProd()) {
                        shownEffects.add(candidate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.app.effects = shownEffects;
            ViewProvider viewProvider = activity.currentPanel;
            // Only a FeaturePanel that has an adapter is refreshed; otherwise just the app copy
            // changes.
            if (viewProvider instanceof FeaturePanel) {
                FeaturePanel featurePanel = (FeaturePanel) viewProvider;
                RecyclerView.Adapter adapter = featurePanel.effectAdapter;
                if (adapter != null) {
                    featurePanel.effectAdapter.effects = shownEffects;
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
