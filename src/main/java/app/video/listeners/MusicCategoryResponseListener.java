/*
 * Handles the music category response from a Volley request. It parses the JSON with Gson into
 * MusicCategoryData and puts two local entries in front of the server categories. It then stores
 * the list on the application object and, if the music feature panel is open, refreshes that
 * panel's adapter.
 */
package app.video.listeners;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.feature.FeaturePanel;

import com.android.volley.Response;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.model.MusicCategory;
import com.jalsanex.video.maker.model.MusicCategoryData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MusicCategoryResponseListener implements Response.Listener {
    public final VideoEditActivity activity;

    public MusicCategoryResponseListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        String jsonResponse = (String) response;
        try {
            // MusicCategoryTypeToken supplies the target type for parsing. Malformed JSON, or a
            // null category list at the copy below, throws into the empty catch and leaves the
            // earlier list in place.
            List<MusicCategory> categoryList = ((MusicCategoryData) new Gson().fromJson(jsonResponse,
                    new MusicCategoryTypeToken(MusicCategoryResponseListener.this).getType())).getMusicCategories();
            List<MusicCategory> serverCategories = new ArrayList<>(categoryList);
            List<MusicCategory> sectionCategories = new ArrayList<>();
            // The local entries come first, with id 0 for none and id -1 for the user's own music.
            // Three server categories therefore give a list of five, with the server entries at
            // indices 2 to 4.
            MusicCategory noneCategory = new MusicCategory();
            noneCategory.setId(0);
            noneCategory.setName(activity.getString(R.string.none));
            sectionCategories.add(noneCategory);

            MusicCategory myMusicCategory = new MusicCategory();
            myMusicCategory.setId(-1);
            myMusicCategory.setName(activity.getString(R.string.my_music));
            sectionCategories.add(myMusicCategory);
            sectionCategories.addAll(serverCategories);
            activity.app.musicCategories = new ArrayList<>(sectionCategories);
            if (activity.currentPanel instanceof FeaturePanel) {
                FeaturePanel musicOptionsPanel = (FeaturePanel) activity.currentPanel;
                RecyclerView.Adapter mAdapter = musicOptionsPanel.musicAdapter;
                if (mAdapter != null) {
                    // The adapter is given the same list instance that app.musicCategories holds.
                    musicOptionsPanel.musicAdapter.categories = activity.app.musicCategories;
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }
}
