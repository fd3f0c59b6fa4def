package app.video.listeners;

import com.jalsanex.video.maker.model.EffectData;

/**
 * Subclassed so its b field can be passed to the parse call; the argument is not kept.
 */
public class EffectListType extends c.g.f.a0.a_2<EffectData> {
    public EffectListType(EffectResponseListener listener) {
    }
}
