/*
 * Computes a square grid cell size from the screen width. Example: a 1080 px screen gives 1080 /
 * 5.5 = 196, spacing 196 * 0.03 = 5, and itemSize 196 - 10 = 186.
 */
package app.photo.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.AppUtils;

public class GridSizer {
    public Context context;
    public int itemSize;
    public GridSizeListener listener;
    public ViewGroup container;
    public int spacing;

    public GridSizer(Activity activity, ViewGroup group, GridSizeListener listener) {
        this.context = activity;
        this.container = group;
        this.listener = listener;
        LayoutInflater.from(activity);
        new ImageView(activity);
        int screenWidth = (int) ((float) AppUtils.getScreenSize(activity).x / 5.5f);
        this.itemSize = screenWidth;
        this.spacing = (int) ((float) screenWidth * 0.03f);
        this.itemSize -= this.spacing * 2;
    }

    public interface GridSizeListener {
    }
}
