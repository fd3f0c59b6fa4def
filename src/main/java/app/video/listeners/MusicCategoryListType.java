package app.video.listeners;

import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.model.MusicCategoryData;

/**
 * Subclassed for MusicCategoryData; the constructor argument is not kept.
 */
public class MusicCategoryListType extends c.g.f.a0.a_2<MusicCategoryData> {
    public MusicCategoryListType(MusicBeatActivity.CategoryResponseListener listener) {
    }
}
