package app.video.listeners;

import com.jalsanex.video.maker.model.FrameCategoryData;

// Captures the generic type of FrameCategoryData for JSON parsing.
public class FrameCategoryTypeToken extends c.g.f.a0.a_2<FrameCategoryData> {

    /**
     * The listener argument is ignored; only the captured type is read.
     */
    public FrameCategoryTypeToken(FrameCategoryResponseListener listener) {
    }
}
