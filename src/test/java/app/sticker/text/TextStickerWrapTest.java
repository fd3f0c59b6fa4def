package app.sticker.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.text.layout.TextRenderer;
import host.Phone;

/**
 * A text sticker wraps its text into lines inside its box: by word, or by character for a text
 * that starts with a CJK ideograph. Robolectric's default graphics measure a text as one pixel
 * per character, which the box widths below use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = host.PhoneBitmap.class)
public class TextStickerWrapTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = Phone.boot(null);
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    /** A new text sticker as the text input dialog makes it, in a box of the given size. */
    private TextSticker sticker(String text, int width) {
        TextSticker sticker = new TextSticker(phone.app);
        sticker.text = text;
        sticker.textRenderer = new TextRenderer(phone.app, text);
        sticker.layout = new PlainTextLayout();
        sticker.setSize(width, 40);
        return sticker;
    }

    private static String[] lines(TextSticker sticker) {
        return TextRenderer.splitLines(sticker.textRenderer.text);
    }

    @Test
    public void aLongTextIsWrappedByWordInsideItsBox() {
        TextSticker sticker = sticker("one two three four", 11);
        assertArrayEquals(new String[]{"one two", "three four "}, lines(sticker));
        // One drawn piece per letter of the wrapped lines.
        assertEquals(18, sticker.layout.getItemCount());

        // A box narrower than the widest word ("three " and one) wraps at that width instead.
        sticker.setSize(3, 40);
        assertArrayEquals(new String[]{"one two", "three", "four "}, lines(sticker));
    }

    @Test
    public void aCjkTextIsWrappedByCharacter() {
        assertArrayEquals(new String[]{"\u4f60\u597d\u4e16", "\u754c"}, lines(sticker("\u4f60\u597d\u4e16\u754c", 3)));
    }

    @Test
    public void aWrappedParagraphKeepsTheLineBreakTypedAfterIt() {
        assertArrayEquals(new String[]{"one two", "three ", "four"}, lines(sticker("one two three\nfour", 9)));
    }
}
