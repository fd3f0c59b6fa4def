/*
 * Holds a bounds rectangle and the listeners that TextRenderer.layout calls through onUpdate at
 * the end of each pass, after which layout zeroes the rectangle.
 */
package app.text.layout;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TextBounds {

    public List<Listener> listeners;
    public Rect bounds;

    public TextBounds(TextRenderer renderer) {
        bounds = new Rect();

        listeners = new ArrayList<Listener>();
        new Paint();
    }

    public abstract static class Listener {
        public abstract void onUpdate();
    }

}
