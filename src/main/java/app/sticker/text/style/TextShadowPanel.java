/*
 * Builds the text shadow editing panel and keeps one TextSticker's shadow settings in step with
 * its controls. setTextSticker must run first: it stores the sticker, syncs the buttons, direction
 * bar and palette from it, and only then attaches the direction listener. After that the off
 * button, light button, palette and direction bar each write straight to the sticker and report
 * through editListener.
 */
package app.sticker.text.style;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.sticker.text.TextSticker;
import app.text.layout.TextRenderer;
import app.ui.dialog.DialogManager;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.mymovie.widgets.text.TextColorSelectView;

public class TextShadowPanel extends FrameLayout {
    public TextColorSelectView colorSelect;
    public SeekBar directionBar;
    public View noneButton;
    public View lightButton;

    public LinearLayout dotLayout;
    public TextSticker sticker;
    public TextEditContainer.TextEditListener editListener;

    public TextShadowPanel(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_item_shadow, this, true);
        // Setting a click listener makes the panel clickable, so taps on its empty areas stop here
        // instead of reaching views behind it.
        setOnClickListener(new EmptyClickListener());
        colorSelect = findViewById(R.id.view_color_select);
        directionBar = findViewById(R.id.shadow_direction_bar);
        noneButton = findViewById(R.id.btn_text_shadow_none);
        lightButton = findViewById(R.id.btn_text_shadow_light);
        dotLayout = findViewById(R.id.shadow_dot_ll);
        noneButton.setOnClickListener(new NoneClickListener());
        lightButton.setOnClickListener(new LightClickListener());

        colorSelect.setSelectPos(9);
        colorSelect.setListener(new ShadowColorListener(this));
        // One dot marker per shadow direction step
        for (int i = 0; i <= directionBar.getMax(); i++) {
            // The loop runs through max inclusive, so a bar with max 4 gets five cells. Each cell
            // has weight 1, so the cells spread evenly, with a 4dp dot centred in each.
            FrameLayout f = new FrameLayout(getContext());
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.shape_seekbar_font_size_dot);
            int size = DialogManager.dpToPx(getContext(), 4f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER;
            f.addView(dot, lp);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llp.weight = 1;
            dotLayout.addView(f, llp);
        }
    }

    /**
     * Syncs the off and light buttons from the sticker, which setTextSticker must have set. While
     * the shadow is off, the palette shows no selection.
     */
    public void refreshState() {
        if (this.sticker.shadowType == TextRenderer.Anchor.NONE) {
            this.noneButton.setSelected(true);
        } else {
            this.noneButton.setSelected(false);
        }
        this.colorSelect.setNoneSelect(this.noneButton.isSelected());
        this.colorSelect.invalidate();
        // Exactly 0.001f is the light-off radius that LightClickListener writes, so any other
        // radius shows the light button as on.
        if (this.sticker.shadowRadius == 0.001f) {
            this.lightButton.setSelected(false);
        } else {
            this.lightButton.setSelected(true);
        }
    }

    public void setBaseTextEditListener(TextEditContainer.TextEditListener listener) {
        this.editListener = listener;
    }

    public void setTextSticker(final TextSticker textSticker) {
        this.sticker = textSticker;
        refreshState();
        // The listener is detached so the setProgress below does not fire onProgressChanged, which
        // would rewrite the shadow mode and report an edit.
        directionBar.setOnSeekBarChangeListener(null);
        TextRenderer.Anchor shadowType = textSticker.shadowType;
        // With the shadow off, the bar keeps its last step, so switching the shadow on reuses that
        // step; otherwise ordinal 3 maps back to progress 2.
        if (shadowType != TextRenderer.Anchor.NONE) {
            directionBar.setProgress(shadowType.ordinal() - 1);
        }
        // The first exact palette match wins; if no entry matches, the previous selection stays.
        for (int i = 0; i < TextColorSelectView.COLORS.length; i++) {
            if (textSticker.shadowColor == Color.parseColor(TextColorSelectView.COLORS[i])) {
                colorSelect.setSelectPos(i);
                break;
            }
        }
        directionBar.setOnSeekBarChangeListener(new DirectionChangeListener(textSticker));
    }

    /**
     * Holds the sticker passed in when the listener was created. Each setTextSticker installs a
     * new listener rather than updating this field.
     */
    public class DirectionChangeListener implements SeekBar.OnSeekBarChangeListener {
        public final TextSticker sticker;

        public DirectionChangeListener(TextSticker sticker) {
            this.sticker = sticker;

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (this.sticker != null) {
                this.sticker.setShadowMode(TextRenderer.Anchor.values()[1 + seekBar.getProgress()]);
            }
            if (editListener != null) {
                editListener.onEditFinished();
            }
            refreshState();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Toggles the radius between the 0.001f off value and 2dp in pixels, keeping the button state
     * in step.
     */
    public class LightClickListener implements OnClickListener {
        public LightClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (sticker.shadowRadius == 0.001f) {
                sticker.setShadowRadius(DialogManager.dpToPx(getContext(), 2f));
                lightButton.setSelected(true);
            } else {
                sticker.setShadowRadius(0.001f);
                lightButton.setSelected(false);
            }
            if (editListener != null) {
                editListener.onEditFinished();
            }
        }
    }

    public class NoneClickListener implements OnClickListener {
        public NoneClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Switching on restores the direction from the bar; switching off leaves the bar
            // untouched, so the next toggle returns to the same step.
            if (sticker.shadowType == TextRenderer.Anchor.NONE) {
                sticker.setShadowMode(TextRenderer.Anchor.values()[1 + directionBar.getProgress()]);
                noneButton.setSelected(false);
            } else {
                sticker.setShadowMode(TextRenderer.Anchor.NONE);
                noneButton.setSelected(true);
            }
            // The palette's none state mirrors the off button, as in refreshState.
            colorSelect.setNoneSelect(noneButton.isSelected());
            colorSelect.invalidate();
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
