/*
 * Applies one of a numbered set of photo filters to a single bitmap and returns the filtered
 * bitmap. applyFilter wraps the input in a one-element array, replaces the shared results array,
 * and picks a chain of steps by filter number: 3D color lookup tables, per-channel curves read
 * from gradient images, blended texture layers, sharpening, a vignette, a noise grain and a
 * brightness script. Each step method reads the array it is given and writes its output into
 * results at the same index. A later step is either fed results to keep working on the earlier
 * output, or fed the original array with results as a layer to mix the effect back over the
 * original. All RenderScript work runs on the context held by renderer, and filter asset images
 * come from bitmapLoader.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsic3DLUT;
import androidx.renderscript.ScriptIntrinsicConvolve3x3;
import androidx.renderscript.Type;

import app.transition.Easing;
import app.ui.BitmapUtils;
import app.ui.ScriptBrightness;
import app.ui.ScriptRgbCurve;
import app.util.AppUtils;

import com.jalsanex.video.maker.R;

public class FilterProcessor {

    /**
     * Supplies the RenderScript context used by every step and the blur used by filter 15;
     * applyLut also locks on it while it builds its lookup table.
     */
    public BlurHelper renderer;
    /**
     * Output slots shared by every step method, which write their result at the index of the input
     * they processed, so this must be at least as long as any array passed to a step; applyFilter
     * replaces it on each call.
     */
    public Bitmap[] results;
    /**
     * Decodes the filter asset images; each method that decodes one recycles it before returning.
     */
    public BitmapUtils bitmapLoader;

    public FilterProcessor(Context context) {
        renderer = new BlurHelper(context);
        bitmapLoader = new BitmapUtils(context);
    }

    /**
     * The RenderScript context is the application's shared one, so it is not destroyed here and
     * filters keep working on this and every other instance.
     */
    public void release() {
    }

    /**
     * Runs the steps chosen by filter on one bitmap and returns results[0]; for 0, 7, 18 and any
     * number not listed, that is the very bitmap passed in, not a copy.
     */
    public Bitmap  applyFilter(final int filter, final int paramater, final Bitmap bitmap) {
        // Steps take arrays, so the single input is wrapped; results gets one fresh slot to match.
        Bitmap[] temp = new Bitmap[] {bitmap};
        results = new Bitmap[1];
        switch (filter) {
            case 0:
                results = temp;
                break;

            case 1:
                applyLut(temp, R.drawable.lut_fuji_etarna_250_kodak_2395);
                break;

            case 2:
                applyLut(temp, R.drawable.lut_fuji_etarna_250_fuji_3510);
                break;

            case 3:
                applyLut(temp, R.drawable.lut_soft_warming_look);
                break;

            case 4:
                applyGradientCurve(temp, R.drawable.grad_black_white);
                // results holds the curve output here and is used as the layer over the untouched
                // original at half strength, so the grade is mixed back with the source.
                blendAll(temp, results, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 5:
                applyLut(temp, R.drawable.lut_vintage);
                // The vignette is drawn over the LUT output in results, and results is overwritten
                // with the vignetted copy.
                applyVignette(results, 0.3f);
                break;

            case 6:
                applyLut(temp, R.drawable.lut_faded);
                break;

            case 7:
            case 18:
                results = temp;
                break;

            case 8:
                applyLut(temp, R.drawable.lut_crisp_winter);
                break;

            case 9:
                applyLut(temp, R.drawable.lut_wintage);
                // Mixes the LUT output over the original at 0.7, so the original still shows
                // through.
                blendAll(temp, results, null, 0.7f);
                break;

            case 10:
                applyLut(temp, R.drawable.lut_retro_02);
                break;

            case 11:
                applyLut(temp, R.drawable.lut_retro_01);
                break;

            case 12:
                applyLut(temp, R.drawable.lut_deluts_armchair);
                break;

            case 13:
                applyGradientCurve(temp, R.drawable.grad_white_ton);
                blendAll(temp, results, PorterDuff.Mode.SCREEN, 0.5f);
                break;

            case 14:
                applyGradientCurve(temp, R.drawable.grad_black_white);
                break;

            case 15:
                // The noise grid is half the image size in each direction, then scaled up, which
                // makes each grain roughly 2x2 pixels; a 1000x800 image gives a 500x400 grid of
                // 200000 entries.
                int maxx = temp[0].getWidth() / 2;
                int maxy = temp[0].getHeight() / 2;
                int[] rawNoise = new int[maxx * maxy];
                int n = 0;
                boolean white = false;

                for (int x = 0; x < maxx; x++) {
                    for (int y = 0; y < maxy; y++) {
                        // The flag flips on every entry in fill order, so every other entry is a
                        // random opaque gray and the rest are 0, which is fully transparent.
                        if (!white) {
                            int gray = (int) (Math.random() * 256);
                            rawNoise[n] = Color.argb(255, gray, gray, gray);
                            white = true;
                        } else {
                            rawNoise[n] = 0;
                            white = false;
                        }
                        n++;
                    }
                }

                final Bitmap bitmapNoise = Bitmap.createBitmap(rawNoise, maxx, maxy, Bitmap.Config.ARGB_8888);
                final Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapNoise, temp[0].getWidth(), temp[0].getHeight(), true);
                // createScaledBitmap may hand back its input, so the small grid is recycled only
                // when a separate scaled copy was made.
                if (bitmapNoise != bitmapScaled) bitmapNoise.recycle();

                // Apply noise layer
                for (int i = 0; i < results.length; i++) {
                    // The grain is overlaid at 0.2 strength on the original image.
                    results[i] = AppUtils.blendBitmaps(temp[i], bitmapScaled, PorterDuff.Mode.OVERLAY, 0.2f);
                }

                bitmapScaled.recycle();

                // Apply blur
                for (int i = 0; i < results.length; i++) {
                    // A light blur with 1.2 softens the grain before the color is removed.
                    results[i] = renderer.blurBitmap(results[i], 1.2f);
                }

                // Apply monochrome
                for (int i = 0; i < results.length; i++) {
                    Bitmap source = results[i];
                    Bitmap monochrome = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                    if (monochrome != null && !monochrome.isRecycled()) {
                        Canvas canvas = new Canvas(monochrome);
                        Paint paint = new Paint();
                        // Each output channel becomes 0.33 times the sum of red, green and blue
                        // plus 40, and alpha is kept; a pixel (100, 150, 200) gives 0.33 * 450 +
                        // 40 = 188.5 in all three channels, so the image is gray and lifted.
                        paint.setColorFilter(new ColorMatrixColorFilter(new float[] {
                                0.33f, 0.33f, 0.33f, 0.0f, 40.0f,
                                0.33f, 0.33f, 0.33f, 0.0f, 40.0f,
                                0.33f, 0.33f, 0.33f, 0.0f, 40.0f,
                                0.0f, 0.0f, 0.0f, 1.0f, 0.0f}));
                        canvas.drawBitmap(source, 0.0f, 0.0f, paint);
                        source = monochrome;
                    }
                    // If the monochrome bitmap could not be used, the blurred grain image is kept
                    // as the result.
                    results[i] = source;
                }
                break;

            case 16:
                applyGradientCurve(temp, R.drawable.grad_1971);
                blendAll(temp, results, null, 0.6f);
                break;

            case 17:
                applyGradientCurve(temp, R.drawable.grad_fashion);
                blendAll(temp, results, PorterDuff.Mode.OVERLAY, 0.6f);
                break;

            case 19:
                applyLut(temp, R.drawable.lut_japanese_50);
                blendAll(temp, results, null, 0.5f);
                break;

            case 20:
                applyLut(temp, R.drawable.lut_foggynight);
                break;

            case 21:
                applyLut(temp, R.drawable.lut_futuristic);
                break;

            case 22:
                applyLut(temp, R.drawable.lut_late_sunset);
                break;

            case 23:
                applyLut(temp, R.drawable.lut_moonlight);
                blendAll(temp, results, null, 0.8f);
                break;

            case 24:
                for (int i = 0; i < results.length; i++) {
                    Bitmap source = temp[i];
                    Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                    // A new script object is created and destroyed for each bitmap.
                    ScriptBrightness brightnessScript = new ScriptBrightness(renderer.renderScript);
                    Allocation input = Allocation.createFromBitmap(renderer.renderScript, source);
                    Allocation outputAllocation = Allocation.createFromBitmap(renderer.renderScript, output);
                    synchronized (brightnessScript) {
                        // Global slot 0 is set to 50.0 before slot 0 is invoked and the kernel
                        // runs, so the kernel sees the value.
                        brightnessScript.setVar(0, 50.0f);
                    }
                    brightnessScript.invoke(0);
                    // The kernel works on four unsigned bytes per pixel; on mismatch the script
                    // and both allocations are destroyed before throwing.
                    if (!input.getType().getElement().isCompatible(brightnessScript.elementU8x4)) {
                        brightnessScript.destroy();
                        input.destroy();
                        outputAllocation.destroy();
                        throw new RSRuntimeException("Type mismatch with U8_4!");
                    }
                    if (!outputAllocation.getType().getElement().isCompatible(brightnessScript.elementU8x4)) {
                        brightnessScript.destroy();
                        input.destroy();
                        outputAllocation.destroy();
                        throw new RSRuntimeException("Type mismatch with U8_4!");
                    }
                    Type inputType = input.getType();
                    Type outputType = outputAllocation.getType();
                    // Input and output must have the same shape; output was made from the source's
                    // width, height and config, so this holds when the two allocations get the
                    // same type.
                    if (inputType.getCount() != outputType.getCount() || inputType.getX() != outputType.getX()
                            || inputType.getY() != outputType.getY() || inputType.getZ() != outputType.getZ()
                            || inputType.hasFaces() != outputType.hasFaces()
                            || inputType.hasMipmaps() != outputType.hasMipmaps()) {
                        throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
                    }
                    // Kernel slot 1 processes every input pixel into the matching output pixel.
                    brightnessScript.forEach(1, input, outputAllocation, null, null);
                    outputAllocation.copyTo(output);
                    brightnessScript.destroy();
                    input.destroy();
                    outputAllocation.destroy();
                    results[i] = output;
                }
                break;

            case 25:
                applyLut(temp, R.drawable.lut_fuji_neopan_1600);
                // Sharpening runs on the LUT output, not on the original.
                applySharpen(results, 0.15f);
                break;

            case 26:
                applyLut(temp, R.drawable.lut_face_and_color_correction);
                break;

            case 27:
                applyGradientCurve(temp, R.drawable.grad_duotone);
                break;

            case 28:
                // The texture is overlaid on the original first, and the LUT is then applied to
                // that blended result held in results.
                applyBlendLayer(temp, R.drawable.lut_perpetua_grad, PorterDuff.Mode.OVERLAY, 0.3f);
                applyLut(results, R.drawable.lut_perpetua);
                break;

            case 29:
                applyLut(temp, R.drawable.lut_mountain);
                applySharpen(results, 0.15f);
                // Sharpen then vignette both work on results in turn, so each builds on the
                // previous output.
                applyVignette(results, 0.5f);
                break;

            case 30:
                applyLut(temp, R.drawable.lut_hipster);
                applySharpen(results, 0.15f);
                break;

            case 31:
                applyLut(temp, R.drawable.lut_pastel_v2);
                break;

            case 32:
                applyLut(temp, R.drawable.lut_mellow);
                break;

            case 33:
                applyLut(temp, R.drawable.lut_light_and_dark);
                break;

            case 34:
                applyLut(temp, R.drawable.lut_bright_white);
                applySharpen(results, 0.15f);
                break;

            case 35:
                applyLut(temp, R.drawable.lut_forest);
                applySharpen(results, 0.15f);
                break;

            case 36:
                applyLut(temp, R.drawable.lut_campfire_filter);
                break;

            case 37:
                applyLut(temp, R.drawable.lut_splittone);
                break;

            case 38:
                applyLut(temp, R.drawable.lut_sepiatone);
                break;

            case 39:
                applyGradientCurve(temp, R.drawable.grad_coffe_tune);
                break;

            case 40:
                applyLut(temp, R.drawable.lut_painting_filter);
                break;

            case 41:
                applyBlendLayer(temp, R.drawable.blend_mid_gen_color, PorterDuff.Mode.OVERLAY, 0.4f);
                break;

            case 42:
                applyBlendLayer(temp, R.drawable.blend_color_spreed, PorterDuff.Mode.SCREEN, 0.5f);
                break;

            case 43:
                applyLut(temp, R.drawable.lut_tension_green);
                break;

            case 44:
                applyBlendLayer(temp, R.drawable.blend_huecolor1, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 45:
                applyBlendLayer(temp, R.drawable.blend_huecolor2, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 46:
                applyBlendLayer(temp, R.drawable.blend_huecolor3, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 47:
                applyBlendLayer(temp, R.drawable.blend_hue_color, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 48:
                applyBlendLayer(temp, R.drawable.blend_huecolor5, PorterDuff.Mode.OVERLAY, 0.5f);
                break;

            case 49:
                applyGradientCurve(temp, R.drawable.grad_duotone_3);
                break;

            case 50:
                applyGradientCurve(temp, R.drawable.grad_duotone_7);
                break;

            case 51:
                applyGradientCurve(temp, R.drawable.grad_duotone_2);
                break;

            case 52:
                applyGradientCurve(temp, R.drawable.grad_duotone_4);
                break;

            case 53:
                applyGradientCurve(temp, R.drawable.grad_duotone_6);
                break;

            case 54:
                applyGradientCurve(temp, R.drawable.grad_duotone_5);
                break;

            case 55:
                applyGradientCurve(temp, R.drawable.grad_duotone_8);
                break;

            default:
                results = temp;
                break;
        }

        // Holds the output of the last step in the chosen case.
        return results[0];
    }

    /**
     * Builds a 64x64x64 color table from a tiled LUT image and maps every bitmap through it,
     * writing each output to results at the same index.
     */
    public final void applyLut(final Bitmap[] bitmaps, final int resource) {
        final Bitmap lutBitmap = bitmapLoader.decodeResourceSampled(resource);
        final Allocation tableAllocation;

        // Only building and filling the table is done under the lock on renderer; applying it to
        // the bitmaps happens outside.
        synchronized (renderer) {
            final int lutSize = 64;

            final Type.Builder tableType = new Type.Builder(renderer.renderScript, Element.U8_4(renderer.renderScript));
            tableType.setX(lutSize);
            tableType.setY(lutSize);
            tableType.setZ(lutSize);

            // One four-byte cell per table entry, 64 * 64 * 64 = 262144 cells.
            tableAllocation = Allocation.createTyped(renderer.renderScript, tableType.create());

            final int lutWidth = lutBitmap.getWidth();
            final int lutHeight = lutBitmap.getHeight();

            // === Build 3D RGB LUT for Script:
            final int[] colorsData = new int[lutWidth * lutHeight];
            // lutData holds the image pixels as read; colorsData holds the reordered table in
            // slice, row, column order.
            final int[] lutData = new int[lutWidth * lutHeight];
            lutBitmap.getPixels(lutData, 0, lutWidth, 0, 0, lutWidth, lutHeight);

            // The source image holds the 64 slices as tiles, 8 per row
            for (int slice = 0; slice < lutSize; slice++) {
                for (int row = 0; row < lutSize; row++) {
                    for (int column = 0; column < lutSize; column++) {
                        int sourceIndex;
                        try {
                            // Tile row slice / 8 starts lutSize pixel rows down per tile row, and
                            // tile column slice % 8 starts 64 pixels across per tile column; slice
                            // 10 sits in tile row 1, column 2, so a 512-wide image gives a row
                            // offset of 32768 and a column offset of 128.
                            int tileRowOffset = slice / 8 * lutWidth * lutSize;
                            sourceIndex = Easing.index(row, lutWidth, slice % 8 * lutSize + tileRowOffset, column);
                        } catch (Exception e) {
                            // A cell whose index cannot be computed is skipped and stays 0 in the
                            // table.
                            continue;
                        }
                        int sourceColor = lutData[sourceIndex];
                        int targetIndex;
                        try {
                            targetIndex = Easing.index(row, lutSize, slice * lutSize * lutSize, column);
                        } catch (Exception e) {
                            continue;
                        }
                        int alpha = 0xFF000000;
                        // The variable blue takes bits 16 to 23, which are red in an Android ARGB
                        // int, and red takes the low byte, which is blue; repacking puts the
                        // source red in the low byte.
                        int blue = (sourceColor & 0x00ff0000) >> 16;
                        int green = (sourceColor & 0x0000ff00) >> 8;
                        int red = sourceColor & 0x000000ff;
                        // With alpha forced opaque and the red and blue bytes swapped, the int
                        // lands in memory on a little-endian device as the bytes red, green, blue,
                        // alpha, the order of a U8_4 cell.
                        int pack = alpha | (red << 16) | (green << 8) | blue;
                        colorsData[targetIndex] = pack;
                    }
                }
            }

            // ==== Copy data into allocation
            try {
                tableAllocation.copyFromUnchecked(colorsData);
            } catch (Exception ex) {
                // Copy failures are ignored
            }

        }

        // Applying LUT
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap source = bitmaps[i];
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            RenderScript renderScript = renderer.renderScript;
            // A new lookup intrinsic is created per bitmap, and all of them share the one table.
            ScriptIntrinsic3DLUT lutScript = ScriptIntrinsic3DLUT.create(renderScript, Element.RGBA_8888(renderScript));
            Allocation input = Allocation.createFromBitmap(renderer.renderScript, source);
            Allocation outputAllocation = Allocation.createFromBitmap(renderer.renderScript, output);
            // The table must be set before forEach; every pixel of input is mapped through it into
            // outputAllocation.
            lutScript.setLUT(tableAllocation);
            lutScript.forEach(input, outputAllocation);
            outputAllocation.copyTo(output);
            lutScript.destroy();
            input.destroy();
            outputAllocation.destroy();
            results[i] = output;
        }

        // The table is destroyed only after every bitmap has been processed, since each script
        // reads it during forEach.
        lutBitmap.recycle();
        tableAllocation.destroy();
    }

    /**
     * Decodes one texture image, sizes it to the first bitmap, and blends it over every bitmap
     * with the given mode and strength, writing results.
     */
    public final void applyBlendLayer(final Bitmap[] bitmaps, final int resource, final PorterDuff.Mode mode,
                                        final float alpha) {
        final Bitmap[] blendingLayer = new Bitmap[1];
        final Bitmap bitmap = bitmapLoader.decodeResourceSampled(resource);
        // Only the first bitmap's size is checked, so all bitmaps in the array are expected to
        // share it.
        if (bitmaps[0].getWidth() != bitmap.getWidth() || bitmaps[0].getHeight() != bitmap.getHeight()) {
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmaps[0].getWidth(), bitmaps[0].getHeight(), true);
            // The unscaled image is recycled only when scaling produced a separate object.
            if (bitmap != scaled) bitmap.recycle();
            blendingLayer[0] = scaled;

        } else {
            blendingLayer[0] = bitmap;
        }

        blendAll(bitmaps, blendingLayer, mode, alpha);
        // blendAll has already produced new bitmaps in results, so the layer can be recycled now.
        blendingLayer[0].recycle();
    }

    /**
     * Blends layers[k] over each bitmap, cycling through the layers; three bitmaps and two layers
     * pair with layers 0, 1, 0.
     */
    public final void blendAll(final Bitmap[] bitmaps, final Bitmap layers[], final PorterDuff.Mode mode, final float alpha) {
        int index = 0;
        for (int i = 0; i < bitmaps.length; i++) {
           // The layer is read before results[i] is written, so results can be passed in as
           // layers, as applyFilter does, and is then replaced slot by slot.
           results[i] = AppUtils.blendBitmaps(bitmaps[i],layers[index], mode, alpha);
            index++;
            if (index == layers.length) index = 0;
        }
    }

    /**
     * Reads a gradient image as four 256-entry lookup tables, one per channel, and runs a curve
     * script with them on every bitmap, writing results.
     */
    public final void applyGradientCurve(final Bitmap[] bitmaps, final int resId) {
        final Bitmap rawBitmap = bitmapLoader.decodeResourceSampled(resId);
        final int w = rawBitmap.getWidth(), h = rawBitmap.getHeight();
        // Four tables of 256 ints each: alpha, then red, green and blue.
        final int mArrayLength = 256 * 4;
        final int[] mArray = new int[mArrayLength];

        final int[] raw = new int[w * h];
        rawBitmap.getPixels(raw, 0, w, 0, 0, w, h);
        // Pixel i feeds entry i of every table, so the gradient image may hold at most 256 pixels,
        // such as 256x1; a larger one makes the blue write run past index 1023 and throw, and a
        // smaller one leaves the remaining entries at 0.
        for (int i = 0; i < raw.length; i++) {
            int input = raw[i];
            int alpha = Color.alpha(input);
            int red = Color.red(input);
            int green = Color.green(input);
            int blue = Color.blue(input);
            // 000 is an octal literal equal to 0, so alpha entries occupy indices 0 to 255.
            mArray[i + 000] = alpha;
            mArray[i + 256] = red;
            mArray[i + 512] = green;
            mArray[i + 768] = blue;
        }

        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap source = bitmaps[i];
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            ScriptRgbCurve curveScript = new ScriptRgbCurve(renderer.renderScript);
            Allocation inputAllocation = Allocation.createFromBitmap(renderer.renderScript, source);
            Allocation outputAllocation = Allocation.createFromBitmap(renderer.renderScript, output);
            synchronized (curveScript) {
                // 4096 bytes hold exactly the 1024 four-byte ints that are packed.
                FieldPacker packer = new FieldPacker(4096);
                for (int j = 0; j < mArrayLength; j++) {
                    try {
                        packer.addI32(mArray[j]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // The whole table is passed as global slot 0, a 1024-element array of 32-bit ints,
                // before the kernel runs.
                curveScript.setVar(0, packer, curveScript.elementI32, new int[] {mArrayLength});
            }
            if (!inputAllocation.getType().getElement().isCompatible(curveScript.elementU8x4)) {
                curveScript.destroy();
                inputAllocation.destroy();
                outputAllocation.destroy();
                throw new RSRuntimeException("Type mismatch with U8_4!");
            }
            if (!outputAllocation.getType().getElement().isCompatible(curveScript.elementU8x4)) {
                curveScript.destroy();
                inputAllocation.destroy();
                outputAllocation.destroy();
                throw new RSRuntimeException("Type mismatch with U8_4!");
            }
            Type inputType = inputAllocation.getType();
            Type outputType = outputAllocation.getType();
            if (inputType.getCount() != outputType.getCount() || inputType.getX() != outputType.getX()
                    || inputType.getY() != outputType.getY() || inputType.getZ() != outputType.getZ()
                    || inputType.hasFaces() != outputType.hasFaces()
                    || inputType.hasMipmaps() != outputType.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            // Kernel slot 1 maps each input pixel into the output through the tables.
            curveScript.forEach(1, inputAllocation, outputAllocation, null, null);
            outputAllocation.copyTo(output);
            curveScript.destroy();
            inputAllocation.destroy();
            outputAllocation.destroy();
            results[i] = output;
        }
        // The gradient image is recycled only after the tables were copied out of it.
        rawBitmap.recycle();
    }

    /**
     * Sharpens each bitmap with a 3x3 convolution whose strength is set by sharpeness, writing
     * results.
     */
    public final void applySharpen(final Bitmap[] bitmaps, final float sharpeness) {
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap source = bitmaps[i];
            // 3x3 sharpen kernel
            float negative = -sharpeness;
            // The weights add up to 1 (8s + 1 - 8s), so flat areas keep their value; with 0.15 the
            // center is 2.2, and a pixel of 150 surrounded by 100 gives 330 - 120 = 210, while a
            // flat 100 stays 100.
            float[] coefficients = {negative, negative, negative, negative, 8.0f * sharpeness + 1.0f,
                    negative, negative, negative, negative};
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            RenderScript renderScript = renderer.renderScript;
            ScriptIntrinsicConvolve3x3 convolve = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));
            Allocation input = Allocation.createFromBitmap(renderer.renderScript, source);
            Allocation outputAllocation = Allocation.createFromBitmap(renderer.renderScript, output);
            convolve.setCoefficients(coefficients);
            convolve.setInput(input);
            convolve.forEach(outputAllocation);
            outputAllocation.copyTo(output);
            convolve.destroy();
            input.destroy();
            outputAllocation.destroy();
            results[i] = output;
        }
    }

    /**
     * Draws each bitmap onto a new bitmap and darkens it toward the edges with a radial gradient,
     * writing results.
     */
    public final void applyVignette(final Bitmap[] bitmaps, final float amount) {
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap source = bitmaps[i];
            int width = source.getWidth();
            int height = source.getHeight();
            Bitmap vignetted = Bitmap.createBitmap(width, height, source.getConfig());
            if (vignetted != null && !vignetted.isRecycled()) {
                Canvas canvas = new Canvas(vignetted);
                canvas.drawBitmap(source, 0.0f, 0.0f, new Paint());
                // Radius works out to the longer side of the image
                int radius = width < height ? height - height * 2 / 100 * 0 / 3 : width - width * 2 / 100 * 0 / 3;
                Rect rect = new Rect(0, 0, width, height);
                RectF bounds = new RectF(rect);
                // The gradient runs from transparent at the center to black at the radius; for
                // 1080x1920 the radius is 1920 and a corner is about 1101 pixels out, so it
                // reaches about 57% of the way to black.
                RadialGradient gradient = new RadialGradient(rect.centerX(), rect.centerY(), radius,
                        Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(gradient);
                paint.setAntiAlias(true);
                paint.setDither(true);
                // The paint alpha scales the gradient; amount 0.3 gives 76, so that corner is
                // darkened by about 0.57 * 0.3, roughly 17%.
                paint.setAlpha((int) (255.0f * amount));
                canvas.drawRect(bounds, paint);
                source = vignetted;
            }
            // If the new bitmap could not be used, the source is kept unchanged.
            results[i] = source;
        }
    }


}
