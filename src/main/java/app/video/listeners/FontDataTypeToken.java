package app.video.listeners;

import com.jalsanex.video.maker.model.FontData;

// Type token for parsing FontData JSON
public class FontDataTypeToken extends c.g.f.a0.a_2<FontData> {
    /**
     * The listener argument is not kept.
     */
    public FontDataTypeToken(FontDataResponseListener responseListener) {
    }
}
