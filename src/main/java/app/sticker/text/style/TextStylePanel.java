/*
 * Builds the text style panel for size, fill colour, opacity and outline, and binds it to one
 * TextSticker. setTextSticker reads the sticker's size, alpha and colours into the bars and
 * palettes while the bar listeners are detached, then attaches new listeners that capture that
 * sticker. Each control writes to the sticker, updates its label or outline buttons, and reports
 * to editListener. refreshLabels derives the size and opacity labels from bar progress.
 */
package app.sticker.text.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.sticker.StickerState;
import app.transition.Easing;
import app.sticker.text.TextSticker;
import app.text.layout.TextRenderer;
import app.ui.dialog.DialogManager;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.mymovie.widgets.text.TextColorSelectView;

public class TextStylePanel extends FrameLayout {
    /**
     * Pixel size of 10sp. The size bar measures text size above this floor in tenths of an sp.
     */
    public int baseTextSize;
    public SeekBar sizeBar;
    public TextView sizeText;
    public TextColorSelectView fillColorSelect;

    public SeekBar alphaBar;
    public TextView alphaText;

    public TextColorSelectView borderColorSelect;
    public View borderNoneButton;

    public TextSticker sticker;
    public TextEditContainer.TextEditListener editListener;

    public TextStylePanel(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_item_head, this, true);
        // Makes the panel clickable so taps on its blank areas are consumed here.
        setOnClickListener(new EmptyClickListener());
        fillColorSelect = findViewById(R.id.view_color_select);
        fillColorSelect.setSelectPos(0);
        borderColorSelect = findViewById(R.id.view_border_select);
        sizeBar = findViewById(R.id.text_size_bar);
        alphaBar = findViewById(R.id.text_alpha_bar);
        sizeText = findViewById(R.id.txt_font_size_number);
        alphaText = findViewById(R.id.txt_alpha_size_number);
        borderNoneButton = findViewById(R.id.btn_text_border_none);
        borderNoneButton.setOnClickListener(new BorderNoneClickListener());
        baseTextSize = DialogManager.spToPx(getContext(), 10f);
        fillColorSelect.setListener(new TextFillColorListener(this));
    }

    /**
     * The size label shows the total size in whole sp: progress 50 gives (50 + 100) / 10 = 15,
     * which is the 10sp floor plus 5sp. The opacity label shows alpha out of 255 as a rounded
     * percent, so 128 reads 50%.
     */
    public void refreshLabels() {
        if (sizeBar != null && alphaBar != null) {
            sizeText.setText(Easing.newBuilder("")
                    .append((int) ((sizeBar.getProgress() + 100) / 10))
                    .toString());
            alphaText.setText(Easing.newBuilder("")
                    .append((int) Math.round(((float) alphaBar.getProgress() / 255F) * 100))
                    .append("%").toString());
        }
    }

    public void setBaseTextEditListener(TextEditContainer.TextEditListener editListener) {
        this.editListener = editListener;
    }

    public void setTextSticker(final TextSticker textSticker) {
        sticker = textSticker;
        Context context = getContext();
        // Text size above the base size, converted back to sp and rounded
        int progress = (int) ((textSticker.textRenderer.paint.getTextSize() - baseTextSize)
                / context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
        // Listeners are detached so the setProgress calls below do not write back to the sticker
        // or report an edit.
        sizeBar.setOnSeekBarChangeListener(null);
        alphaBar.setOnSeekBarChangeListener(null);
        // The bar holds tenths of an sp. A 40px text with a 20px floor at scaledDensity 2 gives
        // (20 / 2 + 0.5) = 10.5, truncated to 10 and stored as 100.
        sizeBar.setProgress(progress * 10);
        alphaBar.setProgress(textSticker.textAlpha);
        refreshLabels();
        // Only the first palette match is selected; an unmatched colour leaves the previous
        // position.
        for (int i = 0; i < TextColorSelectView.COLORS.length; i++) {
            if (textSticker.textColor == Color.parseColor(TextColorSelectView.COLORS[i])) {
                fillColorSelect.setSelectPos(i);
                break;
            }
        }
        sizeBar.setOnSeekBarChangeListener(new SizeChangeListener(textSticker));
        alphaBar.setOnSeekBarChangeListener(new AlphaChangeListener(textSticker));
        for (int i = 0; i < TextColorSelectView.COLORS.length; i++) {
            if (textSticker.outlineColor == Color.parseColor(TextColorSelectView.COLORS[i])) {
                borderColorSelect.setSelectPos(i);
                break;
            }
        }
        // A selected none button means no outline, and the palette shows no selection in that
        // state.
        borderNoneButton.setSelected(!textSticker.outlined);
        borderColorSelect.setNoneSelect(!textSticker.outlined);
        borderColorSelect.invalidate();
        // Each bind installs a new listener that captures this sticker. A pick turns the outline
        // on and refreshes the none state before setting the colour.
        borderColorSelect.setListener(new TextColorSelectView.OnColorSelectListener() {
            @Override
            public void onColorSelected(int position) {
                if (textSticker != null) {
                    textSticker.setOutlined(true);
                    borderNoneButton.setSelected(!textSticker.outlined);
                    borderColorSelect.setNoneSelect(!textSticker.outlined);
                    borderColorSelect.invalidate();
                    textSticker.setOutlineColor(position);
                }
                if (editListener != null) {
                    editListener.onEditFinished();
                }
            }
        });
    }

    public class SizeChangeListener implements SeekBar.OnSeekBarChangeListener {
        public final TextSticker sticker;

        public SizeChangeListener(TextSticker sticker) {
            this.sticker = sticker;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (sticker != null) {
                // These are the bounds before the resize, compared below with the rewrapped
                // bounds.
                int originWidth = sticker.width;
                int originHeight = sticker.height;
                // Progress p becomes p/10 sp above the floor, so 50 gives 5sp plus the 10sp floor
                // in pixels. Both paints take the same size so the fill and stroke stay aligned.
                float textSize = DialogManager.spToPx(getContext(), seekBar.getProgress() / 10f) + baseTextSize;
                sticker.textSize = textSize;
                TextRenderer renderer = sticker.textRenderer;
                if (renderer != null) {
                    renderer.paint.setTextSize(textSize);
                    renderer.strokePaint.setTextSize(textSize);
                    renderer.layout();
                }
                // fixedHeight is true only for this wrapText call and is cleared straight after.
                sticker.fixedHeight = true;
                sticker.wrapText();
                sticker.fixedHeight = false;
                // Recentring runs only when hasKeyframes is false and a state exists at time 0.
                if (!sticker.hasKeyframes()) {
                    int width = sticker.width;
                    int height = sticker.height;
                    StickerState s = sticker.findKeyframeAt(0L);
                    if (s != null) {
                        // Keep the text centred after its bounds changed
                        float[] m = new float[9];
                        s.matrix.getValues(m);
                        float scaleX = m[Matrix.MSCALE_X];
                        float scaleY = m[Matrix.MSCALE_Y];
                        // Shifting by half the size change, scaled, keeps the centre fixed: a
                        // width going from 40 to 60 at scaleX 1 moves the text left by 10.
                        s.matrix.postTranslate(-(width - originWidth) / 2f * scaleX, -(height - originHeight) / 2f * scaleY);
                    }
                }
                refreshLabels();
            }
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class AlphaChangeListener implements SeekBar.OnSeekBarChangeListener {
        public final TextSticker sticker;

        public AlphaChangeListener(TextSticker sticker) {
            this.sticker = sticker;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Bar progress goes straight in as the text alpha, the value refreshLabels divides by
            // 255.
            sticker.setTextAlpha(seekBar.getProgress());
            refreshLabels();
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Toggles the outline and keeps the none button and palette state opposite to it.
     */
    public class BorderNoneClickListener implements OnClickListener {
        public BorderNoneClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (sticker != null) {
                sticker.setOutlined(!sticker.outlined);
                borderNoneButton.setSelected(!sticker.outlined);
                borderColorSelect.setNoneSelect(!sticker.outlined);
                borderColorSelect.invalidate();
            }
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }
    }

    public class EmptyClickListener implements OnClickListener {
        public EmptyClickListener() {
        }

        @Override
        public void onClick(View v) {
        }
    }
}
