/*
 * Handles the JSON reply of a Volley request for frame categories. It parses the reply with Gson
 * and puts a 'none' entry with id 0 in front of the parsed categories. It stores the list on the
 * activity's app object and refreshes the frame adapter of the open feature panel, if there is
 * one. Any exception while parsing or updating is caught and dropped.
 */
package app.video.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.model.FrameCategory;
import com.jalsanex.video.maker.model.FrameCategoryData;

import java.util.ArrayList;
import java.util.List;

import app.editor.feature.FeaturePanel;
import app.editor.feature.ViewProvider;
import com.android.volley.Response;
import com.google.gson.Gson;

public class FrameCategoryResponseListener implements Response.Listener {

    public final VideoEditActivity activity;

    public FrameCategoryResponseListener(final VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        String response = (String) o;
        try {
            // Gson needs the type token to know the target class; an empty or null body gives null
            // data, and using it below throws into the catch.
            FrameCategoryData data = (FrameCategoryData) new Gson().fromJson(response, new FrameCategoryTypeToken(this).getType());
            List<FrameCategory> frameCategoryList = data.getFrameCategories();
            List<FrameCategory> frameCategories = new ArrayList<>(frameCategoryList);

            ArrayList<FrameCategory> updatedCategories = new ArrayList<>();

            FrameCategory noFrameCategory = new FrameCategory();
            noFrameCategory.setId(0);
            noFrameCategory.setName(activity.getString(R.string.none));

            // The 'none' entry is always index 0: with three categories from the server the list
            // holds four, with none first.
            updatedCategories.add(noFrameCategory);
            updatedCategories.addAll(frameCategories);

            activity.app.frameCategories = updatedCategories;

            ViewProvider current = activity.currentPanel;
            // Only a feature panel holds a frame adapter; for any other panel only the list stored
            // on the app object changes.
            if (!(current instanceof FeaturePanel)) {
                return;
            }
            FeaturePanel panel = (FeaturePanel) current;
            RecyclerView.Adapter adapter = panel.frameAdapter;
            if (adapter != null) {
                panel.frameAdapter.categories = updatedCategories;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            // malformed responses are ignored
        }
    }
}
