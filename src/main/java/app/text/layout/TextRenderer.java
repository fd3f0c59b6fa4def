/*
 * Lays out a possibly multi-line string for drawing with an Android Paint, producing positioned
 * per-glyph rectangles, per-line block rectangles and an overall bounds rectangle. The constructor
 * configures a fill paint and a black stroke paint, then runs layout(), and setTextSize runs it
 * again. layout() splits the text into lines and places each line's glyphs with layoutLine, which
 * cuts the line into units with splitChars. It then offsets those glyphs vertically and by
 * alignment, computes block rects and unpositioned glyph bounds with measureChars, and finally
 * notifies the TextBounds listeners held in state. Public fields such as text, alignment, lineGap
 * and letterSpacing take effect only on the next layout() call.
 */
package app.text.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.text.unicode.UnicodeTextUtils;

import com.jalsanex.video.maker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class TextRenderer {

    /**
     * Holds the listeners notified at the end of each layout() pass; layout() also zeroes its
     * bounds there, and getVisibleBounds reads them.
     */
    public TextBounds state;

    public enum Anchor {
        NONE,
        CENTER,
        TOP,
        RIGHT_TOP,
        RIGHT,
        RIGHT_BOTTOM,
        BOTTOM,
        LEFT_BOTTOM,
        LEFT,
        LEFT_TOP,
        FOODTEXT,
    }

    public enum  Alignment {
        LEFT,
        RIGHT,
        CENTER,
    }

    /**
     * Read only in the multi-line branch of layout(), which first replaces a null value with LEFT.
     */
    public Alignment alignment = Alignment.LEFT;
    public String text = "";
    /**
     * Set by layout() to splitLines(text), so it keeps trailing empty lines; blockRects gets one
     * entry per element.
     */
    public String[] lines;
    public Paint paint = new Paint();
    public Rect bounds = new Rect();
    /**
     * In multi-line mode, one rectangle per element of lines, each spanning the line's ink width
     * and its vertical slot; in single-line mode, a single entry that is the same Rect object as
     * bounds.
     */
    public Rect[] blockRects;
    /**
     * Overwritten to false by the constructor, so text containing a newline is laid out as several
     * lines unless a caller sets this back to true before layout().
     */
    public boolean singleLine = true;
    public Typeface typeface;
    public int strokeWidth;
    public TextPaint strokePaint = new TextPaint();

    /**
     * Extra vertical pixels after each non-empty line; half of it is also added above the first
     * line.
     */
    public int lineGap = 10;

    /**
     * Pixels added per glyph unit; unit j of a line is shifted right by j times this value.
     */
    public int letterSpacing = 0;
    /**
     * Recomputed by every layout() as a third of the paint's font spacing, so values assigned from
     * outside do not survive it.
     */
    public float extraSpacing = 0f;

    /**
     * Glyph rects from measureChars, each relative to its own glyph's drawing origin rather than
     * positioned in the text.
     */
    public Rect[] glyphBounds;
    /**
     * Positioned glyph rects of all lines in order, built by layout() from layoutLine results.
     */
    public Rect[] lineRects;

    /**
     * text must not be null, since layout() at the end splits it; the fill paint starts white and
     * antialiased with the default typeface.
     */
    public TextRenderer(Context context, String text) {
        this.context = context;
        this.text = text;
        paint.setAntiAlias(true);
        paint.setDither(true);

        typeface = Typeface.DEFAULT;
        paint.setColor(Color.WHITE);
        paint.setTypeface(typeface);

        this.singleLine = false;

        // The stroke width is the resource dimension truncated to whole pixels.
        strokeWidth = (int) context.getResources().getDimension(R.dimen.side_traces_width);
        // Draws black outlines with fake bold; setTextSize keeps its size equal to the fill
        // paint's.
        strokePaint.setFakeBoldText(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(strokeWidth);



        this.context.getResources().getDimension(R.dimen.underlines_dashed_w);
        this.context.getResources().getDimension(R.dimen.underlines_space_w);
        // state must exist before layout() runs below, because layout() reads state.listeners.
        state = new TextBounds(this);
        context.getResources().getDimension(R.dimen.shadow_radius);
        context.getResources().getDimension(R.dimen.shadow_dx);
        context.getResources().getDimension(R.dimen.shadow_dy);

        layout();
    }

    // split() drops trailing empty lines; they are added back here
    public static String[] splitLines(String text) {
        String[] lines = text.split("\n");
        int newlines = 0;
        char[] chars = text.toCharArray();
        // Counts the newlines at the very end of the text; for "a\n\n" this is 2 and split gives
        // ["a"], so the result becomes ["a", "", ""].
        for (int i = chars.length - 1; i >= 0; i--) {
            if (chars[i] == '\n') {
                newlines++;
            } else {
                break;
            }
        }

        // copyOf pads with nulls, which the loop replaces with empty strings.
        String[] result = Arrays.copyOf(lines, lines.length + newlines);
        for (int i = 0; i < result.length; i++) {
            if (result[i] == null) {
                result[i] = "";
            }
        }
        return result;
    }

    /**
     * Returns true only for chars outside U+0020–U+D7FF and U+E000–U+FFFD that are not NUL, tab,
     * LF or CR, meaning surrogate halves, the other C0 control chars, and U+FFFE and U+FFFF. The
     * last range test holds for every char, since a char never exceeds 0xFFFF.
     */
    public static boolean isPrintable(char c) {
        return c != 0x00 && c != '\t' && c != '\n'
                && c != '\r' && (c < '\u0020' || c > '\ud7ff')
                && (c < '\ue000' || c > '\ufffd') && (c < 0x10000 || c > 0x10ffff);
    }

    public static CharSequence[] splitChars(String text) {
        // When UnicodeTextUtils.isRtlStart accepts the text, every char becomes its own entry and
        // the order is reversed, e.g. "abc" gives ["c", "b", "a"].
        if (UnicodeTextUtils.isRtlStart(text)) {
            ArrayList<String> letters = new ArrayList<String>();

            int combo = 0;
            int length = text.length();

            int start = 0;
            for (int j = 0; j < length; j++) {
                boolean split = false;

                // An RTL char at j is emitted by the substring(start, j) below, because start
                // equals the old j here, and the char after it by the single-char add; both are
                // consumed and the loop resumes two chars later.
                if (UnicodeTextUtils.isRtlStart(text.substring(j, j+1))) {
                    combo = length - 1;
                    split = true;
                    j++;
                }

                if (split) {
                    letters.add(text.substring(start, j));
                }

                if (j < length) {
                    letters.add(text.substring(j, j + 1));
                }

                start = j + 1;
            }

            Collections.reverse(letters);

            CharSequence[] result = new CharSequence[letters.size()];
            letters.toArray(result);

            return result;
        }

        ArrayList<String> letters = new ArrayList<String>();

        int j = 0;
        for (j = 0; j < text.length(); j++) {
            // Two adjacent chars that both pass isPrintable, such as a high and a low surrogate,
            // stay together as one two-char unit; the j bound keeps charAt(j + 1) in range.
            if (TextRenderer.isPrintable(text.charAt(j)) && j < text.length() - 1) {
                if (TextRenderer.isPrintable(text.charAt(j + 1))) {
                    letters.add(text.substring(j, j + 2));
                    j++;
                    continue;
                }
            }
            letters.add(text.substring(j, j + 1));
        }

        // Empty text yields one empty string so that callers such as layout() can read element 0.
        if (letters.size() == 0) {
            return new CharSequence[] {""};
        }

        CharSequence[] result = new CharSequence[letters.size()];
        letters.toArray(result);
        return result;
    }

    /**
     * Measures each splitChars unit on its own, so every rect is relative to that unit's origin,
     * with top negative above the baseline.
     */
    public final Rect[] measureChars(String text) {
        CharSequence[] letters = splitChars(text);
        ArrayList<Rect> rectList = new ArrayList<Rect>();
        for (CharSequence c : letters) {
            Rect rect = new Rect();
            paint.getTextBounds(c.toString(), 0, c.length(), rect);
            rectList.add(rect);
        }
        return rectList.toArray(new Rect[rectList.size()]);
    }

    /**
     * Returns a rectangle at the origin, sized like bounds but widened so the area described by
     * state.bounds fits symmetrically around it.
     */
    public Rect getVisibleBounds() {

        Rect visibleBounds = state.bounds;

        int dl = visibleBounds.left;
        int dt = visibleBounds.top;
        int dr = bounds.right - visibleBounds.right;
        int db = bounds.bottom - visibleBounds.bottom;

        // Both horizontal insets take the smaller of the two, and the vertical ones likewise, so
        // only the side that sticks out furthest counts.
        if (dl < dr) {
            dr = dl;
        } else {
            dl = dr;
        }

        if (dt < db) {
            db = dt;
        } else {
            dt = db;
        }

        int width = bounds.width();
        int height = bounds.height();


        // A negative inset means state.bounds extends past bounds, and the size grows by twice the
        // overhang. Example: bounds 100 wide, with state left -10 and right 95, give dl = -10 and
        // dr = 5; both become -10 and the width is 120.
        if (dl < 0) {
            width += dl * -2;
        }

        if (dt < 0) {
            height += dt * -2;
        }

        return new Rect(0, 0, width, height);
    }

    /**
     * Places each splitChars unit of one line on a shared baseline and returns one rect per unit.
     */
    public final Rect[] layoutLine(String line) {
        Rect word = new Rect();
        Rect wholeRect = new Rect();
        // The offsets come from the ink bounds of the whole text, not of this line, so every line
        // shares the same left shift and the same baseline distance from the top; the pen starts
        // at -wholeRect.left so the text's ink would begin at x = 0.
        paint.getTextBounds(this.text, 0, this.text.length(), wholeRect);
        float left = (float) -wholeRect.left;
        float baseLineDelta = -wholeRect.top;

        float x = left;

        // Advance width of the full line, truncated to an int.
        int wholeWidth = (int) paint.measureText(line, 0, line.length());
        int index = 0;
        CharSequence[] chars = splitChars(line);


        Rect[] wordBounds = new Rect[chars.length];
        for (int j = 0; j < chars.length; j++) {
            paint.getTextBounds(chars[j].toString(), 0, chars[j].length(), word);
            // The unit's own ink rect, moved to pen x and down by the baseline distance.
            wordBounds[j] = new Rect(
                    (int) (word.left + x),
                    (int) (word.top + baseLineDelta),
                    (int) (word.width() + word.left + x),
                    (int) (baseLineDelta + word.bottom)
            );
            // The next pen position is the line's full advance minus the advance of the remaining
            // suffix, so it follows the paint's measurement of the whole line rather than a sum of
            // unit widths. Example: a line advance of 100 and a suffix advance of 70 after the
            // first unit put the second unit at left + 30. The last unit skips this step.
            if (chars[j].length() + index < line.length()) {
                x = left + wholeWidth - (int) paint.measureText(line, index + chars[j].length(), line.length());
            }

            index += chars[j].length();
        }

        // Letter spacing is applied afterwards, shifting unit j by j * letterSpacing, e.g. 0, 4
        // and 8 pixels for three units with spacing 4.
        int dx = 0;
        for (int j = 0; j < wordBounds.length; j++) {
            wordBounds[j].left += dx;
            wordBounds[j].right += dx;
            dx += letterSpacing;
        }


        return wordBounds;
    }
    public Context context;

    /**
     * The stroke paint gets the same size so outlines match the fill, and then everything is laid
     * out again.
     */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        strokePaint.setTextSize(size);
        this.layout();
    }

    /**
     * Rebuilds lines, lineRects, blockRects, bounds and glyphBounds from text and the current
     * paint, then notifies state's listeners.
     */
    public void layout() {
        String[] lines = splitLines(text);

        ArrayList<Rect> rects = new ArrayList<Rect>();
        ArrayList<Rect> glyphsBounds = new ArrayList<Rect>();

        this.lines = lines;

        // Multi-line layout runs only when text contains a newline and singleLine is false; the
        // same test picks the branch for block rects and glyph bounds below.
        if (text.contains("\n") && !singleLine) {
            // This split drops trailing empty lines while this.lines keeps them, so lineRects
            // covers fewer lines than blockRects when the text ends in newlines.
            lines = text.split("\n");
            if (alignment == null) {
                alignment = Alignment.LEFT;
            }
            int index = 0;
            int width;
            int y = 0;

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            // With a font spacing of 30, extraSpacing is 10.
            extraSpacing = paint.getFontSpacing() / 3f;

            // The first line starts below the top by half of lineGap, half of extraSpacing and the
            // gap between the font's top and ascent; with lineGap 10 and extraSpacing 10 that is 5
            // + 5 plus that gap. extraSpacing is truncated before the halving.
            y += lineGap / 2;
            y += (int) extraSpacing / 2;
            y += (int) (Math.abs(fontMetrics.top) - Math.abs(fontMetrics.ascent));

            Rect[][] wordsBounds;

            switch (alignment) {
                case LEFT:
                    wordsBounds = new Rect[lines.length][];
                    for (int j = 0; j < lines.length; j++) {
                        wordsBounds[j] = layoutLine(lines[j]);
                    }

                    for (int j = 0; j < wordsBounds.length; j++) {
                        Rect[] chars = wordsBounds[j];
                        if (chars != null) {
                            for (Rect k : chars) {
                                k.top += y;
                                k.bottom += y;
                                rects.add(k);
                            }
                        }
                        // An empty line's first rect has zero width, and such a line advances only
                        // by the font spacing; other lines also add lineGap and extraSpacing, e.g.
                        // 30 versus 50 with the numbers above.
                        y += (chars != null && chars[0].left == chars[0].right)
                                ? (int) paint.getFontSpacing()
                                : (int) paint.getFontSpacing() + lineGap + (int) extraSpacing;
                    }
                    break;
                case CENTER: {
                    wordsBounds = new Rect[lines.length][];
                    width = 0;
                    int[] linesWidth = new int[lines.length];
                    index = 0;
                    for (String line : lines) {
                        Rect bounds = new Rect();
                        paint.getTextBounds(line, 0, line.length(), bounds);
                        // The line width is estimated from the line's ink box plus letter spacing,
                        // and the widest line sets the block width.
                        int lineWidth = bounds.right - bounds.left + (line.length() * letterSpacing - 1);
                        linesWidth[index] = lineWidth;
                        if (width < lineWidth) {
                            width = lineWidth;
                        }
                        index++;
                    }
                    for (int j = 0; j < lines.length; j++) {
                        wordsBounds[j] = layoutLine(lines[j]);
                    }
                    index = 0;
                    for (Rect[] line : wordsBounds) {
                        int lineWidth = width - linesWidth[index];
                        // Each line is shifted right by half its shortfall from the widest line;
                        // with the widest at 200 and this line at 120, the shift is 40.
                        int dx = lineWidth / 2;
                        for (Rect rect : line) {
                            rect.left += dx;
                            rect.right += dx;
                            rect.top += y;
                            rect.bottom += y;
                            rects.add(rect);
                        }
                        y += (line[0].left == line[0].right)
                                ? (int) paint.getFontSpacing()
                                : (int) paint.getFontSpacing() + lineGap + (int) extraSpacing;
                        index++;
                    }
                    break;
                }
                case RIGHT: {
                    wordsBounds = new Rect[lines.length][];
                    width = 0;
                    int[] linesWidth = new int[lines.length];
                    index = 0;
                    for (String line : lines) {
                        Rect bounds = new Rect();
                        paint.getTextBounds(line, 0, line.length(), bounds);

                        int lineWidth = bounds.right - bounds.left + (line.length() * letterSpacing - 1);
                        linesWidth[index] = lineWidth;
                        if (width < lineWidth) {
                            width = lineWidth;
                        }
                        index++;
                    }
                    for (int j = 0; j < lines.length; j++) {
                        wordsBounds[j] = layoutLine(lines[j]);
                    }
                    index = 0;
                    for (Rect[] line : wordsBounds) {
                        int lineWidth = width - linesWidth[index];
                        // Right alignment shifts by the whole shortfall, 80 for the same widths.
                        int dx = lineWidth;
                        for (Rect rect : line) {
                            rect.left += dx;
                            rect.right += dx;
                            rect.top += y;
                            rect.bottom += y;
                            rects.add(rect);
                        }
                        y += (line[0].left == line[0].right )
                                ? (int) paint.getFontSpacing()
                                : (int) paint.getFontSpacing() + lineGap + (int) extraSpacing;
                        index++;
                    }
                    break;
                }

            }

        } else {
            // The whole text is laid out as one line, including any newline chars when singleLine
            // is true, with the same first-line offset as the multi-line case.
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            extraSpacing = paint.getFontSpacing() / 3f;
            int y = 0;

            y += (int) (Math.abs(fontMetrics.top) - Math.abs(fontMetrics.ascent));



            y += lineGap / 2;
            y += (int) extraSpacing / 2;


            Rect[] chars = layoutLine(text);

            for (Rect k : chars) {
                k.top += y;
                k.bottom += y;
                rects.add(k);
            }
        }

        this.lineRects = rects.toArray(new Rect[0]);

        Rect textBounds = new Rect();

        if (text.contains("\n") && !singleLine) {

            // One block rect per element of this.lines, stacked from y = extraSpacing / 3, with
            // heights matching the line advances used for the glyphs.
            blockRects = new Rect[this.lines.length];


            // width here is the widest line, counting (length - 1) * letterSpacing for the gaps
            // between units.
            int width = 0;
            for (String line : this.lines) {

                Rect bounds = new Rect();
                paint.getTextBounds(line, 0, line.length(), bounds);


                int lineWidth = bounds.right - bounds.left + (line.length() - 1) * letterSpacing;
                if (width < lineWidth) {
                    width = lineWidth;
                }
            }
            int index = 0;

            int y = 0;

            int margin_bottom = 0;
            // The block starts a third of extraSpacing below the top, e.g. 3 for an extraSpacing
            // of 10.
            margin_bottom = (int) extraSpacing / 3;
            y += margin_bottom;
            for (String line : this.lines) {
                Rect bounds = new Rect();
                paint.getTextBounds(line, 0, line.length(), bounds);

                int lineWidth = bounds.right - bounds.left + (line.length() - 1) * letterSpacing;
                int lineHeight;

                // A line whose first glyph has zero width (such as an empty line) is shorter by
                // lineGap + extraSpacing, matching the glyph advance used above.
                lineHeight = (measureChars(line)[0].width() == 0) ? (int) paint.getFontSpacing() : (int) paint.getFontSpacing() + lineGap + (int) extraSpacing;


                switch (alignment) {
                    case LEFT:
                        // LEFT blocks start at 0 and end at the ink right edge plus spacing,
                        // CENTER blocks are centred on width / 2, and RIGHT blocks end at width.
                        blockRects[index] = new Rect(0, y, bounds.right + (line.length() - 1) * letterSpacing, y + lineHeight);
                        break;
                    case CENTER:
                        blockRects[index] = new Rect(width / 2 - lineWidth / 2, y, width / 2 + lineWidth / 2, y + lineHeight);
                        break;
                    case RIGHT:
                        blockRects[index] = new Rect(width - lineWidth, y, width, y + lineHeight);
                        break;
                }


                y += lineHeight;
                index++;
            }
            // The overall bounds span the widest line and reach the bottom of the last block.
            textBounds.set(0, (int) extraSpacing / 3, width, y);
        } else {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            int y = 0;

            int margin_bottom = 0;
            margin_bottom = (int) extraSpacing / 3;
            y += margin_bottom;

            // In single-line mode, bounds starts a third of extraSpacing down and ends one full
            // line advance below zero, e.g. top 3 and bottom 50 for a font spacing of 30 and
            // lineGap 10.
            textBounds.set(0, y, bounds.right - bounds.left + (text.length() - 1) * letterSpacing,
                    (int) (paint.getFontSpacing() + lineGap + (int) extraSpacing));

            blockRects = new Rect[1];
            // blockRects[0] and bounds are the same Rect object, so changing one changes the
            // other.
            blockRects[0] = textBounds;
        }

        bounds = textBounds;

        // glyphBounds gets the measureChars rects of each split line, concatenated; like
        // lineRects, it leaves out trailing empty lines.
        if (text.contains("\n") && !singleLine) {
            lines = text.split("\n");
            for (String line : lines) {
                Rect[] lineChars = measureChars(line);
                for (Rect charRect : lineChars) {
                    glyphsBounds.add(charRect);
                }
            }
        } else {
            Rect[] textChars = measureChars(text);
            for (Rect charRect : textChars) {
                glyphsBounds.add(charRect);
            }
        }



        this.glyphBounds = glyphsBounds.toArray(new Rect[0]);

        // Each listener is called in list order; one that throws has its stack trace printed and
        // state.bounds zeroed, and the rest still run. The outer catch handles failures of the
        // iteration itself.
        if (state.listeners != null) {
            try {
                for (TextBounds.Listener listener : state.listeners) {
                    try {
                        listener.onUpdate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        state.bounds.set(
                                (int) 0f,
                                (int) 0f,
                                (int) 0f,
                                (int) 0f
                        );
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                state.bounds.set(
                        (int) 0f,
                        (int) 0f,
                        (int) 0f,
                        (int) 0f
                );
            }
            // Whenever the listener list exists, state.bounds ends every layout as an empty rect
            // at the origin, even if no listener failed.
            state.bounds.set(
                    (int) 0f,
                    (int) 0f,
                    (int) 0f,
                    (int) 0f
            );

        }

    }
}
