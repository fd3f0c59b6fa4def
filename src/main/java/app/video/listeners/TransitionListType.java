/*
 * Gson type token for TransitionVideoData; the listener passed to the constructor is ignored.
 */
package app.video.listeners;

import com.jalsanex.video.maker.model.TransitionVideoData;
import com.google.gson.reflect.TypeToken;

public class TransitionListType extends TypeToken<TransitionVideoData> {
    public TransitionListType(TransitionResponseListener transitionResponseListener) {
    }
}
