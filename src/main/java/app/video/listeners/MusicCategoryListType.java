/*
 * Gson type token for MusicCategoryData; the listener passed to the constructor is not used.
 */
package app.video.listeners;

import com.android.volley.Response;
import com.jalsanex.video.maker.model.MusicCategoryData;
import com.google.gson.reflect.TypeToken;

public class MusicCategoryListType extends TypeToken<MusicCategoryData> {
    public MusicCategoryListType(Response.Listener listener) {
    }
}
