/*
 * Gson type token for MusicCategoryData, which MusicCategoryResponseListener uses when it parses
 * the category JSON.
 */
package app.video.listeners;

import com.jalsanex.video.maker.model.MusicCategoryData;
import com.google.gson.reflect.TypeToken;

public class MusicCategoryTypeToken extends TypeToken<MusicCategoryData> {
    public MusicCategoryTypeToken(MusicCategoryResponseListener owner) {

    }

}
