package app.video.listeners;

import com.jalsanex.video.maker.model.TransitionVideoData;

/**
 * Exists only to fix TransitionVideoData as the type argument; the listener is ignored.
 */
public class TransitionListType extends c.g.f.a0.a_2<TransitionVideoData> {
    public TransitionListType(TransitionResponseListener transitionResponseListener) {
    }
}
