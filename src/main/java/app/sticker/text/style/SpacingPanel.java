/*
 * Panel that edits the spacing and alignment of one TextSticker: two seek bars set letter spacing
 * and line gap, three buttons set text alignment, and four buttons step the sticker's horizontal
 * or vertical gravity. setTextSticker must run before any control is used, because it binds the
 * sticker, loads its current values into the seek bars and only then attaches the seek listeners.
 * Spacing and alignment changes are written to the sticker, mirrored into its textRenderer
 * followed by layout() when a renderer exists, and then wrapText() runs. Gravity changes call
 * updateOffsets instead. Every slider and button handler finishes by calling onEditFinished when a
 * TextEditListener is set.
 */
package app.sticker.text.style;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.sticker.text.TextSticker;
import app.sticker.text.style.TextEditContainer.TextEditListener;
import app.text.layout.TextRenderer;
import app.ui.dialog.DialogManager;
import app.transition.Easing;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

public class SpacingPanel extends FrameLayout
{

    public ImageView textAlignCenterIcon;
    public ImageView textAlignLeftIcon;
    public ImageView textAlignRightIcon;
    public TextView wordCountText;
    public TextView lineCountText;
    public SeekBar lineSpacingSeek;
    public SeekBar wordSpacingSeek;
    public View bgAlignBottomBtn;
    public View bgAlignLeftBtn;
    public View bgAlignRightBtn;
    public View bgAlignTopBtn;
    public View textAlignCenterBtn;
    public View textAlignLeftBtn;
    public View textAlignRightBtn;
    public TextEditListener editListener;
    public TextSticker textSticker;

    public SpacingPanel(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_item_spacing, this, true);
        // Setting any click listener makes the panel clickable, so taps on empty panel area are
        // consumed here instead of reaching views behind it.
        setOnClickListener(new NoOpClickListener());
        this.wordSpacingSeek = findViewById(R.id.shadow_word_padding_seek_bar);
        this.lineSpacingSeek = findViewById(R.id.shadow_line_padding_seek_bar);
        this.lineCountText = findViewById(R.id.txt_spacing_line_number);
        this.wordCountText = findViewById(R.id.txt_spacing_word_number);
        findViewById(R.id.iv_align_left);
        this.bgAlignLeftBtn = findViewById(R.id.btn_bg_align_left);
        // The top button keeps its orientation; the left, right and bottom buttons are rotated by
        // -90, 90 and 180 degrees from it.
        this.bgAlignLeftBtn.setRotation(-90);
        this.bgAlignLeftBtn.setOnClickListener(new LeftBgAlignClick());
        this.bgAlignRightBtn = findViewById(R.id.btn_bg_align_right);
        this.bgAlignRightBtn.setRotation(90);
        this.bgAlignRightBtn.setOnClickListener(new RightBgAlignClick());
        this.bgAlignTopBtn = findViewById(R.id.btn_bg_align_top);
        this.bgAlignTopBtn.setOnClickListener(new TopAlignClick());
        this.bgAlignBottomBtn = findViewById(R.id.btn_bg_align_bottom);
        this.bgAlignBottomBtn.setRotation(180);
        this.bgAlignBottomBtn.setOnClickListener(new BottomAlignClick());
        this.textAlignLeftIcon = findViewById(R.id.iv_text_align_left);
        this.textAlignCenterIcon = findViewById(R.id.iv_text_align_center);
        this.textAlignRightIcon = findViewById(R.id.iv_text_align_right);

