package com.jalsanex.video.maker.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The editor's tool bar: a horizontal scroll view whose first child holds one item per tool.
 * FeatureScroller fills it and centres the chosen tool.
 */
public class ResponsiveFeatureHorizontalScrollView extends HorizontalScrollView {

    public ResponsiveFeatureHorizontalScrollView(Context context) {
        super(context);
    }

    public ResponsiveFeatureHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
