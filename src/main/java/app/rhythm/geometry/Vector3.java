/*
 * Holds an immutable triple of float coordinates set at construction.
 */
package app.rhythm.geometry;

public class Vector3 {
    public final float x;
    public final float y;
    public final float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
