/*
 * A bottom panel lets the user pick one of five rhythm filter styles, numbered 0 to 4, from a
 * confirm/cancel bar. initLayout inflates the style layout, tags each item it finds with its type
 * and routes clicks to onClick, which highlights the choice and passes the type to the listener's
 * applyEffectSelection. setIRhythmFiler stores the listener and posts a two-step refresh that
 * decodes a shared icon bitmap and draws it into each item at a scale derived from topTime. Cancel
 * reports -2 to the activity, and both cancel and confirm dismiss the panel and recycle the icon.
 */
package app.rhythm.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.effect.rhythm.view.RhythmFilterItem;

import app.ui.confirmbar.ConfirmCancelPanel;
import app.util.AppUtils;
import app.transition.Easing;

public class RhythmFilterPanel extends ConfirmCancelPanel implements View.OnClickListener {
    /**
     * Must actually be a MusicBeatActivity, because onCancel and onClick cast it to that class;
     * any other implementation throws ClassCastException there.
     */
    public RhythmFilterListener filterListener;

    /**
     * Start time for the icon pulse, set by setTopTime(true) and read only by IconRefreshTask; at
     * its default 0 the elapsed value is the whole current epoch time in milliseconds.
     */
    public long topTime;
    /**
     * One decoded icon shared by all five items; IconRefreshTask creates it lazily, and cancel or
     * confirm recycles and clears it so a later refresh decodes it again.
     */
    public Bitmap iconBitmap;

    public RhythmFilterItem colorItem;
    public RhythmFilterItem grayItem;
    public RhythmFilterItem colorJItem;
    public RhythmFilterItem grayJItem;
    public RhythmFilterItem colorGrayJItem;

    public RhythmFilterPanel(Context context) {
        super(context);
    }

