/*
 * One keyframe of a sticker: the transform matrix that applies from startTime onward.
 */
package app.sticker;

import android.graphics.Matrix;

public class StickerState {
	@Deprecated
	public boolean visible;	
	/**
	 * Transform matrix
	 */
	public Matrix matrix;	

	/**
	 * Time when this state becomes active.
	 */
	public long startTime;

	@Override
	public StickerState clone() {

		StickerState clone = new StickerState();
		clone.visible = visible;
		// A new Matrix is made so edits to the clone leave the original untouched.
		clone.matrix = new Matrix(matrix);
		clone.startTime = startTime;
		
		return clone;
	}
	
    @Override
    public String toString() {
        // Prints only startTime.
        final StringBuilder sb = new StringBuilder("StickerShowState{");
        sb.append("startTime=").append(startTime);
        sb.append('}');
        return sb.toString();
    }
}
