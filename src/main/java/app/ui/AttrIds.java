package app.ui;

import com.jalsanex.video.maker.R;

/**
 * Entries in each array are kept in ascending order.
 */
public final class AttrIds {
    public static final int[] sizeAttrs = new int[]{2130969425, 2130969426};

    public static final int[] colorAttrs = new int[]{2130968581, 2130968582, 2130969485};

    public static final int[] styleAttrs = new int[]{
            2130968682,
            2130968905,
            2130969336
    };

    /** BlurView's attributes: blur radius, downsample factor, overlay colour. */
    public static final int[] BLUR_VIEW = R.styleable.BlurView;
}
