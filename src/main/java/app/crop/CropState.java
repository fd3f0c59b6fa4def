package app.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.ui.BitmapUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Representation of the state of a crop fragment.
 */
public class CropState
{
    public Integer ninetyRotation;
    public Float scrollRotation;
    public Float actualRotation;
    public Boolean actuallyFlippedHorizontally;
    public Boolean actuallyFlippedVertically;
    public Boolean flippedHorizontally;
    public Boolean flippedVertically;
    public Integer rectBottom;
    public Integer rectLeft;
    public Integer rectRight;
    public Integer rectTop;
    public Float rotation;
    public Float scale;
    public Float x;
    public Float y;

    /**
     * Checks if all the state fields of this crop state object have been initialized.
     */
    public boolean isComplete()
    {
        // All fifteen fields must be non-null. reset leaves the flips and actual rotation null, so
        // a reset state is incomplete and the methods below do nothing with it.
        return scrollRotation != null &&
                ninetyRotation != null &&
                rectLeft != null &&
                rectTop != null &&
                rectRight != null &&
                rectBottom != null &&
                rotation != null &&
                scale != null &&
                x != null &&
                y != null &&
                flippedHorizontally != null &&
                flippedVertically != null &&
                actualRotation != null &&
                actuallyFlippedHorizontally != null &&
                actuallyFlippedVertically != null;
    }

    /**
     * Crops a section of the given bitmap into a new bitmap using the rotation and flips specified
     * by the state fields of this crop state object.
     */
    public Bitmap cropBitmap(String bitmapPath, int maxWidth, int maxHeight)
    {
        try
        {
            // Returns null when the state is incomplete or when decoding throws.
            if (!isComplete())
            {
                return null;
            }
            Rect cropRect = new Rect(rectLeft, rectTop, rectRight, rectBottom);
            return BitmapUtils.decodeRegionTransformed(bitmapPath, cropRect, actualRotation, actuallyFlippedHorizontally, actuallyFlippedVertically, maxWidth, maxHeight);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Collects the state field values and labels of this crop state object.
     * @param labels A list of the labels of each state field.
     * @param values A list of the values of each state field, in the same corresponding order as the labels.
     */
    public void collectState(List<String> labels, List<String> values)
    {
        if (!isComplete())
        {
            return;
        }
        // Labels and values are appended in the same order, so index i pairs up across both lists.
        // The labels match the keys readJson reads, and nothing is appended when the state is
        // incomplete.
        labels.add("crop_scroll_rotation");
        labels.add("crop_ninety_rotation");
        labels.add("crop_state_rect_left");
        labels.add("crop_state_rect_top");
        labels.add("crop_state_rect_right");
        labels.add("crop_state_rect_bottom");
        labels.add("crop_state_rotation");
        labels.add("crop_state_scale");
        labels.add("crop_state_x");
        labels.add("crop_state_y");
        labels.add("crop_state_flipped_horizontally");
        labels.add("crop_state_flipped_vertically");
        labels.add("crop_state_actual_rotation");
        labels.add("crop_state_actually_flipped_horizontally");
        labels.add("crop_state_actually_flipped_vertically");
        values.add(String.valueOf(scrollRotation));
        values.add(String.valueOf(ninetyRotation));
        values.add(String.valueOf(rectLeft));
        values.add(String.valueOf(rectTop));
        values.add(String.valueOf(rectRight));
        values.add(String.valueOf(rectBottom));
        values.add(String.valueOf(rotation));
        values.add(String.valueOf(scale));
        values.add(String.valueOf(x));
        values.add(String.valueOf(y));
        values.add(String.valueOf(flippedHorizontally));
        values.add(String.valueOf(flippedVertically));
        values.add(String.valueOf(actualRotation));
        values.add(String.valueOf(actuallyFlippedHorizontally));
        values.add(String.valueOf(actuallyFlippedVertically));
    }

    /**
     * Resets the rotation, rect and transform values of this crop state object to 0 and clears
     * the flip and actual rotation values.
     */
    public void reset()
    {
        scrollRotation = 0f;
        ninetyRotation = 0;
        rectLeft = 0;
        rectTop = 0;
        rectRight = 0;
        rectBottom = 0;
        rotation = 0f;
        scale = 0f;
        x = 0f;
        y = 0f;
        // Set to null rather than false, which leaves the state incomplete until these are set
        // again.
        flippedHorizontally = null;
        flippedVertically = null;
        actualRotation = null;
        actuallyFlippedHorizontally = null;
        actuallyFlippedVertically = null;
    }

    /**
     * Reads all the crop state values from a JSON object.
     */
    public void readJson(JSONObject json)
    {
        try
        {
            // Every value is stored as a string. A missing key or bad number stops the read at
            // that point and resets this state, which leaves it incomplete.
            scrollRotation = Float.parseFloat(json.getString("crop_scroll_rotation"));
            ninetyRotation = Integer.parseInt(json.getString("crop_ninety_rotation"));
            rectLeft = Integer.parseInt(json.getString("crop_state_rect_left"));
            rectTop = Integer.parseInt(json.getString("crop_state_rect_top"));
            rectRight = Integer.parseInt(json.getString("crop_state_rect_right"));
            rectBottom = Integer.parseInt(json.getString("crop_state_rect_bottom"));
            rotation = Float.parseFloat(json.getString("crop_state_rotation"));
            scale = Float.parseFloat(json.getString("crop_state_scale"));
            x = Float.parseFloat(json.getString("crop_state_x"));
            y = Float.parseFloat(json.getString("crop_state_y"));
            // parseBoolean yields true only for "true", ignoring case; any other string gives
            // false.
            flippedHorizontally = Boolean.parseBoolean(json.getString("crop_state_flipped_horizontally"));
            flippedVertically = Boolean.parseBoolean(json.getString("crop_state_flipped_vertically"));
            actualRotation = Float.parseFloat(json.getString("crop_state_actual_rotation"));
            actuallyFlippedHorizontally = Boolean.parseBoolean(json.getString("crop_state_actually_flipped_horizontally"));
            actuallyFlippedVertically = Boolean.parseBoolean(json.getString("crop_state_actually_flipped_vertically"));
        }
        catch (Exception e)
        {
            reset();
        }
    }

    /**
     * Copies the crop state from this crop state object to the crop fragment.
     */
    public void applyTo(CropFragment targetFragment)
    {
        // Nothing is copied unless the state is complete, which also keeps the unboxing below free
        // of nulls. Only the view transform, flips and the two rotations are copied; the rect and
        // actual values stay here.
        if (isComplete())
        {
            float scrollRotation = this.scrollRotation;
            int ninetyRotation = this.ninetyRotation;
            float rotation = this.rotation;
            float scale = this.scale;
            float x = this.x;
            float y = this.y;
            boolean flipHorizontally = flippedHorizontally;
            boolean flipVertically = flippedVertically;
            targetFragment.scrollRotation = scrollRotation;
            // ninetyRotation becomes the fragment's totalRotation, which chooses the flip axis.
            targetFragment.totalRotation = ninetyRotation;
            targetFragment.imageRotation = rotation;
            targetFragment.imageScale = scale;
            targetFragment.imageX = x;
            targetFragment.imageY = y;
            targetFragment.flippedHorizontally = flipHorizontally;
            targetFragment.flippedVertically = flipVertically;
        }
    }
}
