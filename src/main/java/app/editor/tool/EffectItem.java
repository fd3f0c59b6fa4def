/*
 * Holds one selectable effect entry for an editor tool: identity and display data fixed at
 * construction, plus mutable flags for enabled, selected, premium, level and ad gating.
 */
package app.editor.tool;

public class EffectItem {
    public final int key;
    public final int sortOrder;
    public final int iconRes;
    public final String label;
    public String extraLabel;

    /**
     * Neither constructor sets these two, so every item starts enabled and unselected.
     */
    public boolean enabled = true;
    public boolean selected = false;
    public boolean premium;
    public int level;

    public final boolean locked;
    /**
     * Read with premium: a premium item only waits for an unlock while this is set.
     */
    public boolean showAd;

    public EffectItem(int key, int sortOrder, int iconRes, String label, int level, boolean locked, boolean premium) {
        this.key = key;
        this.sortOrder = sortOrder;
        this.iconRes = iconRes;
        this.label = label;
        this.level = level;
        this.locked = locked;
        this.premium = premium;
    }

    /**
     * Same as the shorter constructor but also sets extraLabel; with the other one, extraLabel
     * stays null and showAd false.
     */
    public EffectItem(int key, int sortOrder, int iconRes, String label, String extra, int level, boolean locked, boolean premium) {
        this.key = key;
        this.sortOrder = sortOrder;
        this.iconRes = iconRes;
        this.label = label;
        this.extraLabel = extra;
        this.level = level;
        this.locked = locked;
        this.premium = premium;
    }
}
