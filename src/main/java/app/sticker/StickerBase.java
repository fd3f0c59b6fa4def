/*
 * Adds a numeric kind and a text label to ResourceKindTable entries.
 */
package app.sticker;

import app.text.style.ResourceKindTable;

public class StickerBase extends ResourceKindTable {
    public int kind;
    public String label;
}
