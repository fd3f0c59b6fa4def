/*
 * Builds the focus (tilt-shift) tool of the photo editor, with three options: off, radial and
 * linear. The settings live as strings in focusParams, indexed by FocusParam ordinals.
 * onViewCreated builds the option buttons, loads those strings into a FocusRectView drawn over the
 * preview, and then calls refreshPreview. transformBitmap hands rendering to the static
 * renderFocusMask, which blurs the whole image and draws a sharp, mask-shaped copy back on top.
 */
package app.crop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import app.blur.FocusRectView;
import app.ui.BitmapUtils;
import app.ui.ConsumeTouchListener;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

import java.util.ArrayList;
import java.util.List;

public class FocusOptionsFragment extends EditPhotoFragment implements FocusRectView.FocusListener {
    /**
     * Each constant's ordinal is its slot in focusParams, so reordering the constants changes
     * which string every reader parses.
     */
    public enum FocusParam {
        TYPE,
        RECT_L,
        RECT_T,
        RECT_R,
        RECT_B,
        ROTATION,
    }

    /**
     * Type 0 means no effect: renderFocusMask returns its input untouched, and the off button
     * carries this tag.
     */
    public static final int FOCUS_OFF = 0;

    public FocusRectView focusView;

    public List<ImageView> optionIcons;
    public List<TextView> optionLabels = new ArrayList<>();
    /**
     * Type is an integer string, and the four edges are fractions of the image size, because
     * renderFocusMask multiplies them by width and height. Rotation is in degrees, as
     * Canvas.rotate expects.
     */
    public String[] focusParams = new String[FocusParam.values().length];

    public FocusOptionsFragment() {
        mode = EditPhotoActivity.EditTool.FOCUS;
        needsRender = true;
    }

