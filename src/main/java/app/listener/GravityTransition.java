package app.listener;

import android.view.Gravity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The reorder grid's drag callback. The two gravity fields hold ItemTouchHelper direction flags:
 * TOP|LEFT is UP|DOWN|START|END (drag any way), LEFT is UP|DOWN and TOP is START|END.
 */
public class GravityTransition extends ItemTouchHelper.Callback {

    public GravityListener listener;

    public int horizontalGravity = Gravity.NO_GRAVITY;
    public int verticalGravity = Gravity.NO_GRAVITY;
    /**
     * Static, so each construction resets it for every instance; the last constructed wins.
     */
    public static boolean enabled = true;

    /**
     * simple puts TOP|LEFT into horizontalGravity and leaves vertical at NO_GRAVITY; otherwise the
     * two axes are set separately.
     */
    public GravityTransition(GravityListener listener, boolean simple) {
        this.listener = listener;
        if(simple) {
            horizontalGravity = Gravity.TOP | Gravity.LEFT;
            enabled = false;
        } else {
            horizontalGravity = Gravity.LEFT;
            verticalGravity = Gravity.TOP;
            enabled = true;
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(horizontalGravity | verticalGravity, 0);
    }

    /**
     * The adapter starts drags itself on touch down, so a long press starts one only when enabled.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return enabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * The grid gives no swipe direction, so nothing is swiped away.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface GravityListener {
        void onItemMove(int fromPosition, int toPosition);
    }

}
