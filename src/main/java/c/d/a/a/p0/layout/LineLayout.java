/*
 * Stacks timeline items into rows so that no two items in a row overlap, then places the rows top
 * to bottom from offset, each gap tall. size receives the total row height. Layouts can be chained
 * through parent: after laying out, this layout shifts its parent to start just below its last
 * row.
 */
package c.d.a.a.p0.layout;

import app.timeline.view.TimelineItem;

import java.util.ArrayList;
import java.util.List;

public class LineLayout {

    public float offset;
    public float size;
    public float gap;
    public List<TimelineItem> items;
    public List<List<TimelineItem>> lines;
    public LineLayout parent;

    public boolean enabled = true;

    public LineLayout(List<TimelineItem> items) {
        this.items = items;
        lines = new ArrayList<>();
    }

    public void layout() {
        lines.clear();
        // put each item on the first line where it overlaps nothing, else on a new line
        for (TimelineItem newItem : items) {
            // Items are packed first-fit in list order, so the order of items decides which row
            // each lands on; bringToFront relies on this. added starts true so an item with no
            // rows yet is caught by the size check below.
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
                // Centres each item in its row: gap 40 and height 32 place it 4 below the row top.
                // updateTime follows so subclasses relay handles at the new position.
                item.setTop(top + (gap - item.height) / 2);
                item.updateTime();
            }
            top += gap;
        }

        // Equals the row count times gap, or zero with no items.
        size = top - offset;

        // The parent is shifted, not laid out again, so its rows keep their packing.
        if (parent != null) parent.setOffset(top);
    }

    public void setOffset(float offset) {
        // Items move by the change in offset without repacking. Going from 0 to 50 moves every
        // item down 50.
        float delta = offset - this.offset;
        this.offset = offset;
        for (TimelineItem clip : items) {
            clip.moveVertical(-delta);
        }
    }

    /**
     * Moves the item in items to the index of its row's first item, so the next layout places it
     * earlier. Nothing moves until layout runs, and an item in no row is left as is.
     */
    public void bringToFront(TimelineItem item) {
        if (lines.size() > 0) {
            for (List<TimelineItem> line : lines) {
                if (line.contains(item)) {
                    TimelineItem front = line.get(0);
                    if (front != item) {
                        int frontIndex = items.indexOf(front);
                        items.remove(item);
                        items.add(frontIndex, item);
                    }
                    return;
                }
            }
        }
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
        for (TimelineItem clip : items) {
            // The flag is handed unchanged to every item's setPlaceholder.
            clip.setPlaceholder(enable);
        }
    }
}
