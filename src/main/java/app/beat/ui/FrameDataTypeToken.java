package app.beat.ui;

import com.jalsanex.video.maker.model.FrameData;

/**
 * Subclassed so the FrameData type argument is kept for parsing. The callback argument is ignored.
 */
public class FrameDataTypeToken extends c.g.f.a0.a_2<FrameData> {

    public FrameDataTypeToken(FrameCategoryCallback callback) {}
}
