/*
 * Binds export results to rows. Each row shows the formatted duration of a successful export, and
 * the exported file is loaded as a bitmap thumbnail when the row is attached. The row's touch
 * listener records where the finger went down, so a long press opens the options popup at that
 * point, while the option button opens it at the button. In the menu, Delete opens a confirmation
 * dialog and Share opens the file. Taps and menu handlers index activity.creations by adapter
 * position, so that list has to stay in the same order as items.
 */
package app.beat.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.MyCreationActivity;

import c.d.a.a.model.export.ExportResult;
import app.ui.ConsumeTouchListener;
import app.video.listeners.ConfirmClickListener;
import app.video.listeners.DialogCancelListener;

import java.util.List;
import app.util.AppUtils;

/**
 * Lists exported creations. A tap opens the file in the player, and a long press or the option
 * button opens the item menu. Taps and menu items act only once actionListener is set, and
 * handlers cast it to MyCreationActivity.
 */
public class MemoriesAdapter extends RecyclerView.Adapter {
    /**
     * This is the list the adapter reads directly when counting and binding, so code that changes
     * it must notify the adapter.
     */
    public List<ExportResult> items;
    public Context context;
    /**
     * The constructor does not set this, so the owner has to assign it. Any non-null value is cast
     * to MyCreationActivity, and a listener of another type throws ClassCastException on the first
     * tap.
     */
    public ActionListener actionListener;

    /**
     * This interface has no methods. The adapter only uses it as a reference that it casts to the
     * activity.
     */
    public interface ActionListener {

    }

