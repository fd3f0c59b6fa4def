/*
 * Blurs bitmaps with RenderScript's intrinsic blur, using the RenderScript context stored on the
 * application object. blurBitmap allocates a new bitmap with the input's size and config and binds
 * input and output allocations. It runs the blur into the output, copies it back, and destroys the
 * per-call script and allocations, leaving the input bitmap untouched. The static method creates
 * each script type once on its own context and then destroys them all.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.BaseObj;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsic3DLUT;
import androidx.renderscript.ScriptIntrinsicBlur;
import androidx.renderscript.ScriptIntrinsicConvolve3x3;

import app.ScriptBrightness;
import app.ScriptConvolve;
import app.ScriptCurves;

import com.jalsanex.video.maker.ThisApplication;

public class BlurHelper {
    public RenderScript renderScript;
    /**
     * The cast requires the context's application to be a ThisApplication; the RenderScript
     * instance is taken from it and shared, not created here.
     */
    public BlurHelper(Context context){

        ThisApplication editorApplication = (ThisApplication) context.getApplicationContext();
        renderScript = editorApplication.renderScript;
    }

    public static void warmUpScripts(Context context){
        RenderScript rs = RenderScript.create(context);
        // Each script is created once and released right away
        BaseObj lookup = ScriptIntrinsic3DLUT.create(rs, Element.RGBA_8888(rs));
        BaseObj curves = new ScriptCurves(rs);
        BaseObj blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        BaseObj brightness = new ScriptBrightness(rs);
        BaseObj convolve3x3 = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
        BaseObj convolve = new ScriptConvolve(rs);

        lookup.destroy();
        curves.destroy();
        blur.destroy();
        brightness.destroy();
        convolve3x3.destroy();
        convolve.destroy();

        // Only this locally created context is destroyed; the shared instance used by blurBitmap
        // is unaffected.
        rs.destroy();
    }

    public Bitmap blurBitmap(Bitmap bmp, float radius) {

        Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),bmp.getConfig());
        final RenderScript rs = renderScript;
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation allocationIn = Allocation.createFromBitmap(renderScript, bmp);
        Allocation allocationOut = Allocation.createFromBitmap(renderScript, out);

        // ScriptIntrinsicBlur accepts radii with 0 < radius <= 25 and throws for other values.
        blur.setRadius(radius);
        blur.setInput(allocationIn);
        blur.forEach(allocationOut);
        allocationOut.copyTo(out);

        // Clean up
        blur.destroy();
        allocationIn.destroy();
        allocationOut.destroy();

        return out;
    }
}
