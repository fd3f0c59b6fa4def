/*
 * Holds a bitmap and an index; the transition type is ignored.
 */
package app.timeline;

import android.graphics.Bitmap;

import app.rhythm.transition.TransitionType;

public class Thumbnail {
    public Bitmap bitmap;
    public int index;
    public Thumbnail(TransitionType type) {
    }
}
