/*
 * Base frame with size and aspect; fillYuv throws unless overridden.
 */
package app.timeline;

public class FrameBase {

    public float aspectRatio;
    public int width;
    public int height;

    public void fillYuv(byte[][] yuv) {
        throw null;
    }
}
