package app.video.listeners;

import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.model.MusicCategoryData;
import com.google.gson.reflect.TypeToken;

/**
 * Subclassed for MusicCategoryData; the constructor argument is not kept.
 */
public class MusicCategoryListType extends TypeToken<MusicCategoryData> {
    public MusicCategoryListType(MusicBeatActivity.CategoryResponseListener listener) {
    }
}
