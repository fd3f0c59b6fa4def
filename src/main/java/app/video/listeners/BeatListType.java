package app.video.listeners;

import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.model.BeatData;

/**
 * Subclassed for BeatData; the constructor argument is not kept.
 */
public class BeatListType extends c.g.f.a0.a_2<BeatData> {
    public BeatListType(MusicBeatActivity.BeatResponseListener listener) {
    }
}
