/*
 * Holds the state shared by overlays drawn over a sticker: the control mode, starting as IMAGE,
 * plus the editor and context; subclasses build geometry in transformOverlay and paint in
 * drawOverlay.
 */
package app.crop.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import app.sticker.Sticker;

public abstract class OverlayBase {
    public Sticker.StickerControl mode;
    public Sticker editor;
    public Context context;

    public OverlayBase(Context ctx, Sticker stickerEditor) {
        mode = Sticker.StickerControl.IMAGE;
        context = ctx;
        editor = stickerEditor;
    }

    public abstract void drawOverlay(Canvas canvas);

    public abstract void transformOverlay(Canvas canvas, Matrix matrix, float width, float height);
}
