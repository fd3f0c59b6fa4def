/*
 * Gson type token for FrameData; the callback argument is never kept.
 */
package app.beat.ui;

import com.jalsanex.video.maker.model.FrameData;
import com.google.gson.reflect.TypeToken;

public class FrameDataTypeToken extends TypeToken<FrameData> {

    public FrameDataTypeToken(FrameCategoryCallback callback) {}
}
