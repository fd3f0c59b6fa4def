/*
 * Hosts a PartOperateView inflated from a shared edit layout and passes both the timeline item
 * being edited and the operate listener through to it. setPart stores the item, hands it to the
 * operate view and only then lays out the buttons, so the buttons reflect the new part. Sticker
 * items also get their controls shown and automatic alpha turned off while this container edits
 * them.
 */
package app.edit.parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.mymovie.widgets.PartOperateView;

import app.sticker.Sticker;
import app.timeline.TimelineItem;

public class PartEditContainer extends FrameLayout {
    public PartOperateView operateView;
    public TimelineItem part;

    public PartEditContainer(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_container_edit_base, this, true);
        // findViewById returns null when the inflated layout has no part_operate view, and every
        // later method dereferences operateView without a check.
        this.operateView = findViewById(R.id.part_operate);
    }

    public TimelineItem getPart() {
        return this.part;
    }

    public void setPart(TimelineItem part) {
        this.part = part;
        this.operateView.setPart(part);
        this.operateView.layoutButtons();
        // Only Sticker items carry these two flags; any other TimelineItem passes through with
        // just the operate view updated.
        if (part instanceof Sticker) {
            Sticker sticker = (Sticker) part;
            sticker.showControls = true;
            sticker.autoAlpha = false;
        }
    }

    public void setPartOperateListener(PartOperateView.PartOperateListener partOperateListener) {
        this.operateView.setPartOperateListener(partOperateListener);
    }
}
