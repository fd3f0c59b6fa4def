/*
 * Holds an ordered list of effect items and a selected index that callers set directly.
 */
package app.editor.tool;

import java.util.ArrayList;
import java.util.List;

public class ToolGroup {
    public int selectedIndex = 1;
    public final List<EffectItem> items = new ArrayList<>();

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
}
