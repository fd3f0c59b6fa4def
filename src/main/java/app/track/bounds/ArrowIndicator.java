package app.track.bounds;

/**
 * The playhead's marker on the video strip; offset is the strip's top, set at each layout.
 */
public class ArrowIndicator {

    public float offset;

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
