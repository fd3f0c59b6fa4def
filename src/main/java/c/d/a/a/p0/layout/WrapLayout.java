/*
 * Packs items the same way as LineLayout: first-fit into non-overlapping rows, each gap tall,
 * starting at offset, then moves the parent below the last row. A non-empty transitions list would
 * be added as the first row before packing begins.
 */
package c.d.a.a.p0.layout;

import app.timeline.view.TimelineItem;

import java.util.ArrayList;
import java.util.List;

public class WrapLayout extends LineLayout {

    public WrapLayout(List<TimelineItem> items) {
        super(items);
    }

    @Override
    public void layout() {
        lines.clear();

        List<TimelineItem> transitions = new ArrayList<>();
        List<TimelineItem> normalItems = new ArrayList<>();

        for (TimelineItem item : items) {
            // Copying into a separate list lets packing iterate without touching items itself.
            normalItems.add(item);
        }

        if (transitions.size() > 0) {
            // The list object itself becomes a row, so later items that overlap nothing in it are
            // appended to it.
            lines.add(transitions);
        }

        for (TimelineItem newItem : normalItems) {
            boolean added = true;
            for (List<TimelineItem> line : lines) {
                boolean overlaps = false;
                for (TimelineItem item : line) {
                    if (item.overlaps(newItem)) {
                        overlaps = true;
                        break;
                    }
                }

                if (!overlaps) {
                    line.add(newItem);
                    added = true;
                    break;
                } else {
                    added = false;
                }
            }

            if (!added || lines.size() == 0) {
                List<TimelineItem> newLine = new ArrayList<TimelineItem>();
                newLine.add(newItem);
                lines.add(newLine);
            }
        }

        float top = offset + 0;
        for (List<TimelineItem> line : lines) {
            for (TimelineItem item : line) {
                // Centres each item in its gap-tall row, then refreshes it so handles follow the
                // new top.
                item.setTop(top + (gap - item.height) / 2);
                item.updateTime();
            }
            if (lines.size() > 0) {
                top += gap;
            }
        }

        // Height of all rows, zero when no items were packed.
        size = top - offset;

        // Moves the chained parent layout to start right after this layout's last row.
        if (parent != null) parent.setOffset(top);
    }
}
