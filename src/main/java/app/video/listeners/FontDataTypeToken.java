package app.video.listeners;

import com.jalsanex.video.maker.model.FontData;
import com.google.gson.reflect.TypeToken;

// Type token for parsing FontData JSON
public class FontDataTypeToken extends TypeToken<FontData> {
    /**
     * The listener argument is not kept.
     */
    public FontDataTypeToken(FontDataResponseListener responseListener) {
    }
}
