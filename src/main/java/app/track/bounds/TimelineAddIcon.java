package app.track.bounds;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.ui.Prefs;
import app.ui.dialog.DialogManager;

import com.jalsanex.video.maker.R;

/**
 * The "+" drawn after the last video clip; tapping it adds photos. bounds is set at each draw.
 */
public class TimelineAddIcon {

    public Context context;
    public Drawable drawable;
    public Rect bounds;
    public int iconSize;
    public int height;
    public int padding;

    public TimelineAddIcon() {
        context = Prefs.appContext;
        iconSize = DialogManager.dpToPx(context, 32);
        height = iconSize;
        padding = DialogManager.dpToPx(context, 12);
        bounds = new Rect();
        drawable = context.getResources().getDrawable(R.drawable.ic_timeline_add);
    }
}
