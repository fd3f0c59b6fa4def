/*
 * Holds an immutable pair of float coordinates set at construction.
 */
package app.rhythm.geometry;

public class Vector2 {
    public final float x;
    public final float y;

    public Vector2(float x, float y, float z) {
        this.x = x;
        this.y = y;
    }
}
