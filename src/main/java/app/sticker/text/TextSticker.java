/*
 * Draws keyframed text. wrapText wraps the text to the sticker width, lays it out with
 * TextRenderer and turns the result into per-character TextLine items in an AnimatedTextLayout,
 * and draw paints those items each frame inside the sticker's transform. Style setters store a
 * sticker-level value and push it into the existing lines, while wrapText copies the stored values
 * into the lines it creates. setOffset and setTrimEnd pass the visible time window into the layout
 * fields that time entry and exit animation. textRenderer and layout must be set before any text,
 * size or style change, since those paths use them unchecked.
 */
package app.sticker.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import app.sticker.KeyframedSticker;
import app.crop.overlay.OverlayBase;
import app.crop.overlay.ResizableCropOverlay;
import app.text.layout.TextRenderer;
import app.text.unicode.UnicodeTextUtils;
import app.ui.dialog.DialogManager;

import app.transition.Easing;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class TextSticker extends KeyframedSticker {
    public TextRenderer.Alignment alignment = TextRenderer.Alignment.CENTER;
    public int alpha = 255;
    public int backgroundColor = 0;
    /**
     * Pixels by which the background rectangle extends past width and height on every side; 8 dp
     * by default.
     */
    public float backgroundPadding;
    public Paint backgroundPaint;
    /**
     * Set from the overlay's handle offset, truncated to int, in createOverlay; draw widens the
     * animation clip by it on all sides.
     */
    public int clipPadding;
    public int cornerRadius = 0;
    /**
     * When set, updateSize makes height exactly the text height, shrinking it if needed; otherwise
     * height only grows.
     */
    public boolean fixedHeight = false;
    public int height = -1;
    public int horizontalGravity = Gravity.CENTER_HORIZONTAL;
    public AnimatedTextLayout layout;
    public int letterSpacing = 0;
    public int lineSpacing = 0;
    public int outlineColor = -1;
    public CharSequence text;
    /**
     * Visible bounds of the laid-out text as TextRenderer reports them; sizing and the gravity
     * offsets are computed from it.
     */
    public Rect textBounds;
    /**
     * -1 marks an unset size; clone substitutes 23 sp in that case.
     */
    public float textSize = -1;
    public boolean wrapEnabled = false;
    public int verticalGravity = Gravity.CENTER_VERTICAL;
    public int width = -1;
    public Typeface typeface;
    public TextRenderer textRenderer;
    public float shadowRadius = DialogManager.dpToPx(ThisApplication.getInstance(), 2);

    public TextSticker(Context context) {
        super(context);

        backgroundPadding = DialogManager.dpToPx(context, 8);
        textBounds = new Rect();
        // 드로잉 초기화
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
    }

    public void setText(CharSequence newText) {
        // The stored text is trimmed while the renderer first gets the untrimmed text; wrapText
        // then replaces the renderer text with a wrapped copy of the trimmed one. A null argument
        // stores the string "null" and skips layout.
        this.text = String.valueOf(newText).trim();

        if (newText != null) {
            // 텍스트 설정
            textRenderer.text = newText.toString();
            textRenderer.layout();
            // 텍스트 줄 바꿈
            wrapText();
        }
    }

    @Override
    public TextSticker clone() {
        // Source values below are read from this sticker's renderer, which must exist; the copy's
        // own renderer is built further down from the copied fields.
        TextSticker copy = new TextSticker(context);

        copy.offsetY = offsetY;

        copy.offsetX = offsetX;

        copy.borderMode = borderMode;

        copy.tag = Easing.newBuilder("").append(tag).toString();

        copy.width = this.width;

        copy.height = this.height;

        copy.verticalGravity = this.verticalGravity;
        // Each gravity change recomputes offsetX2 and offsetY2 from the copied width, height and
        // textBounds.
        copy.updateOffsets();

        copy.horizontalGravity = this.horizontalGravity;
        copy.updateOffsets();

        copy.lineSpacing = textRenderer == null ? 1 : textRenderer.lineGap;
        if (copy.textRenderer != null) {
            copy.textRenderer.lineGap = copy.lineSpacing;
            copy.textRenderer.layout();
        }

        copy.letterSpacing = Math.max(0, textRenderer.letterSpacing);
        if (copy.textRenderer != null) {
            copy.textRenderer.letterSpacing = copy.letterSpacing;
            copy.textRenderer.layout();
        }

        copy.textSize = textRenderer.paint.getTextSize();
        if (copy.textRenderer != null) {
            copy.textRenderer.paint.setTextSize(copy.textSize);
            copy.textRenderer.strokePaint.setTextSize(copy.textSize);
            copy.textRenderer.layout();
        }
        copy.setAlignment(this.alignment);
        copy.setTextTypeface(this.typeface);

        String newText = "" + this.text;
        Class<?> newLayoutClass = layout.getClass();
        copy.text = String.valueOf(newText).trim();
        if (newText != null) {
            // The renderer is rebuilt with the copied size, alignment, spacing and typeface,
            // laying out again after each change just as the setters do.
            copy.textRenderer = new TextRenderer(copy.context, newText);
            if (copy.textSize == -1) {
                copy.textSize = DialogManager.spToPx(copy.context, 23);
            }

            copy.textRenderer.setTextSize(copy.textSize);
            copy.textRenderer.alignment = copy.alignment;
            copy.textRenderer.layout();
            copy.textRenderer.letterSpacing = copy.letterSpacing;
            copy.textRenderer.layout();
            copy.textRenderer.lineGap = copy.lineSpacing;
            copy.textRenderer.layout();
            Typeface typeface = copy.typeface;
            copy.textRenderer.typeface = typeface;
            copy.textRenderer.paint.setTypeface(typeface);
            copy.textRenderer.strokePaint.setTypeface(copy.textRenderer.typeface);
            copy.textRenderer.layout();
            if (newLayoutClass != null) {
                try {
                    // The copy gets a fresh layout of the same class through its no-argument
                    // constructor, so items and animators are not shared with this sticker; if
                    // that fails, the exception is only printed.
                    copy.layout = (AnimatedTextLayout) newLayoutClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                copy.layout = new PlainTextLayout();
            }
            copy.textBounds = copy.textRenderer.getVisibleBounds();
            // setSize runs wrapText, which builds the copy's TextLines; it has to come before the
            // style setters below so their values reach those lines.
            copy.setSize(copy.width, copy.height);
        }

        // These also hand the time window to the new layout, and setTrimEnd prepares its
        // animators.
        copy.setOffset(this.startTime);
        copy.setTrimEnd(this.endTime);
        copy.setShadowMode(shadowType);
        copy.setTextColor(textColor);
        copy.setTextAlpha(textAlpha);
        copy.setShadowColor(shadowColor);
        copy.setOutlineColor(outlineColor);
        copy.setShadowRadius(shadowRadius);
        copy.setOutlined(outlined);
        copy.backgroundColor = backgroundColor;
        copy.alpha = alpha;
        copy.cornerRadius = cornerRadius;

        copy.wrapEnabled = wrapEnabled;
        this.copyTo(copy);
        return copy;
    }

    public float offsetX2;
    public float offsetY2;


    public final void updateOffsets() {
        // Gravity.apply places a textBounds-sized box inside the width-by-height box: width 300,
        // text width 200 and CENTER_HORIZONTAL give left 50; height 100, text height 40 and
        // CENTER_VERTICAL give top 30.
        Rect bounds = new Rect(0, 0, width, height);
        Rect out = new Rect();
        Gravity.apply(horizontalGravity | verticalGravity, textBounds.width(),
                textBounds.height(), bounds, out);
        offsetX2 = out.left;
        offsetY2 = out.top;
    }

    public final void updateSize() {
        // Width only grows here: width 100 with text 150 wide becomes 150, while width 400 stays
        // 400.
        if (width < textBounds.width()) {
            width = textBounds.width();
        }
        if (fixedHeight) {
            height = textBounds.height();
        } else if (height < textBounds.height()) {
            height = textBounds.height();
        }
        updateOffsets();
    }

    /**
     * Setters like this one change only the lines that exist now; lines from a later wrapText take
     * the stored sticker field instead.
     */
    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
        for (int i = 0, s = layout.getItemCount(); i < s; ++i) {
            final TextLine item = layout.getItem(i);
            item.outlineColor = outlineColor;
        }
    }

    public void setShadowMode(TextRenderer.Anchor shadowMode) {
        shadowType = shadowMode;
        for (int i = 0, s = layout.getItemCount(); i < s; ++i) {
            layout.getItem(i).applyShadow(shadowMode);
        }
    }

    public void setShadowRadius(float v) {
        // Radius and color are baked into the paint's shadow layer by applyShadow, so each line is
        // reapplied with its own current mode for the change to show.
        this.shadowRadius = v;
        for (int i = 0, s = layout.getItemCount(); i < s; ++i) {
            final TextLine item = layout.getItem(i);
            item.shadowRadius = v;
            item.applyShadow(item.shadowType);
        }
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        for (int i = 0, s = layout.getItemCount(); i < s; ++i) {
            final TextLine item = layout.getItem(i);
            item.shadowColor = shadowColor;
            item.applyShadow(item.shadowType);
        }
    }

    public void setFlipped(boolean isFlipped) {
        // Only stored in the layout; drawFrame copies it into every line on the next frame.
        if (layout != null)
            layout.reverse = isFlipped;
    }

    public void setEditable(boolean editable) {
        // Only a ResizableCropOverlay has a resize switch; any other overlay is left as it is.
        if (overlay instanceof ResizableCropOverlay) {
            ((ResizableCropOverlay) overlay).resizeEnabled = editable;
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // wrapText rewraps to the new width and may enlarge width and height again through
        // updateSize.
        wrapText();
    }

    public void setAlignment(TextRenderer.Alignment al) {
        alignment = al;
        if (textRenderer != null) {
            textRenderer.alignment = al;
            // Relayout only; the TextLines keep the positions from the last wrapText.
            textRenderer.layout();
        }
    }

    public int textAlpha = 255;
    public int textColor = Color.WHITE;
    public TextRenderer.Anchor shadowType = TextRenderer.Anchor.NONE;
    public int shadowColor = Color.WHITE;

    public void setTextAlpha(int alpha) {
        this.textAlpha = alpha;
        // No reapplication is needed, because drawFrame copies alpha and fillColor into the fill
        // paint every frame.
        for (int i = 0, s = layout.getItemCount(); i < s; ++i) {
            final TextLine item = layout.getItem(i);
            item.alpha = alpha;
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0, s = layout.getItemCount(); i < s; ++i) {
            final TextLine item = layout.getItem(i);
            item.fillColor = textColor;
        }
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        // Without a renderer the typeface is only stored; otherwise the renderer and line paints
        // change and shadows are reapplied, but the text is not rewrapped.
        if (textRenderer != null) {
            textRenderer.typeface = typeface;
            textRenderer.paint.setTypeface(textRenderer.typeface);
            textRenderer.strokePaint.setTypeface(textRenderer.typeface);
            textRenderer.layout();
            for (int i = 0, s = layout.getItemCount(); i < s; ++i) {
                final TextLine item = layout.getItem(i);
                item.typeface = typeface;
                item.fillPaint.setTypeface(item.typeface);
                item.outlinePaint.setTypeface(item.typeface);
                item.applyShadow(item.shadowType);
            }
        }
    }

    public boolean outlined = false;

    public final void wrapText() {
        // Explicit line breaks are kept: each line from splitLines is wrapped on its own and
        // rejoined with "\n".
        String[] brLines = TextRenderer.splitLines(Easing.newBuilder("").append((Object) text).toString());

        Paint paint = textRenderer.paint;
        String input = Easing.newBuilder("").append((Object) text).toString();
        String firstChar;
        int codePoint;
        // Text starting with a CJK ideograph is broken per character, other text per word
        boolean cjkLike = input.length() > 0 && !(firstChar = input.substring(0, 1)).equals("")
                && (codePoint = Integer.parseInt(UnicodeTextUtils.toHex(firstChar), 16)) >= 19968 && codePoint <= 40869;
        // Tokens are single characters in the CJK case and whitespace-separated words otherwise;
        // they serve only to find the widest piece that must not be split.
        CharSequence[] tokens = cjkLike ? TextRenderer.splitChars(Easing.newBuilder("").append((Object) text).toString()) : String.valueOf(text).split("\\s+");
        float maxW = width;
        int wordCount = tokens.length;
        float widestLine = 0;
        for (int i = 0; i < wordCount; i++) {
            String word = tokens[i] + " ";
            // Each token is measured with a trailing space, letter spacing per character and 1 px
            // of slack.
            float wordWidth = paint.measureText(word) + (word.length() * textRenderer.letterSpacing + 1);
            widestLine = wordWidth > widestLine ? wordWidth : widestLine;
        }
        // The wrap width grows to fit the widest token: width 100 with a widest token of 130 gives
        // maxW 131.
        if (maxW < widestLine) {
            maxW = Math.round(1 + widestLine);
        }
        StringBuilder wrap = new StringBuilder();
        for (int lineIndex = 0; lineIndex < brLines.length; lineIndex++) {
            String span = brLines[lineIndex];
            if (paint.measureText(span) + (span.length() * textRenderer.letterSpacing) <= maxW) {
                wrap.append(span);
                if (lineIndex != brLines.length - 1) {
                    wrap.append("\n");
                }
            } else {
                CharSequence[] words = cjkLike ? TextRenderer.splitChars(span) : span.split("\\s+");
                boolean lineBreak = false;
                float line = 0;
                for (int wordIndex = 0; wordIndex < words.length; wordIndex++) {
                    String word = String.valueOf(words[wordIndex]);
                    // Words get a trailing space back because split dropped the whitespace; CJK
                    // characters are joined without one.
                    if (!cjkLike)
                        word = Easing.concat(word, " ");
                    line = (paint.measureText(word) + (textRenderer.letterSpacing * word.length())) + line;
                    if (line <= maxW) {
                        wrap.append(word);
                        lineBreak = false;
                    } else if (lineBreak) {
                        break;
                    } else {
                        // On overflow the previous word's trailing space is removed, a newline
                        // starts a new line, and wordIndex-- retries the same word there with line
                        // reset to 0.
                        if (!cjkLike && wrap.length() > 0) {
                            wrap.deleteCharAt(wrap.length() - 1);
                        }
                        wrap.append("\n");
                        wordIndex--;
                        lineBreak = true;
                        line = 0;
                    }
                }
                if (lineIndex != brLines.length - 1) {
                    wrap.append("\n");
                }
            }
        }
        textRenderer.text = wrap.toString();
        textRenderer.layout();

        // Both rect arrays are read after layout and indexed in step with lineChars, the
        // characters of all wrapped lines flattened in order; the loop below stops at the shorter
        // of lineRects and lineChars.
        Rect[] lineRects = textRenderer.lineRects;
        Rect[] glyphRects = textRenderer.glyphBounds;
        ArrayList<CharSequence> lineChars = new ArrayList<>();
        for (String line : TextRenderer.splitLines(wrap.toString())) {
            lineChars.addAll(Arrays.asList(TextRenderer.splitChars(line)));
        }
        textBounds = textRenderer.getVisibleBounds();
        updateSize();
        layout.items.clear();
        for (int charIndex = 0; charIndex < lineRects.length; ++charIndex) {
            if (charIndex >= lineChars.size()) {
                break;
            }
            TextLine textline = new TextLine(lineChars.get(charIndex), layout);
            // Example: a line rect left of 40 and a glyph rect left of 2 put the draw origin at x
            // 38.
            textline.x = (lineRects[charIndex].left - glyphRects[charIndex].left);
            textline.y = (lineRects[charIndex].top - glyphRects[charIndex].top);

            textline.alpha = textAlpha;
            textline.textSize = textRenderer.paint.getTextSize();

            if (textline.fillPaint != null)
                textline.fillPaint.setTextSize(textline.textSize);

            textline.shadowColor = this.shadowColor;
            textline.applyShadow(textline.shadowType);

            textline.fillColor = this.textColor;
            textline.shadowRadius = shadowRadius;
            textline.applyShadow(textline.shadowType);

            textline.outlined = outlined;
            textline.applyShadow(textline.shadowType);

            textline.outlineColor = outlineColor;

            textline.typeface = textRenderer.typeface;
            textline.fillPaint.setTypeface(textline.typeface);
            textline.outlinePaint.setTypeface(textline.typeface);
            textline.applyShadow(textline.shadowType);
            // The earlier calls use the line's default mode; this last one applies the sticker's
            // shadowType and also stores it on the line.
            textline.applyShadow(shadowType);

            layout.items.add(textline);
        }
        textBounds.width();
        textBounds.height();
        // Animators are rebuilt because the old lines and their animators were discarded.
        layout.prepareAnimation();
    }

    @Override
    public void setTrimEnd(long endTime) {
        this.endTime = endTime;
        // currentTime marks where drawFrame starts the exit animators; the layout is prepared
        // again so its animators match the new end.
        removeFrom(endTime);
        layout.currentTime = endTime;
        layout.prepareAnimation();
    }

    @Override
    public void setOffset(long startTime) {
        this.startTime = startTime;
        removeBefore(startTime);
        // The layout's endTime field receives the start time, which drawFrame subtracts from the
        // frame time to get the time since entry.
        layout.endTime = startTime;
    }

    @Override
    public OverlayBase createOverlay() {
        Drawable resizeIcon = context.getResources().getDrawable(R.drawable.ic_sticker_resize);
        Drawable closeIcon = context.getResources().getDrawable(R.drawable.ic_sticker_resize);
        Drawable flipIcon = context.getResources().getDrawable(R.drawable.ic_sticker_resize);
        ResizableCropOverlay overlay = new ResizableCropOverlay(context, this);
        overlay.resizeIcon = resizeIcon;
        overlay.sizeIcon = closeIcon;
        overlay.rotateIcon = flipIcon;
        clipPadding = (int) overlay.handleOffset;
        return overlay;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        // Nothing is drawn outside the inclusive window from startTime to endTime.
        if (startTime <= time && time <= endTime) {
            Matrix matrix = getMatrixAt(time);

            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float[] origin = {0, 0};
            matrix.mapPoints(origin);

            // The matrix is reduced to translation, uniform scale and whole-degree rotation: for
            // scale s and angle a, values[0] is s·cos a and values[3] is s·sin a, so the root
            // gives s, while values[1] is -s·sin a, so atan2 yields -a and the rotate call negates
            // it back. Example: s 2 at 90° gives 0, -2, 2, hence scale 2 and rotate(90). Skew is
            // not kept.
            float scale = (float) Math.sqrt(matrixValues[3] * matrixValues[3] + matrixValues[0] * matrixValues[0]);
            float roundedAngle = Math.round(Math.atan2(matrixValues[1], matrixValues[0]) * (180f / Math.PI));

            int saveStkValue = canvas.save();
            canvas.translate(origin[0], origin[1]);
            canvas.scale(scale, scale, 0, 0);
            canvas.rotate(-roundedAngle, 0, 0);

            // Only animated layouts clip, to the box widened by clipPadding, so characters moving
            // beyond it are hidden.
            if (layout.isAnimating) {
                canvas.clipRect(-clipPadding, -clipPadding,
                        width + clipPadding, height + clipPadding);
            }

            backgroundPaint.setColor(backgroundColor);
            // setColor resets alpha from the color, so alpha is applied afterwards; a background
            // of 0 keeps its zero alpha.
            if (backgroundColor != 0) {
                backgroundPaint.setAlpha(alpha);
            }

            RectF rBackground = new RectF(-backgroundPadding, -backgroundPadding, (width + backgroundPadding),
                    (height + backgroundPadding));
            canvas.drawRoundRect(rBackground, cornerRadius, cornerRadius,
                    backgroundPaint);

            // The background is drawn before this offset so it covers the whole box, while the
            // text lines are placed at offsetX2, offsetY2 inside it.
            canvas.translate(offsetX2, offsetY2);

            layout.drawFrame(canvas, time);

            // Restoring first leaves the overlay on the untransformed canvas; it receives the
            // matrix explicitly instead.
            canvas.restoreToCount(saveStkValue);

            if (showControls && overlay != null) {
                overlay.transformOverlay(canvas, matrix, width, height);
            }

        }

    }

    @Override
    public void drawOverlay(Canvas canvas, long time) {

        // Draw overlay
        if (startTime <= time && time <= endTime && overlay != null) {
            overlay.drawOverlay(canvas);
        }
    }

    @Override
    public int getBitmapHeight() {
        return height;
    }

    @Override
    public int getBitmapWidth() {
        return width;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
        for (int i = 0, s = layout.getItemCount(); i < s; ++i) {
            final TextLine item = layout.getItem(i);
            item.outlined = this.outlined;
            // Reapplying moves the shadow layer between the fill and outline paints, since
            // applyShadow targets the outline paint only when outlined.
            item.applyShadow(item.shadowType);
        }
    }
}
