/*
 * Handles a palette pick in the shadow panel: it sets the sticker's shadow colour, switches on a
 * shadow that is off, refreshes the panel's buttons and reports the edit.
 */
package app.sticker.text.style;

import app.text.layout.TextRenderer;
import com.jalsanex.video.maker.mymovie.widgets.text.TextColorSelectView;

public class ShadowColorListener implements TextColorSelectView.OnColorSelectListener {
    public final TextShadowPanel panel;


    public ShadowColorListener(TextShadowPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onColorSelected(int color) {
        if (this.panel.sticker != null) {
            this.panel.sticker.setShadowColor(color);
        }

        // Picking a colour turns the shadow on in the current direction
        if (this.panel.sticker != null && this.panel.sticker.shadowType == TextRenderer.Anchor.NONE) {
            // Progress p picks Anchor.values()[p + 1]. The panel's setTextSticker reverses this by
            // taking the ordinal minus one.
            this.panel.sticker.setShadowMode(TextRenderer.Anchor.values()[1 + this.panel.directionBar.getProgress()]);
        }

        if (this.panel.sticker != null) {
            this.panel.refreshState();
        }
        if (this.panel.editListener != null) {
            this.panel.editListener.onEditFinished();
        }
    }
}
