/*
 * Applies a color picked in the palette to the background of the text sticker being edited in
 * TextBgEditView. It then refreshes the none button, which treats a color of 0 as no background,
 * and tells the edit listener the edit is finished. Without a sticker, only the listener is
 * notified.
 */
package app.sticker.text.style;

import com.jalsanex.video.maker.mymovie.widgets.text.TextColorSelectView;

public class ColorSelectListener implements TextColorSelectView.OnColorSelectListener {
    public final TextBgEditView bgEditView;

    public ColorSelectListener(TextBgEditView layoutContainerTextBg) {
        this.bgEditView = layoutContainerTextBg;
    }

    @Override
    public void onColorSelected(int color) {
        TextBgEditView layoutContainerTextBg = this.bgEditView;
        if (layoutContainerTextBg.textSticker != null) {
            layoutContainerTextBg.textSticker.backgroundColor = color;
        }
        if (layoutContainerTextBg.textSticker != null) {
            layoutContainerTextBg.updateNoneSelected();
        }
        if (layoutContainerTextBg.editListener != null) {
            layoutContainerTextBg.editListener.onEditFinished();
        }
    }
}
