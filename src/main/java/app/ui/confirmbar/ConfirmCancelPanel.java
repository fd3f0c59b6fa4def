/*
 * Base for panels with a title bar holding cancel and confirm buttons. The constructor calls
 * initLayout, which subclasses may override to inflate their own layout. bindButtons then fills
 * the title from getTile and wires the buttons to onCancel and onConfirm, which subclasses supply.
 * dismiss removes the panel from its parent.
 */
package app.ui.confirmbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsanex.video.maker.R;

import java.util.Random;

public abstract class ConfirmCancelPanel extends RelativeLayout {
    public ConfirmCancelPanel(Context ctx) {
        super(ctx);
        // Runs before subclass field initializers, so an override must not rely on values those
        // initializers set.
        initLayout(ctx);
    }

    public void initLayout(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.layout_container_confirm_cancel, this, true);
        bindButtons();
    }

    /**
     * The inflated layout must contain op_bar_title, op_bar_cancel and op_bar_confirm; a missing
     * id throws NullPointerException.
     */
    public void bindButtons() {
        ((TextView)findViewById(R.id.op_bar_title)).setText(getTile());
        findViewById(R.id.op_bar_cancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.op_bar_confirm).setOnClickListener(new ConfirmClickListener(this));
        // A click listener on the panel itself makes it clickable, so taps on its background stop
        // here instead of reaching views underneath.
        setOnClickListener(new NoopClickListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getAction();
        action &= MotionEvent.ACTION_MASK;
        boolean ret = super.dispatchTouchEvent(e);
        return ret;
    }

    public abstract String getTile();
    public void setTitle(String title) {
        ((TextView)findViewById(R.id.op_bar_title)).setText(title);
    }
    public abstract void onCancel();
    public abstract void onConfirm();

    /**
     * Does nothing when the panel has no parent, so repeated calls have no effect.
     */
    public void dismiss() {
        ViewGroup parent=(ViewGroup)getParent();
        if (parent != null) {
            TranslateAnimation ani = new TranslateAnimation(0, 0, 0, getHeight());
            ani.setDuration(300);
            startAnimation(ani);
            parent.removeView(this);
        }
    }

    /**
     * Picks uniformly from the magic_color array; an empty array makes nextInt throw.
     */
    public int getRandomColor() {
        int[] cs = getResources().getIntArray(R.array.magic_color);
        Random rand = new Random();
        return cs[rand.nextInt(cs.length)];
    }
}
