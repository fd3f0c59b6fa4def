/*
 * Acts on the options menu of one creation row: the delete item starts the activity's
 * DeleteCreationTask for that position, and the share item opens that position's file through the
 * activity's openVideo.
 */
package app.beat.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.DashBoardActivity;
import com.jalsanex.video.maker.activity.DashBoardActivity.CreationActionListener;

public class MemoryMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final MyCreationAdapter adapter;
    public final int position;

    public MemoryMenuItemClickListener(MyCreationAdapter adapter, int itemPosition) {
        this.adapter = adapter;
        position = itemPosition;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MyCreationAdapter.MyCreationListener listener = adapter.listener;
        if (listener != null) {
            // The adapter's listener must be a DashBoardActivity.CreationActionListener, or this
            // cast throws.
            CreationActionListener actionListener = (CreationActionListener) listener;
            int itemId = item.getItemId();
            if (itemId == R.id.delete_menu_item) {
                actionListener.activity.new DeleteCreationTask(position).execute(new Void[0]);
            } else if (itemId == R.id.share_menu_item) {
                try {
                    DashBoardActivity activity = actionListener.activity;
                    // Reads the activity's creations list at the saved position; an index that no
                    // longer exists is caught and only logged.
                    activity.openVideo(activity.creations.get(position).file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // True marks the click as consumed even when no listener is set.
        return true;
    }
}