    public MemoriesAdapter( List<ExportResult> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public class MemoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public ImageView optionButton;
        public TextView infoText;
        /**
         * Holds the last ACTION_DOWN point in the row's own coordinates. It belongs to one holder,
         * each new touch overwrites it, and the long-press handler reads it.
         */
        public PointF lastTouchPoint = new PointF();

        public MemoryViewHolder(View itemView ) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById( R.id.image_view );
            infoText = (TextView)itemView.findViewById( R.id.info_text );
            optionButton = (ImageView)itemView.findViewById( R.id.option_button );
            optionButton.setOnTouchListener( new ConsumeTouchListener() );
            // Taps on the button go to the holder's onClick, which opens the menu anchored at the
            // button instead of at a touch point.
            optionButton.setOnClickListener( this );

            itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if ( actionListener != null ) {
                        // The position is read when the click happens, not when the row was bound,
                        // so moves after binding are taken into account. NO_POSITION means the
                        // holder is no longer in the list.
                        final int position = getAdapterPosition();
                        if ( position == RecyclerView.NO_POSITION ) {
                            return;
                        }
                        MyCreationActivity activity = (MyCreationActivity) actionListener;
                        activity.openSelectedFile( activity.creations.get( position ).file );
                    }
                }
            });
            itemView.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, final MotionEvent event ) {
                    if ( event.getActionMasked() == MotionEvent.ACTION_DOWN ) {
                        lastTouchPoint.x = event.getX();
                        lastTouchPoint.y = event.getY();
                    }
                    // Returning false lets the event go on to the click and long-click handlers,
                    // because this listener only records the point.
                    return false;
                }
            });
            itemView.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick( View v ) {
                    final int position = getAdapterPosition();
                    // Passes the stored down point, so the menu opens where the finger went down.
                    // A NO_POSITION value is passed through, and showItemOptions ignores it.
                    showItemOptions( position, v, lastTouchPoint );
                    return true;
                }
            });
        }

        @Override
        public void onClick( View v ) {
            if ( v.getId() == R.id.option_button ) {
                final int position = getAdapterPosition();
                showItemOptions( position, v, null );
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.home_memories_recycler_item, parent, false );
        return new MemoryViewHolder( v );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder , int position ) {
        final MemoryViewHolder holder = (MemoryViewHolder)viewHolder;
        ExportResult item = items.get( position );

        // The leading spaces pad the text, so a failed export shows only the padding.
        String info = "   ";
        if ( item.success ) {
            // Here index is treated as a duration in milliseconds.
            info += AppUtils.formatDurationMillis( item.index );
        }

        holder.infoText.setText( info );
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder ) {
        final MemoryViewHolder holder = (MemoryViewHolder)viewHolder;
        final int position = holder.getAdapterPosition();
        // While a change is pending the position is NO_POSITION (-1), and then no thumbnail is
        // loaded. Glide is given the application context, so the load is not tied to the
        // activity's lifecycle.
        if ( position >= 0 ) {
            final ExportResult item = items.get( position );
            Glide.with( context.getApplicationContext() ).asBitmap().load( item.file ).apply( new RequestOptions() ).into( holder.imageView );
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder ) {
        final MemoryViewHolder holder = (MemoryViewHolder)viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows the options menu for position. With a null pivot it anchors to view. Otherwise view
     * must be a ViewGroup, because a 1x1 view is added to it at the pivot and removed when the
     * menu is dismissed. For example, with width 400 and touch x 300, pivotX is 299.5, which is
     * greater than 200, so the menu gets RIGHT gravity.
     */
    public void showItemOptions(final int position, View view, final PointF pivotPoint ) {
        if ( position == RecyclerView.NO_POSITION ) {
            return;
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.home_memories_item_options_menu_style);
        // This popup is anchored to the view itself and is used as it is only when no pivot is
        // given.
        PopupMenu popup = new PopupMenu( wrapper, view );

        popup.setGravity( Gravity.RIGHT | Gravity.TOP );

        if ( pivotPoint != null ) {
            // Anchor the menu at the touch point with a temporary 1x1 view.
            final ViewGroup viewGroup = (ViewGroup)view;
            final View tempView = new View( viewGroup.getContext() );
            final float defaultPivot = 0.5F; // centres the 1x1 anchor view on the touch point
            final float posLeftQuat = viewGroup.getWidth()/2.0F; // on the right half of the parent view the menu opens to the left
            final float pivotX = pivotPoint.x - defaultPivot;
            final float pivotY = pivotPoint.y - defaultPivot;
            // The anchor is added to the parent before it is positioned, because setX and setY
            // place it relative to the parent's left and top edges.
            viewGroup.addView( tempView, 1, 1 );
            tempView.setX( pivotX );
            tempView.setY( pivotY );

            popup = new PopupMenu( wrapper, tempView );
            final int gravity = (pivotX > posLeftQuat) ? Gravity.RIGHT : Gravity.LEFT;
            popup.setGravity( gravity );
            popup.setOnDismissListener( new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss( PopupMenu menu ) {
                    // remove the temporary anchor view
                    viewGroup.removeView( tempView );
                }
            });
        }

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate( R.menu.home_memories_item_action_options_menu, popup.getMenu() );

        // position is captured when the menu opens. If the list shifts before an item is chosen,
        // the captured index is still used.
        popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item ) {
                // handling the items
                if ( actionListener != null ) {
                    MyCreationActivity activity = (MyCreationActivity) actionListener;
                    int itemId = item.getItemId();
                    if ( itemId == R.id.delete_menu_item ) {
                        Dialog dialog = new Dialog( activity, R.style.adLoaderStyle );
                        dialog.setContentView( R.layout.delete_dailog );
                        dialog.findViewById( R.id.btnNo ).setOnClickListener( new DialogCancelListener( activity, dialog ) );
                        // Yes and No get separate listeners, and only the Yes listener receives
                        // the position.
                        dialog.findViewById( R.id.btnYes ).setOnClickListener( new ConfirmClickListener( activity, position, dialog ) );
                        // The dialog is skipped while the activity is finishing, because showing a
                        // window on a finishing activity can fail.
                        if ( !activity.isFinishing() ) {
                            dialog.show();
                        }
                    } else if ( itemId == R.id.share_menu_item ) {
                        // Share opens the file the same way a row tap does.
                        activity.openSelectedFile( activity.creations.get( position ).file );
                    }
                }
                // Returns true for every menu item, handled or not, so the click counts as
                // consumed.
                return true;
            }
        });

        popup.show();
    }
}