    /**
     * Any exception, such as a null or unparseable parameter, is swallowed and the input bitmap is
     * returned, so callers may get back the same object they passed in.
     */
    public static Bitmap renderFocusMask(Bitmap image, Context context, String[] focusParams) {
        try {
            int focusType = Integer.parseInt(focusParams[FocusParam.TYPE.ordinal()]);
            if (focusType == FOCUS_OFF){
                return image;
            }
            RectF focusRect = new RectF();
            float l = Float.parseFloat(focusParams[FocusParam.RECT_L.ordinal()]);
            float t = Float.parseFloat(focusParams[FocusParam.RECT_T.ordinal()]);
            float r = Float.parseFloat(focusParams[FocusParam.RECT_R.ordinal()]);
            float b = Float.parseFloat(focusParams[FocusParam.RECT_B.ordinal()]);
            float rotation = Float.parseFloat(focusParams[FocusParam.ROTATION.ordinal()]);
            // Scales the normalized edges to pixels, e.g. l=0.25 and r=0.75 on an 800px-wide image
            // give left 200 and right 600.
            focusRect.set(l * image.getWidth(), t * image.getHeight(), r * image.getWidth(), b * image.getHeight());

            Bitmap focusMaskOriginal = null;
            int maskWidth = 0, maskHeight = 0;
            if (focusType == 1){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inScaled = false;
                options.inDither = true;
                options.inJustDecodeBounds = false;
                focusMaskOriginal = BitmapFactory.decodeResource(context.getResources(), R.drawable.radial_focus_mask, options);
                // The radial mask is twice the rect in both axes and is centred on it, e.g. a
                // 400x300 rect gives an 800x600 mask reaching half a rect beyond each edge.
                maskWidth = Math.round(focusRect.width() * 2);
                maskHeight = Math.round(focusRect.height() * 2);
            } else if (focusType == 2){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inScaled = false;
                options.inDither = true;
                options.inJustDecodeBounds = false;
                focusMaskOriginal = BitmapFactory.decodeResource(context.getResources(), R.drawable.linear_focus_mask, options);
                // The linear mask keeps the rect's width and doubles only its height. Any type
                // other than 1 or 2 leaves focusMaskOriginal null, so the scaling below throws and
                // the catch returns the input image.
                maskWidth = Math.round(focusRect.width());
                maskHeight = Math.round(focusRect.height() * 2);
            }
            // createScaledBitmap can hand back its source when the size already matches, hence the
            // identity check before recycling.
            Bitmap focusMask = Bitmap.createScaledBitmap(focusMaskOriginal, maskWidth, maskHeight, true);
            if (focusMaskOriginal != focusMask) {
                focusMaskOriginal.recycle();
            }

            // Draw the rotated mask centred on the focus rect, then cut the sharp image out with it
            Bitmap backgroundMask = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
            Bitmap maskedImage;
            // Both branches do the same steps: a transparent full-size canvas, rotation about the
            // rect centre, then the mask drawn centred there.
            if (backgroundMask != null && !backgroundMask.isRecycled()) {
                Canvas canvas = new Canvas(backgroundMask);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.save();
                canvas.rotate(rotation, focusRect.centerX(), focusRect.centerY());
                canvas.drawBitmap(focusMask, focusRect.centerX() - focusMask.getWidth() / 2f, focusRect.centerY() - focusMask.getHeight() / 2f, null);
                canvas.restore();
                if (focusMask != backgroundMask) {
                    focusMask.recycle();
                }
                // The result of applyMask is kept as the sharp layer drawn over the blur; the mask
                // bitmap is freed unless it is that result or the caller's image.
                maskedImage = BitmapUtils.applyMask(image, backgroundMask);
                if (backgroundMask != maskedImage && backgroundMask != image) {
                    backgroundMask.recycle();
                }
            } else {
                Bitmap fallbackMask = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
                Canvas canvas = new Canvas(fallbackMask);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.save();
                canvas.rotate(rotation, focusRect.centerX(), focusRect.centerY());
                canvas.drawBitmap(focusMask, focusRect.centerX() - focusMask.getWidth() / 2f, focusRect.centerY() - focusMask.getHeight() / 2f, null);
                canvas.restore();
                if (focusMask != fallbackMask) {
                    focusMask.recycle();
                }
                maskedImage = BitmapUtils.applyMask(image, fallbackMask);
                if (fallbackMask != maskedImage && fallbackMask != image) {
                    fallbackMask.recycle();
                }
            }

            // Blur the whole image with RenderScript
            RenderScript renderScript = ((ThisApplication) context.getApplicationContext()).renderScript;
            // Output target for the blur, matching the source's size and config so the two
            // Allocations line up.
            Bitmap blurredImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
            // U8_4 is the four-channel 8-bit element that the ARGB_8888 bitmaps use.
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation inputAllocation = Allocation.createFromBitmap(renderScript, image);
            Allocation outputAllocation = Allocation.createFromBitmap(renderScript, blurredImage);
            // Fixed blur strength; RenderScript's intrinsic blur accepts radii from just above 0
            // up to 25.
            blur.setRadius(10f);
            blur.setInput(inputAllocation);
            blur.forEach(outputAllocation);
            outputAllocation.copyTo(blurredImage);
            // Frees the native RenderScript objects made for this call; the shared RenderScript
            // context itself is left alive.
            blur.destroy();
            inputAllocation.destroy();
            outputAllocation.destroy();

            // Composites the blurred image first and the sharp masked layer on top, so blur shows
            // wherever the mask left the sharp layer transparent.
            Bitmap focusBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
            if (focusBitmap != null && !focusBitmap.isRecycled()) {
                Canvas overlayCanvas = new Canvas(focusBitmap);
                overlayCanvas.drawBitmap(blurredImage, 0, 0, null);

                if (maskedImage != null) {
                    overlayCanvas.drawBitmap(maskedImage, 0, 0, null);
                }

                // Frees the intermediates but never the returned bitmap or the caller's own image.
                if (blurredImage != focusBitmap && blurredImage != image) {
                    blurredImage.recycle();
                }

                if (maskedImage != focusBitmap && maskedImage != image) {
                    try {
                        maskedImage.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return focusBitmap;
            }
            // If the composite bitmap cannot be used, the unchanged input is returned.
            return image;
        } catch (Exception ignored) {
        }
        return image;
    }



    @Override
    public Bitmap transformBitmap(Bitmap image) {
        // Uses the hosting activity as context; renderFocusMask reaches the RenderScript instance
        // through its application, cast to ThisApplication.
        return renderFocusMask(image, activity, focusParams);
    }

    /**
     * Matches option against each icon's Integer tag and tints the icon and the label at the same
     * index orange, the rest gray. It relies on both lists being filled in the same order and on
     * onViewCreated having created optionIcons.
     */
    public void highlightOption(int option){
        int mainColor = activity.getResources().getColor(R.color.orange);
        int lightColor = activity.getResources().getColor(R.color.text_color_bright_gray);
        for (int i = 0; i < optionIcons.size(); i++){
            if (option == (Integer)optionIcons.get(i).getTag()) {
                ImageViewCompat.setImageTintList(optionIcons.get(i), ColorStateList.valueOf(mainColor));
                optionLabels.get(i).setTextColor(mainColor);
            } else {
                ImageViewCompat.setImageTintList(optionIcons.get(i), ColorStateList.valueOf(lightColor));
                optionLabels.get(i).setTextColor(lightColor);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        topBar.nextButton.setVisibility(View.GONE);

        getLayoutInflater().inflate(R.layout.fragment_edit_focus_options_view, optionsHolder);

        optionIcons = new ArrayList<>();

        ImageView focusOffButton = optionsHolder.findViewById(R.id.option_off_button);
        ImageView radialButton = optionsHolder.findViewById(R.id.option_radial_button);
        ImageView linearButton = optionsHolder.findViewById(R.id.option_linear_button);

        TextView focusOffLabel = optionsHolder.findViewById(R.id.tv_off);
        TextView focusRadialLabel = optionsHolder.findViewById(R.id.tv_radial);
        TextView focusLinearLabel = optionsHolder.findViewById(R.id.tv_linear);

        // The tag values are the focus type numbers that the click handler and highlightOption
        // read back.
        focusOffButton.setTag(FOCUS_OFF);
        radialButton.setTag(1);
        linearButton.setTag(2);

        focusOffLabel.setTag(FOCUS_OFF);
        focusRadialLabel.setTag(1);
        focusLinearLabel.setTag(2);

        optionIcons.add(focusOffButton);
        optionIcons.add(radialButton);
        optionIcons.add(linearButton);

        optionLabels.add(focusOffLabel);
        optionLabels.add(focusRadialLabel);
        optionLabels.add(focusLinearLabel);

        // A view holds only one click listener, so the anonymous listener set below replaces this
        // fragment as the handler and is the one that runs.
        for (int i = 0; i < optionIcons.size(); i++) {
            View optionView = optionIcons.get(i);
            optionView.setOnTouchListener(new ConsumeTouchListener());
            optionView.setOnClickListener(this);
            optionIcons.get(i).setOnTouchListener(new ConsumeTouchListener());
            optionIcons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // focusView is assigned later in this method, but clicks only arrive after it
                    // has run.
                    int type = (Integer) v.getTag();
                    focusView.setFocusType(type);
                    highlightOption(type);
                }
            });
        }
        previewImage = new ImageView(activity);
        preview.addView(previewImage);
        focusView = new FocusRectView(activity);

        // A type that is null, empty or not all digits (e.g. "-1") falls back to 0. The rect and
        // rotation strings below are parsed directly, so they must already hold valid numbers or
        // this method throws.
        int focusType = TextUtils.isEmpty(focusParams[FocusParam.TYPE.ordinal()]) ? 0 : (TextUtils.isDigitsOnly(focusParams[FocusParam.TYPE.ordinal()]) ? Integer.parseInt(focusParams[FocusParam.TYPE.ordinal()]) : 0);
        float l = Float.parseFloat(focusParams[FocusParam.RECT_L.ordinal()]);
        float t = Float.parseFloat(focusParams[FocusParam.RECT_T.ordinal()]);
        float r = Float.parseFloat(focusParams[FocusParam.RECT_R.ordinal()]);
        float b = Float.parseFloat(focusParams[FocusParam.RECT_B.ordinal()]);
        float rotation = Float.parseFloat(focusParams[FocusParam.ROTATION.ordinal()]);
        focusView.setFocusType(focusType);
        // The rect is passed still normalized, in the same 0..1 fractions stored in focusParams.
        focusView.setDefaultNormalizedFocusRect(new RectF(l, t, r, b));
        focusView.setDefaultRotation(rotation);
        focusView.setFocusListener(this);
        preview.addView(focusView);

        // The preview and the focus overlay are added to preview before the first render and
        // before the starting option is highlighted.
        refreshPreview();
        highlightOption(focusType);

        // The superclass's onViewCreated is called last, after the options, preview and focus view
        // are set up.
        super.onViewCreated(view, savedInstanceState);

    }
}
