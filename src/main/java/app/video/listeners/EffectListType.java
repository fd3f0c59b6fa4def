/*
 * Gson type token for EffectData; its listener argument is not kept.
 */
package app.video.listeners;

import com.jalsanex.video.maker.model.EffectData;
import com.google.gson.reflect.TypeToken;

public class EffectListType extends TypeToken<EffectData> {
    public EffectListType(EffectResponseListener listener) {
    }
}
