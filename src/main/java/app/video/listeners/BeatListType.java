package app.video.listeners;

import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.model.BeatData;
import com.google.gson.reflect.TypeToken;

/**
 * Subclassed for BeatData; the constructor argument is not kept.
 */
public class BeatListType extends TypeToken<BeatData> {
    public BeatListType(MusicBeatActivity.BeatResponseListener listener) {
    }
}
