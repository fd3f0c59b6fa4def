/*
 * Checks how text is cut into lines and single letters, and which first characters
 * UnicodeTextUtils treats as the start of right-to-left text.
 */
package app.text.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.text.unicode.UnicodeTextUtils;

/** How a sticker's text is cut into lines and letters before it is measured and laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextSplittingTest {

    @Test
    public void linesKeepTheirTrailingEmptyLines() {
        // Unlike String.split with its default limit, the trailing empty lines are kept: "a\n\n"
        // gives three lines.
        assertArrayEquals(new String[]{"a", "", ""}, TextRenderer.splitLines("a\n\n"));
        assertArrayEquals(new String[]{"one", "two"}, TextRenderer.splitLines("one\ntwo"));
    }

    @Test
    public void leftToRightTextIsCutIntoSingleLetters() {
        assertArrayEquals(new CharSequence[]{"W", "a", "v", "e"}, TextRenderer.splitChars("Wave"));
        // Empty text gives one empty letter, not an empty array.
        assertArrayEquals(new CharSequence[]{""}, TextRenderer.splitChars(""));
    }

    @Test
    public void onlyArabicBlocksCountAsRightToLeftStarts() {
        assertTrue(UnicodeTextUtils.isRtlStart("\u0628\u0627"));
        assertTrue(UnicodeTextUtils.isRtlStart("\uFB60"));
        assertTrue(UnicodeTextUtils.isRtlStart("\uFE80"));
        // Only the first character counts: an Arabic letter after a Latin one is not a
        // right-to-left start.
        assertFalse(UnicodeTextUtils.isRtlStart("A\u0628"));
        // A Hebrew letter is right-to-left but lies outside the Arabic blocks, so it does not
        // count.
        assertFalse(UnicodeTextUtils.isRtlStart("\u05D0"));
        assertFalse(UnicodeTextUtils.isRtlStart(""));
        // The expected string joins the hex codes of both chars with no separator.
        assertEquals("0041628", UnicodeTextUtils.toHex("A\u0628"));
    }
}
