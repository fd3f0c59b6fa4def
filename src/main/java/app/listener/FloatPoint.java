/*
 * Mutable pair of float coordinates, x and y, held in public fields.
 */
package app.listener;

public class FloatPoint {

    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
