/*
 * Holds one drawn piece of sticker text, which TextSticker.wrapText creates per character, with
 * its position, size, colors, shadow settings and the entry and exit animators its layout fills.
 * It carries two anti-aliased paints: a fill paint and a bold stroked outline paint whose stroke
 * width is shadowPad. applyShadow turns the shadow fields into a shadow layer on one of the two
 * paints and clears it on the other. It therefore has to run again after any shadow field or
 * outlined changes.
 */
package app.sticker.text;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.text.layout.TextRenderer;
import app.ui.dialog.DialogManager;

import com.jalsanex.video.maker.ThisApplication;

import java.util.ArrayList;
import java.util.List;

public class TextLine {
    public int alpha;
    public List<ValueAnimator> inAnimators;
    public List<ValueAnimator> outAnimators;
    public int fillColor;
    public AnimatedTextLayout owner;
    public int outlineColor = -1;
    public float shadowRadius;
    public float textSize;
    public float x;
    public float y;
    public CharSequence text;
    public boolean reverse = false;
    public TextRenderer.Anchor shadowType = TextRenderer.Anchor.NONE;
    public int shadowColor = -1;

    public int shadowDx;
    public int shadowDy;
    /**
     * 2 dp in pixels; it sets the outline stroke width, and drawFrame also derives the outline's
     * draw offset from it.
     */
    public final int shadowPad;

    public boolean outlined = false;
    public Typeface typeface;

    public Paint outlinePaint;
    public Paint fillPaint;

    public TextLine(CharSequence text, AnimatedTextLayout animatedTextLayout) {
        this.text = text;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        inAnimators = new ArrayList<>();
        outAnimators = new ArrayList<>();
        owner = animatedTextLayout;
        shadowRadius = DialogManager.dpToPx(ThisApplication.getInstance(), 2);
        shadowDx = DialogManager.dpToPx(ThisApplication.getInstance(), 1.5f);
        shadowDy = DialogManager.dpToPx(ThisApplication.getInstance(), 1.5f);
        shadowPad = DialogManager.dpToPx(ThisApplication.getInstance(), 2);

        outlinePaint = new Paint();
        outlinePaint.setFakeBoldText(true);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Opaque black is only the starting color; drawFrame overwrites it with outlineColor every
        // frame.
        outlinePaint.setColor(0xff000000);
        outlinePaint.setStrokeWidth(shadowPad);

    }


    public void applyShadow(TextRenderer.Anchor shadowType) {
        this.shadowType = shadowType;
        TextRenderer.Anchor mode = shadowType != null ? shadowType : TextRenderer.Anchor.NONE;
        // The paint not chosen has its shadow cleared, so toggling outlined never leaves a shadow
        // on both paints.
        Paint target = outlined ? outlinePaint : fillPaint;
        if (outlined)
            fillPaint.setShadowLayer(0, 0, 0, 0);
        else
            this.outlinePaint.setShadowLayer(0, 0, 0, 0);
        // Cases follow the declaration order of the anchor constants
        switch (mode.ordinal()) {
            // Android's y axis points down, so -shadowDy places the shadow above the text: case 2
            // is up, 4 right, 6 down, 8 left, and 3, 5, 7 and 9 are the up-right, down-right,
            // down-left and up-left diagonals, while case 1 is a centered glow. Example: with
            // shadowDx and shadowDy of 4 px, case 5 offsets the shadow by (4, 4).
            case 0:
                target.setShadowLayer(0, 0, 0, 0);
                return;
            case 1:
                target.setShadowLayer(shadowRadius, 0, 0, shadowColor);
                return;
            case 2:
                target.setShadowLayer(shadowRadius, 0, -shadowDy, shadowColor);
                return;
            case 4:
                target.setShadowLayer(shadowRadius, shadowDx, 0, shadowColor);
                return;
            case 6:
                target.setShadowLayer(shadowRadius, 0, shadowDy, shadowColor);
                return;
            case 8:
                target.setShadowLayer(shadowRadius, -shadowDx, 0, shadowColor);
                return;
            case 3:
                target.setShadowLayer(shadowRadius, shadowDx, -shadowDy, shadowColor);
                return;
            case 5:
                target.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                return;
            case 9:
                target.setShadowLayer(shadowRadius, -shadowDx, -shadowDy, shadowColor);
                return;
            case 7:
                target.setShadowLayer(shadowRadius, -shadowDx, shadowDy, shadowColor);
                return;
            default:
                return;
        }
    }

}
