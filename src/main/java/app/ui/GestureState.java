package app.ui;

public class GestureState {
    public GestureListener listener;
    /**
     * -1 means no pointer is tracked or nothing is selected.
     */
    public int pointerId = -1;
    public int selectedIndex = -1;
    public float startX;
    public float startY;
    public float rotation;
    public float scale;
    public float lastScale;

    public GestureState(GestureListener listener) {
        this.listener = listener;
    }

    public interface GestureListener {

    }
}
