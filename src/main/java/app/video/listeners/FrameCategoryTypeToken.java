package app.video.listeners;

import com.jalsanex.video.maker.model.FrameCategoryData;
import com.google.gson.reflect.TypeToken;

// Captures the generic type of FrameCategoryData for JSON parsing.
public class FrameCategoryTypeToken extends TypeToken<FrameCategoryData> {

    /**
     * The listener argument is ignored; only the captured type is read.
     */
    public FrameCategoryTypeToken(FrameCategoryResponseListener listener) {
    }
}