    /**
     * Runs from the ConfirmCancelPanel constructor, before this constructor's body; the item
     * fields have no initializers, so what it assigns survives. The base layout is not inflated,
     * so this layout must hold the title and button views that bindButtons looks up.
     */
    @Override
    public void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ly_rhythm_filter, this, true);
        // Each item is optional: a missing id leaves its field null, and every later use checks
        // for null. The types 0 to 4 set here are the values setSelectType matches and onClick
        // forwards.
        colorItem = findViewById(R.id.rf_color);
        if (colorItem != null) {
            colorItem.setType(0);
            colorItem.setOnClickListener(this);
        }
        grayItem = findViewById(R.id.rf_gray);
        if (grayItem != null) {
            grayItem.setType(1);
            grayItem.setOnClickListener(this);
        }
        colorJItem = findViewById(R.id.rf_color_j);
        if (colorJItem != null) {
            colorJItem.setType(2);
            colorJItem.setOnClickListener(this);
        }
        grayJItem = findViewById(R.id.rf_gray_j);
        if (grayJItem != null) {
            grayJItem.setType(3);
            grayJItem.setOnClickListener(this);
        }
        colorGrayJItem = findViewById(R.id.rf_color_gray_j);
        if (colorGrayJItem != null) {
            colorGrayJItem.setType(4);
            colorGrayJItem.setOnClickListener(this);
        }

        // Must come after inflation so the bar's title and buttons exist to be bound.
        bindButtons();
    }

    /**
     * Fixed title that bindButtons places in the bar.
     */
    @Override
    public String getTile() {
        return "Style";
    }

    /**
     * After dismissing, reports -2 to the activity, a value none of the five item types uses.
     */
    @Override
    public void onCancel() {
        dismiss();
        // A null or already recycled bitmap is skipped, and clearing the field lets
        // IconRefreshTask decode a fresh one.
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }

        MusicBeatActivity beatActivity = (MusicBeatActivity)filterListener;
        beatActivity.applyEffectSelection(-2);
    }

    /**
     * Keeps the current selection; unlike cancel, nothing is reported to the activity.
     */
    @Override
    public void onConfirm() {
        dismiss();
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
    }

    /**
     * Clicks from views other than the style items are ignored. The selection updates even without
     * a listener; the activity is told only when one is set.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof RhythmFilterItem) {
            RhythmFilterItem item = (RhythmFilterItem)view;
            int type = item.getType();
            setSelectType(type);
            if (filterListener != null) {
                type = item.getType();
                MusicBeatActivity beatActivity = (MusicBeatActivity)filterListener;
                beatActivity.applyEffectSelection(type);
            }
        }
    }

    /**
     * Decodes the icon if needed and redraws every present item with it at a scale between 1.0 and
     * 1.3; it runs once for each time it is posted.
     */
    public class IconRefreshTask implements Runnable {
        public final RhythmFilterPanel parentView;
        public final Context context;
        public IconRefreshTask(RhythmFilterPanel list, Context c) {
            parentView = list;
            context = c;
        }

        @Override
        public void run() {
            // Decodes at ARGB_8888 with density scaling off, so the bitmap keeps the drawable's
            // pixel size.
            if (parentView.iconBitmap == null || parentView.iconBitmap.isRecycled()) {
                AppUtils.dpToPx(context, 76.0F);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inScaled = false;
                options.inDither = true;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_common_icon, options);
                if (bitmap != null && !bitmap.isRecycled()) {
                    parentView.iconBitmap = bitmap;
                }
            }

            // If decoding failed there is nothing to draw, so the items are left unchanged.
            if (parentView.iconBitmap == null || parentView.iconBitmap.isRecycled()) {
                return;
            }

            long now = System.currentTimeMillis();
            // The eased value is clamped to 0 through 0.3 and shifted by 1, so the scale runs from
            // 1.0 to 1.3; a raw 0.45 becomes 1.3 and a raw -0.1 becomes 1.0.
            float fscale = Easing.ease(now - parentView.topTime, 1.5f, 1000f, 0.3f);
            fscale = fscale < 0 ? 0f : fscale;
            fscale = fscale <= 0.3f ? fscale : 0.3f;
            fscale += 1f;

            // Every item gets the same bitmap instance, so recycling it in onCancel or onConfirm
            // affects all of them.
            if (parentView.colorItem != null) {
                parentView.colorItem.setBitmap(parentView.iconBitmap);
                parentView.colorItem.setScale(fscale);
                parentView.colorItem.invalidate();
            }
            if (parentView.grayItem != null) {
                parentView.grayItem.setBitmap(parentView.iconBitmap);
                parentView.grayItem.setScale(fscale);
                parentView.grayItem.invalidate();
            }
            if (parentView.colorJItem != null) {
                parentView.colorJItem.setBitmap(parentView.iconBitmap);
                parentView.colorJItem.setScale(fscale);
                parentView.colorJItem.invalidate();
            }
            if (parentView.grayJItem != null) {
                parentView.grayJItem.setBitmap(parentView.iconBitmap);
                parentView.grayJItem.setScale(fscale);
                parentView.grayJItem.invalidate();
            }
            if (parentView.colorGrayJItem != null) {
                parentView.colorGrayJItem.setBitmap(parentView.iconBitmap);
                parentView.colorGrayJItem.setScale(fscale);
                parentView.colorGrayJItem.invalidate();
            }
        }
    }
    /**
     * This runnable checks that the panel has a context, then queues IconRefreshTask on the view's
     * queue, so the icon draw happens two posts later.
     */
    public class RefreshPostTask implements Runnable {
        public final RhythmFilterPanel parentView;
        public RefreshPostTask(RhythmFilterPanel list) {
            parentView = list;
        }

        @Override
        public void run() {
            Context context = parentView.getContext();
            if (context != null) {
                parentView.post(parentView.new IconRefreshTask(parentView, context));
            }
        }
    }

    /**
     * Setting the listener also schedules the first icon draw, which runs on a later pass of the
     * view's message queue, not inside this call.
     */
    public void setIRhythmFiler(RhythmFilterListener filter) {
        filterListener = filter;
        post(new RefreshPostTask(this));
    }

    /**
     * Clears all five items first so at most one stays selected; a type outside 0 to 4, such as
     * -2, leaves none selected.
     */
    public void setSelectType(int type) {
        if (colorItem != null)        colorItem.setSelected(false);
        if (grayItem != null)         grayItem.setSelected(false);
        if (colorJItem != null)       colorJItem.setSelected(false);
        if (grayJItem != null)        grayJItem.setSelected(false);
        if (colorGrayJItem != null)   colorGrayJItem.setSelected(false);

        View selectView = null;
        if (type == 0) {
            selectView = colorItem;
        } else if (type == 1) {
            selectView = grayItem;
        } else if (type == 2) {
            selectView = colorJItem;
        } else if (type == 3) {
            selectView = grayJItem;
        } else if (type == 4) {
            selectView = colorGrayJItem;
        }

        if (selectView != null) {
            selectView.setSelected(true);
        }
    }

    /**
     * Only true records the current time as the pulse start; false leaves topTime unchanged.
     */
    public void setTopTime(boolean post) {
        if (post) {
            topTime = System.currentTimeMillis();
        }
    }

    /**
     * Declares no methods; the panel casts its listener to the activity to call it back.
     */
    public interface RhythmFilterListener {
    }
}
