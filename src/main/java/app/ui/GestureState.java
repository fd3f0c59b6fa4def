package app.ui;

public class GestureState {
    public OnRotationListener rotationListener;
    /**
     * -1 means no pointer is tracked.
     */
    public int firstPointerId = -1;
    public int secondPointerId = -1;
    public float firstStartX;
    public float firstStartY;
    public float angle;
    public float secondStartX;
    public float secondStartY;

    public GestureState(OnRotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    public interface OnRotationListener {

    }
}
