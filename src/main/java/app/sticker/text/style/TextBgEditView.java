/*
 * Background editor for a text sticker, with a color palette, a none toggle, and seek bars for
 * opacity and corner radius, all writing straight into the sticker's fields. setTextSticker loads
 * the sticker's values into the controls and binds fresh seek-bar listeners to that sticker, while
 * the palette and none-button handlers read textSticker at click time. A backgroundColor of 0 is
 * the shared rule for no background, and every change ends in editListener.onEditFinished when a
 * listener is set.
 */
package app.sticker.text.style;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.mymovie.widgets.text.TextColorSelectView;

import app.transition.Easing;
import app.sticker.text.TextSticker;
import app.ui.dialog.DialogManager;

public class TextBgEditView extends FrameLayout {
    public TextColorSelectView colorSelectView;
    public SeekBar alphaSeekBar;
    public SeekBar roundSeekBar;
    public View noneButton;
    public TextView roundNumberText;
    public TextView alphaNumberText;

    /**
     * Sticker being edited; null until setTextSticker runs, and the palette and none handlers
     * check for that.
     */
    public TextSticker textSticker;

    public TextEditContainer.TextEditListener editListener;

    /**
     * Takes seek-bar progress as a radius in dp, converts it with DialogManager.dpToPx, and stores
     * it as the sticker's corner radius; the label update then shows the dp value.
     */
    public class BgRoundSeekListener implements SeekBar.OnSeekBarChangeListener {
        public final TextSticker sticker;

        public BgRoundSeekListener(TextSticker sticker) {
            this.sticker = sticker;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.sticker.cornerRadius = DialogManager.dpToPx(TextBgEditView.this.getContext(), seekBar.getProgress());
            if (TextBgEditView.this.editListener != null) {
                TextBgEditView.this.editListener.onEditFinished();
            }
            TextBgEditView.this.updateValueLabels();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Stores seek-bar progress directly as the sticker's alpha, while the label shows it as a
     * percentage of 255.
     */
    public class BgAlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
        public final TextSticker sticker;

        public BgAlphaSeekListener(TextSticker sticker) {
            this.sticker = sticker;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.sticker.alpha = seekBar.getProgress();
            if (TextBgEditView.this.editListener != null) {
                TextBgEditView.this.editListener.onEditFinished();
            }
            TextBgEditView.this.updateValueLabels();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    // Toggles between no background and the currently chosen color
    public class BgNoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (TextBgEditView.this.textSticker != null) {
                if (TextBgEditView.this.textSticker.backgroundColor == 0) {
                    TextBgEditView.this.textSticker.backgroundColor = TextBgEditView.this.colorSelectView.getNowColor();
                } else {
                    TextBgEditView.this.textSticker.backgroundColor = 0;
                }
                // The refresh runs only when a sticker exists, because updateNoneSelected reads
                // its background color.
                TextBgEditView.this.updateNoneSelected();
            }
            if (TextBgEditView.this.editListener != null) {
                TextBgEditView.this.editListener.onEditFinished();
            }
        }
    }

    public class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Requires a non-null textSticker. The button's selected state becomes the palette's none
     * flag, and invalidate makes the palette redraw with that flag.
     */
    public void updateNoneSelected() {
        if (this.textSticker.backgroundColor == 0) {
            this.noneButton.setSelected(true);
        } else {
            this.noneButton.setSelected(false);
        }
        this.colorSelectView.setNoneSelect(this.noneButton.isSelected());
        this.colorSelectView.invalidate();
    }

    /**
     * Example: an alpha progress of 128 gives round(128 / 255 * 100) = round(50.2) = 50, shown as
     * 50%; the radius progress is shown as a bare number.
     */
    public void updateValueLabels() {
        if (this.alphaSeekBar != null && this.roundSeekBar != null) {
            this.roundNumberText.setText(Easing.newBuilder("").append(this.roundSeekBar.getProgress()).toString());
            this.alphaNumberText.setText(Easing.newBuilder("").append(Math.round(this.alphaSeekBar.getProgress() / 255.0f * 100.0f)).append("%").toString());
        }
    }

    public void setBaseTextEditListener(TextEditContainer.TextEditListener textEditListener) {
        this.editListener = textEditListener;
    }

    /**
     * The sticker must be non-null. The palette scan stops at the first entry whose parsed color
     * equals the sticker's background; with no match, such as a color of 0, the palette keeps its
     * previous position.
     */
    public void setTextSticker(TextSticker sticker) {
        this.textSticker = sticker;
        int index = 0;
        while (true) {
            String[] colorArray = TextColorSelectView.COLORS;
            if (index >= colorArray.length) {
                break;
            } else if (sticker.backgroundColor == Color.parseColor(colorArray[index])) {
                this.colorSelectView.setSelectPos(index);
                break;
            } else {
                index++;
            }
        }
        updateNoneSelected();
        // Listeners are removed before setProgress so that loading the sticker's values does not
        // write them back or fire onEditFinished; new listeners bound to this sticker are attached
        // afterwards.
        this.alphaSeekBar.setOnSeekBarChangeListener(null);
        this.roundSeekBar.setOnSeekBarChangeListener(null);
        this.alphaSeekBar.setProgress(sticker.alpha);
        // The radius is stored in pixels and shown in dp, the reverse of the conversion in
        // BgRoundSeekListener.
        this.roundSeekBar.setProgress(DialogManager.pxToDp(getContext(), sticker.cornerRadius));
        updateValueLabels();
        this.alphaSeekBar.setOnSeekBarChangeListener(new BgAlphaSeekListener(sticker));
        this.roundSeekBar.setOnSeekBarChangeListener(new BgRoundSeekListener(sticker));
    }

    public TextBgEditView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_container_bg_color, this, true);
        // A click listener makes the panel clickable, so taps on its empty space are consumed
        // here.
        setOnClickListener(new NoOpClickListener());
        this.alphaSeekBar = findViewById(R.id.text_bg_alpha_bar);
        this.roundSeekBar = findViewById(R.id.text_bg_round_bar);
        this.roundNumberText = findViewById(R.id.txt_bg_round_number);
        this.alphaNumberText = findViewById(R.id.txt_bg_alpha_number);
        this.colorSelectView = findViewById(R.id.view_color_select);
        // Starting palette position, which stays until setTextSticker finds a matching color.
        this.colorSelectView.setSelectPos(9);
        this.noneButton = findViewById(R.id.btn_text_bg_none);
        this.noneButton.setOnClickListener(new BgNoneClickListener());
        this.colorSelectView.setListener(new ColorSelectListener(this));
    }
}