        this.textAlignLeftBtn = findViewById(R.id.btn_text_align_left);
        this.textAlignLeftBtn.setOnClickListener(new LeftAlignClick());
        this.textAlignCenterBtn = findViewById(R.id.btn_text_align_center);
        this.textAlignCenterBtn.setOnClickListener(new CenterAlignClick());
        this.textAlignRightBtn = findViewById(R.id.btn_text_align_right);
        this.textAlignRightBtn.setOnClickListener(new RightAlignClick());
    }

    public void updateLabels() {
        // The line label shows raw progress, while the word label shows progress divided by 10
        // with integer division, so word progress 25 shows 2 even though the listener applies 2.5
        // dp.
        this.lineCountText.setText(Easing.newBuilder("").append(this.lineSpacingSeek.getProgress()).toString());
        this.wordCountText.setText(Easing.newBuilder("").append(this.wordSpacingSeek.getProgress() / 10).toString());
    }

    /**
     * Highlights the button matching the renderer's alignment by selecting it and tinting its icon
     * with the theme color, graying the other two icons; an alignment other than these three
     * leaves the UI unchanged. It reads textSticker, so setTextSticker must have run.
     */
    public void updateAlignmentUi() {
        TextRenderer.Alignment currentAlignment = this.textSticker.textRenderer.alignment;
        if (currentAlignment == TextRenderer.Alignment.LEFT) {
            this.textAlignLeftBtn.setSelected(true);
            this.textAlignLeftIcon.setColorFilter(ContextCompat.getColor(ThisApplication.getInstance(), R.color.theme_color));
            this.textAlignCenterIcon.setColorFilter(ContextCompat.getColor(ThisApplication.getInstance(), R.color.Gray));
            this.textAlignRightIcon.setColorFilter(ContextCompat.getColor(ThisApplication.getInstance(), R.color.Gray));
            this.textAlignRightBtn.setSelected(false);
            this.textAlignCenterBtn.setSelected(false);
        } else if (currentAlignment == TextRenderer.Alignment.RIGHT) {
            this.textAlignLeftBtn.setSelected(false);
            this.textAlignLeftIcon.setColorFilter(ContextCompat.getColor(ThisApplication.getInstance(), R.color.Gray));
            this.textAlignCenterIcon.setColorFilter(ContextCompat.getColor(ThisApplication.getInstance(), R.color.Gray));
            this.textAlignRightIcon.setColorFilter(ContextCompat.getColor(ThisApplication.getInstance(), R.color.theme_color));
            this.textAlignRightBtn.setSelected(true);
            this.textAlignCenterBtn.setSelected(false);
        } else if (currentAlignment == TextRenderer.Alignment.CENTER) {
            this.textAlignLeftBtn.setSelected(false);
            this.textAlignRightBtn.setSelected(false);
            this.textAlignCenterBtn.setSelected(true);
            this.textAlignLeftIcon.setColorFilter(ContextCompat.getColor(ThisApplication.getInstance(), R.color.Gray));
            this.textAlignCenterIcon.setColorFilter(ContextCompat.getColor(ThisApplication.getInstance(), R.color.theme_color));
            this.textAlignRightIcon.setColorFilter(ContextCompat.getColor(ThisApplication.getInstance(), R.color.Gray));
        }
    }

    
    /**
     * This listener is told through onEditFinished after every change made from this panel.
     */
    public void setBaseTextEditListener(TextEditListener listener) {
        this.editListener = listener;
    }

    public void setTextSticker(TextSticker sticker) {
        this.textSticker = sticker;
        // Listeners are removed first so the setProgress calls below don't fire them, which would
        // write the values back to the sticker and report an edit that the user never made.
        this.wordSpacingSeek.setOnSeekBarChangeListener(null);
        this.lineSpacingSeek.setOnSeekBarChangeListener(null);
        // Letter spacing in px is converted to dp and scaled by 10, the inverse of
        // WordSpacingListener; a spacing that converts to 3 dp puts the bar at 30.
        this.wordSpacingSeek.setProgress(DialogManager.pxToDp(getContext(), sticker.textRenderer.letterSpacing * 10));
        // The line gap is converted from px to dp, matching LineSpacingListener, which converts
        // whole-dp progress back to px.
        this.lineSpacingSeek.setProgress(DialogManager.pxToDp(getContext(), sticker.textRenderer == null ? 1 : sticker.textRenderer.lineGap));
        updateLabels();
        updateAlignmentUi();
        // New listeners are created for each sticker and keep their own reference to it.
        this.wordSpacingSeek.setOnSeekBarChangeListener(new WordSpacingListener(sticker));
        this.lineSpacingSeek.setOnSeekBarChangeListener(new LineSpacingListener(sticker));
    }


    /**
     * Uses the sticker captured at setTextSticker time, not the panel's textSticker field.
     */
    public class WordSpacingListener implements SeekBar.OnSeekBarChangeListener {
        public final TextSticker sticker;

        public WordSpacingListener(TextSticker sticker) {
            this.sticker = sticker;
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress counts tenths of a dp, so progress 25 means 2.5 dp before conversion to
            // pixels.
            int spacing = DialogManager.dpToPx(getContext(), ((float) seekBar.getProgress()) / 10.0f);

            // Any negative conversion result is clamped to 0, so letter spacing is never negative.
            if (spacing < 0) {
                spacing = 0;
            }

            // The same px value goes to both the sticker and its renderer so they agree.
            this.sticker.letterSpacing = spacing;

            if (sticker.textRenderer != null) {
                sticker.textRenderer.letterSpacing = spacing;
                sticker.textRenderer.layout();
            }

            // wrapText runs after the renderer has been laid out with the new spacing.
            this.sticker.wrapText();
            updateLabels();
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Like WordSpacingListener, it keeps its own sticker reference, but it reads progress as whole
     * dp and applies no clamp.
     */
    public class LineSpacingListener implements SeekBar.OnSeekBarChangeListener {
        public final TextSticker sticker;

        public LineSpacingListener(TextSticker sticker) {
            this.sticker = sticker;
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 12 means 12 dp, converted to px and stored as the sticker's line spacing.
            this.sticker.lineSpacing = DialogManager.dpToPx(getContext(), seekBar.getProgress());
            if (sticker.textRenderer != null) {
                // The renderer's lineGap is copied from the sticker so both hold the same px
                // value.
                this.sticker.textRenderer.lineGap = this.sticker.lineSpacing;
                this.sticker.textRenderer.layout();
            }
            this.sticker.wrapText();
            updateLabels();
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * An empty handler; its only effect is making the panel clickable.
     */
    public class NoOpClickListener implements OnClickListener {
        public NoOpClickListener() {
        }

        @Override
        public void onClick(View view) {
        }
    }

    // Moves the text box one step left: right -> center -> left.
    public class LeftBgAlignClick implements OnClickListener {
        public LeftBgAlignClick() {
        }

        @Override
        public void onClick(View view) {
            int gravity = textSticker.horizontalGravity;
            // From LEFT or any value other than RIGHT and CENTER_HORIZONTAL, gravity stays as it
            // is, but onEditFinished still fires below.
            if (gravity != Gravity.RIGHT) {
                if (gravity == Gravity.CENTER_HORIZONTAL) {

                    textSticker.horizontalGravity = Gravity.LEFT;
                    textSticker.updateOffsets();

                }
            } else {
                textSticker.horizontalGravity = Gravity.CENTER_HORIZONTAL;
                textSticker.updateOffsets();
            }
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }
    }

    // Moves the text box one step up: bottom -> center -> top.
    public class TopAlignClick implements OnClickListener {
        public TopAlignClick() {
        }

        @Override
        public void onClick(View view) {
            int gravity = textSticker.verticalGravity;
            // From TOP or any value other than BOTTOM and CENTER_VERTICAL, nothing moves, but
            // onEditFinished still fires.
            if (Gravity.BOTTOM == gravity) {
                textSticker.verticalGravity = Gravity.CENTER_VERTICAL;
                textSticker.updateOffsets();
            } else if (Gravity.CENTER_VERTICAL == gravity) {

                textSticker.verticalGravity = Gravity.TOP;
                textSticker.updateOffsets();

            }
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }
    }

    // Moves the text box one step right: left -> center -> right.
    public class RightBgAlignClick implements OnClickListener {
        public RightBgAlignClick() {
        }

        @Override
        public void onClick(View view) {
            int gravity = textSticker.horizontalGravity;
            // From RIGHT or any value other than LEFT and CENTER_HORIZONTAL, gravity stays as it
            // is; the edit listener is still notified.
            if (gravity != Gravity.CENTER_HORIZONTAL) {
                if (gravity == Gravity.LEFT) {

                    textSticker.horizontalGravity = Gravity.CENTER_HORIZONTAL;
                    textSticker.updateOffsets();

                }
            } else {
                textSticker.horizontalGravity = Gravity.RIGHT;
                textSticker.updateOffsets();
            }
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }
    }

    // Moves the text box one step down: top -> center -> bottom.
    public class BottomAlignClick implements OnClickListener {
        public BottomAlignClick() {
        }

        @Override
        public void onClick(View view) {
            int gravity = textSticker.verticalGravity;
            // From BOTTOM or any value other than TOP and CENTER_VERTICAL, nothing moves; the edit
            // listener is still notified.
            if (Gravity.TOP == gravity) {

                textSticker.verticalGravity = Gravity.CENTER_VERTICAL;
                textSticker.updateOffsets();

            } else if (Gravity.CENTER_VERTICAL == gravity) {
                textSticker.verticalGravity = Gravity.BOTTOM;
                textSticker.updateOffsets();
            }
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }
    }

    /**
     * The three alignment click classes differ only in the Alignment value they apply.
     */
    public class RightAlignClick implements OnClickListener {
        public RightAlignClick() {
        }

        @Override
        public void onClick(View view) {
            TextRenderer.Alignment align = TextRenderer.Alignment.RIGHT;
            // Stored on the sticker as well as the renderer, so the value survives when no
            // renderer exists yet.
            textSticker.alignment = align;
            if (textSticker.textRenderer != null) {
                textSticker.textRenderer.alignment = align;
                textSticker.textRenderer.layout();
            }
            textSticker.wrapText();
            // updateAlignmentUi reads textSticker.textRenderer.alignment, which was just set
            // above, so the highlight moves to this button.
            updateAlignmentUi();
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }
    }

    public class CenterAlignClick implements OnClickListener {
        public CenterAlignClick() {
        }

        @Override
        public void onClick(View view) {
            TextRenderer.Alignment align = TextRenderer.Alignment.CENTER;
            textSticker.alignment = align;
            // The renderer is laid out again before wrapText so wrapping uses the centered layout.
            if (textSticker.textRenderer != null) {
                textSticker.textRenderer.alignment = align;
                textSticker.textRenderer.layout();
            }
            textSticker.wrapText();
            updateAlignmentUi();
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }
    }

    public class LeftAlignClick implements OnClickListener {
        public LeftAlignClick() {
        }

        @Override
        public void onClick(View view) {
            TextRenderer.Alignment align = TextRenderer.Alignment.LEFT;
            textSticker.alignment = align;
            // As with the other alignments, layout() runs only when a renderer exists; wrapText
            // runs either way.
            if (textSticker.textRenderer != null) {
                textSticker.textRenderer.alignment = align;
                textSticker.textRenderer.layout();
            }
            textSticker.wrapText();
            updateAlignmentUi();
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }
    }
}
