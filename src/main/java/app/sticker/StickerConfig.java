/*
 * Sticker entry type carrying only the inherited kind and label fields.
 */
package app.sticker;

public class StickerConfig extends StickerBase {

    public StickerConfig() {

    }

}
