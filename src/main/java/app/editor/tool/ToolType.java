/*
 * Enumerates the editor's tools, pairing each with an integer code, a display name from
 * Easing.resolveString on a string resource id, a category name, an action prompt and an icon
 * drawable. The constructor sets each constant's fields once, but they stay public and non-final,
 * so any caller can overwrite them, and every user of the enum sees the change.
 */
package app.editor.tool;

import com.jalsanex.video.maker.R;

import app.transition.Easing;

public enum ToolType {
    PHOTO(100,
            Easing.resolveString(R.string.photo),
            "Photos",
            "Edit Video",
            R.drawable.ic_video_photos),

    CROP(200,
            Easing.resolveString(R.string.crop),
            "Crop",
            "Crop Photos",
            R.drawable.ic_video_crop),

    PARTICLE(-263,
            Easing.resolveString(R.string.effect),
            "Effects",
            "Choose Effect",
            R.drawable.ic_video_effect),

    FILTER(147,
            Easing.resolveString(R.string.filter),
            "Filters",
            "Choose Filter",
            R.drawable.ic_video_filter),

    ANIMATION(-329,
            Easing.resolveString(R.string.slide),
            "Slides",
            "Choose Slide",
            R.drawable.ic_video_transition),

    TEXT(300,
            Easing.resolveString(R.string.text),
            "Text",
            "Add Text",
            R.drawable.ic_video_text),

    STICKER(400,
            Easing.resolveString(R.string.sticker),
            "Sticker",
            "Add Sticker",
            R.drawable.ic_video_sticker),

    FRAME(-958,
            Easing.resolveString(R.string.frame),
            "Frames",
            "Choose Frame",
            R.drawable.ic_video_frame),

    MUSIC(-607,
            Easing.resolveString(R.string.music),
            "Music",
            "Choose Music",
            R.drawable.ic_video_music),

    MOTION(536,
            Easing.resolveString(R.string.motion),
            "Motions",
            "Set Motion",
            R.drawable.ic_video_motion),

    SPEED(321,
            Easing.resolveString(R.string.speed),
            "Speeds",
            "Control Speed",
            R.drawable.ic_video_speed);

    /**
     * Codes are neither ordered nor contiguous and several are negative, so they can't serve as
     * array indexes; compare them only for equality.
     */
    public int code;
    /**
     * This field does not replace Enum.name(), which is final and still returns the identifier,
     * such as PHOTO; this field holds the resolved display label.
     */
    public String name;
    public String categoryName;
    public String actionText;
    public int iconRes;

    /**
     * Enum constructors run once per constant during class initialization, so the resource lookups
     * in the constant list happen when ToolType is first used.
     */
    ToolType(int code, String toolName, String categoryName, String actionText, int iconRes) {
        this.code = code;
        this.name = toolName;
        this.categoryName = categoryName;
        this.actionText = actionText;
        this.iconRes = iconRes;
    }

    /**
     * Returns the current value of the public field, including any later reassignment.
     */
    public int getCode() {
        return this.code;
    }
}
