/*
 * Connects FontAdapter's font-selection callback to the FontSelectContainer that created it.
 */
package app.sticker.text.style;

public class FontItemAdapterListener implements FontAdapter.FontSelectListener {

    public final FontSelectContainer container;

    public FontItemAdapterListener(FontSelectContainer layoutContainerFontList) {
        this.container = layoutContainerFontList;
    }
}
