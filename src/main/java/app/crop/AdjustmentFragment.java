/*
 * Builds the photo editor's adjustment panel, where seven sliders each set one tone value, and
 * renders those values onto a bitmap with a RenderScript kernel. Slider moves go through
 * onProgressChanged, which converts progress into the value range of the matching AdjustmentType
 * and stores it in values by ordinal. transformBitmap then passes the whole array to
 * applyAdjustments. The Reset button animates every slider back to its midpoint and leaves the
 * final snap to defaults to ResetAnimationListener. The enum's declaration order is shared by the
 * slider tags, the values array and the script variable slots.
 */
package app.crop;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.renderscript.Allocation;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Type;

import app.ui.ScriptAdjustments;

import com.jalsanex.video.maker.CustomView.TwoThumbSeekBar;
import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import app.util.AppUtils;
import app.ui.dialog.DialogManager;

public class AdjustmentFragment extends EditPhotoFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * One inflated row per AdjustmentType, indexed by ordinal. It is filled in onViewCreated, so
     * the seek callbacks and the Reset button assume the view already exists.
     */
    public View[] seekItems;
    /**
     * Current adjustment values by AdjustmentType ordinal. applyAdjustments reads them by position
     * as exposure, brightness, contrast, saturation, temperature, highlights and shadows.
     */
    public float[] values;

    /**
     * Each constant carries its slider label and its value range. The default sits at the slider's
     * midpoint, so the lower half of the track spans min to default and the upper half spans
     * default to max, even when the two spans differ in size, as with EXPOSURE (1.3 below, 0.7
     * above).
     */
    public enum AdjustmentType {
        EXPOSURE(c.b.a.a.a_2.c(R.string.exposure), -1.3f, 0.0f, 0.7f),
        BRIGHTNESS(c.b.a.a.a_2.c(R.string.brightness), -0.3f, 0.0f, 0.3f),
        CONTRAST("Contrast", 0.5f, 1.0f, 1.5f),
        SATURATION("Saturation", 0.0f, 1.0f, 2.0f),
        TEMPERATURE(c.b.a.a.a_2.c(R.string.warmth), -0.2f, 0.0f, 0.2f),
        HIGHLIGHTS(c.b.a.a.a_2.c(R.string.highlights), -1.0f, 0.0f, 1.0f),
        SHADOWS(c.b.a.a.a_2.c(R.string.shadows), -1.0f, 0.0f, 1.0f);
        
        public final float defaultValue;
        public final String label;
        public final float max;
        public final float min;

        private AdjustmentType(String label, float min, float defaultValue, float max) {
            this.label = label;
            this.min = min;
            this.defaultValue = defaultValue;
            this.max = max;
        }
    }

    public AdjustmentFragment() {
        AdjustmentType.values();
        // Sized for the seven constants, since applyAdjustments reads indices 0 to 6 without
        // checking the length.
        this.values = new float[7];
        this.mode = EditPhotoActivity.EditTool.ADJUSTMENT;
        this.overlayEnabled = true;
        this.needsRender = true;
    }

    /**
     * target must not be longer than the number of constants, or indexing values throws.
     */
    public static void resetValues(float[] target) {
        AdjustmentType[] values = AdjustmentType.values();
        for (int i = 0; i < target.length; i++) {
            // Copies by position, so target[i] gets the default of the i-th constant; for example
            // index 2 (CONTRAST) becomes 1.0.
            target[i] = values[i].defaultValue;
        }
    }

    /**
     * Returns the input bitmap itself when every value equals its default. Otherwise it returns a
     * new bitmap of the same size and config. adjustments must hold seven values in ordinal order.
     */
    public static Bitmap applyAdjustments(Bitmap bitmap, Context context, float[] adjustments)
    {
        // Scans for the first value that differs from its constant's default and stops there. An
        // empty array counts as unchanged.
        boolean changed = false;
        int i = 0;
        while (true)
        {
            if (i >= adjustments.length)
            {
                break;
            }
            if (adjustments[i] != AdjustmentType.values()[i].defaultValue)
            {
                changed = true;
                break;
            }
            i++;
        }

        // Nothing differs from the defaults, so the original bitmap is returned
        if (!changed) {
            return bitmap;
        }
        // The RenderScript context is shared through the application object, so context must
        // belong to that application. Only the script and the allocations made here are destroyed.
        RenderScript renderScript = ((ThisApplication) context.getApplicationContext()).renderScript;
        float exposure = adjustments[0];
        float brightness = adjustments[1];
        float contrast = adjustments[2];
        float saturation = adjustments[3];
        float temperature = adjustments[4];
        float highlights = adjustments[5];
        float shadows = adjustments[6];
        // The output bitmap copies the input's width, height and config, so the two allocations
        // can pass the type and dimension checks below.
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        ScriptAdjustments scriptAdjustments = new ScriptAdjustments(renderScript);
        Allocation createFromBitmap = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation createFromBitmap2 = Allocation.createFromBitmap(renderScript, createBitmap);
        synchronized (scriptAdjustments) {
            // Script variable slots 0 to 6 follow the enum order, so reordering the constants
            // changes which slot each value feeds.
            scriptAdjustments.setVar(0, exposure);
        }
        synchronized (scriptAdjustments) {
            scriptAdjustments.setVar(1, brightness);
        }
        synchronized (scriptAdjustments) {
            scriptAdjustments.setVar(2, contrast);
        }
        synchronized (scriptAdjustments) {
            scriptAdjustments.setVar(3, saturation);
        }
        synchronized (scriptAdjustments) {
            scriptAdjustments.setVar(4, temperature);
        }
        synchronized (scriptAdjustments) {
            scriptAdjustments.setVar(5, highlights);
        }
        synchronized (scriptAdjustments) {
            scriptAdjustments.setVar(6, shadows);
        }
        // Both allocations must be compatible with the script's four-byte-per-pixel element. On a
        // mismatch the script and both allocations are destroyed before the exception is thrown.
        if (!createFromBitmap.getType().getElement().isCompatible(scriptAdjustments.elementU8_4)) {
            scriptAdjustments.destroy();
            createFromBitmap.destroy();
            createFromBitmap2.destroy();
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!createFromBitmap2.getType().getElement().isCompatible(scriptAdjustments.elementU8_4)) {
            scriptAdjustments.destroy();
            createFromBitmap.destroy();
            createFromBitmap2.destroy();
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type type = createFromBitmap.getType();
            Type type2 = createFromBitmap2.getType();
            // Input and output types must agree in count, in each dimension, and in faces and
            // mipmaps before the kernel runs.
            if (type.getCount() == type2.getCount() && type.getX() == type2.getX() && type.getY() == type2.getY() && type.getZ() == type2.getZ() && type.hasFaces() == type2.hasFaces() && type.hasMipmaps() == type2.hasMipmaps()) {
                // Runs the kernel in slot 1 from the input allocation into the output allocation,
                // then copies the result into the new bitmap before the RenderScript objects are
                // released.
                scriptAdjustments.forEach(1, createFromBitmap, createFromBitmap2, null, null);
                createFromBitmap2.copyTo(createBitmap);
                scriptAdjustments.destroy();
                createFromBitmap.destroy();
                createFromBitmap2.destroy();
                return createBitmap;
            } else {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
        }
    }

    @Override
    public Bitmap transformBitmap(Bitmap bitmap) {
        // Uses the activity as the context for reaching the shared RenderScript, and applies the
        // fragment's current values.
        return applyAdjustments(bitmap, this.activity, this.values);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The tag set in onViewCreated holds the constant's ordinal, which picks both the value
        // range and the row whose label is updated.
        AdjustmentType adjustmentType = AdjustmentType.values()[((Integer) seekBar.getTag()).intValue()];
        // The label maps progress from 0..max onto -100..100 and rounds it, so the midpoint of the
        // track reads as the centre of that scale.
        int percent = Math.round(AppUtils.mapRange((float) seekBar.getProgress(), 0.0f, (float) seekBar.getMax(), -100.0f, 100.0f));
        ((TextView) this.seekItems[((Integer) seekBar.getTag()).intValue()].findViewById(R.id.value_text)).setText(percent+"");
        // The midpoint splits the track. Below it, progress maps from [0, half] onto [min,
        // default]; at or above it, from [half, max] onto [default, max]. With max 1000000 the
        // split is 500000, so progress 500000 takes the upper branch and starts at the default.
        float max = ((float) seekBar.getMax()) / 2.0f;
        float value = (float) progress;
        value = value < max ? AppUtils.mapRange(value, 0.0f, max, adjustmentType.min, adjustmentType.defaultValue) : AppUtils.mapRange(value, max, (float) seekBar.getMax(), adjustmentType.defaultValue, adjustmentType.max);
        this.values[adjustmentType.ordinal()] = value;
        // Runs on every change, including each step of the Reset animation.
        refreshPreview();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, the row's numeric readout fades in over its name; onStopTrackingTouch
        // reverses both fades.
        View view = this.seekItems[((Integer) seekBar.getTag()).intValue()];
        view.findViewById(R.id.value_text).animate().alpha(1.0f).start();
        view.findViewById(R.id.name_text).animate().alpha(0.0f).start();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        View view = this.seekItems[((Integer) seekBar.getTag()).intValue()];
        view.findViewById(R.id.value_text).animate().alpha(0.0f).start();
        view.findViewById(R.id.name_text).animate().alpha(1.0f).start();
    }

    public void onViewCreated(View view, Bundle bundle) {
        this.topBar.nextButtonText.setText(R.string.reset);
        this.topBar.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Touch stays off until the last slider's animation ends, and
                // ResetAnimationListener turns it back on there.
                AdjustmentFragment.this.activity.touchEnabled = false;
                for (int i = 0; i < AdjustmentFragment.this.seekItems.length; i++) {
                    SeekBar seekBar = (SeekBar) AdjustmentFragment.this.seekItems[i].findViewById(R.id.seek_bar);
                    // Each slider animates from its current progress to the midpoint over 250 ms.
                    // Every step goes through onProgressChanged, so values and the preview follow
                    // the animation.
                    ObjectAnimator animator = ObjectAnimator.ofInt(seekBar, "progress", new int[]{seekBar.getProgress(), seekBar.getMax() / 2});
                    animator.setDuration(250);
                    animator.start();
                    // Only the last animator gets the end listener. All animators share the same
                    // duration, and at the end the listener writes exact defaults into every slot
                    // of values.
                    if (i == AdjustmentFragment.this.seekItems.length - 1) {
                        animator.addListener(new ResetAnimationListener(AdjustmentFragment.this));
                    }
                }
            }
        });
        ScrollView scrollView = new ScrollView(getContext());
        // The option rows scroll inside a fixed area 200 dp tall.
        this.optionsHolder.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DialogManager.dpToPx(getContext(), 200.0f)));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.seekItems = new View[7];
        for (int i = 0; i < this.seekItems.length; i++) {
            AdjustmentType adjustmentType = AdjustmentType.values()[i];
            this.seekItems[i] = getLayoutInflater().inflate(R.layout.photo_editing_adjustment_seek_item, null);
            linearLayout.addView(this.seekItems[i]);
            ((TextView) this.seekItems[i].findViewById(R.id.name_text)).setText(adjustmentType.label);
            TwoThumbSeekBar seekBar = (TwoThumbSeekBar) this.seekItems[i].findViewById(R.id.seek_bar);
            // The large maximum gives fine steps; half of it, 500000, is where each default value
            // sits.
            seekBar.setMax(1000000);
            int max = seekBar.getMax() / 2;
            float value = this.values[adjustmentType.ordinal()];
            // Reverses the mapping in onProgressChanged so the sliders reopen at the stored
            // values: below the default a value is placed in [0, half], otherwise in [half, max].
            if (value < adjustmentType.defaultValue) {
                seekBar.setProgress(Math.round(AppUtils.mapRange(value, adjustmentType.min, adjustmentType.defaultValue, 0.0f, (float) max)));
            } else {
                seekBar.setProgress(Math.round(AppUtils.mapRange(value, adjustmentType.defaultValue, adjustmentType.max, (float) max, (float) seekBar.getMax())));
            }
            // The three seek callbacks use this ordinal tag to find the constant and its row.
            seekBar.setTag(Integer.valueOf(adjustmentType.ordinal()));
            seekBar.setProgressColor(getContext().getResources().getColor(R.color.orange));
            seekBar.setOnSeekBarChangeListener(this);
        }
        // The base implementation runs only after the rows and listeners exist.
        super.onViewCreated(view, bundle);
    }
}
