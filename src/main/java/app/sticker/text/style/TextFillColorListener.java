/*
 * Passes a fill palette pick to the panel's sticker as its text colour and then reports the edit;
 * each step is skipped while its target is null.
 */
package app.sticker.text.style;

import com.jalsanex.video.maker.mymovie.widgets.text.TextColorSelectView;

public class TextFillColorListener implements TextColorSelectView.OnColorSelectListener {
    public final TextStylePanel panel;

    public TextFillColorListener(TextStylePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onColorSelected(int position) {
        if (panel.sticker != null) {
            panel.sticker.setTextColor(position);
        }
        if (panel.editListener != null) {
            panel.editListener.onEditFinished();
        }
    }
}
