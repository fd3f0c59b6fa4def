/*
 * Shows export results as a list of thumbnails, each loaded with Glide as a bitmap from the
 * result's file. Row taps and the per-row option button both act through listener, which must be a
 * DashBoardActivity.CreationActionListener. A tap opens the file at that position through the
 * activity. The button opens a styled popup whose choices go to MemoryMenuItemClickListener.
 */
package app.beat.ui;

import android.content.Context;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.jalsanex.video.maker.activity.DashBoardActivity;
import com.jalsanex.video.maker.activity.DashBoardActivity.CreationActionListener;

import c.d.a.a.model.export.ExportResult;

import java.io.File;
import java.util.List;

public class MyCreationAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<ExportResult> items;
    /**
     * Left null by the constructor; while it stays null, row taps do nothing and menu choices only
     * return true.
     */
    public MyCreationListener listener;

    public MyCreationAdapter(List<ExportResult> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        MyCreationViewHolder itemHolder = (MyCreationViewHolder) holder;
        // Binding only loads the image; the click handlers read their position when tapped, so
        // recycled rows need no new handlers.
        File file = items.get(pos).file;

        Glide
                .with(context.getApplicationContext())
                .asBitmap()
                .load(file)
                .apply(new RequestOptions())
                .into(itemHolder.image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MyCreationViewHolder(inflater.inflate(R.layout.layout_mycreation_home, parent, false));
    }

    /**
     * Both click handlers are attached once, when the holder is created.
     */
    public class MyCreationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;

        public MyCreationViewHolder(View itemView) {
            super(itemView);

            new PointF();

            image = itemView.findViewById(R.id.image_view);

            TextView optionButton = itemView.findViewById(R.id.info_text);
            itemView.findViewById(R.id.option_button).setOnClickListener(this);

            // Tapping a row opens it in the player, but it reads the activity's creations list, not items. Both
            // lists must keep the same order and size, otherwise the caught exception hides the
            // mismatch.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyCreationListener listener = outerAdapter().listener;
                    if (listener != null) {
                        // getAdapterPosition gives -1 while the row is being removed; the get
                        // below then throws and is caught.
                        int position = MyCreationViewHolder.this.getAdapterPosition();
                        CreationActionListener actionListener = (CreationActionListener) listener;
                        try {
                            DashBoardActivity activity = actionListener.activity;
                            activity.openVideo(activity.creations.get(position).file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Only reacts to option_button.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.option_button) {
                MyCreationAdapter adapter = outerAdapter();
                // The position is fixed when the popup opens, so choices made after the list
                // changes act on that index.
                int position = this.getAdapterPosition();
                // The wrapper applies the menu style to the popup without changing the row's own
                // context.
                ContextThemeWrapper themedContext = new ContextThemeWrapper(v.getContext(), R.style.home_memories_item_options_menu_style);
                PopupMenu popupMenu = new PopupMenu(themedContext, v);
                // Aligns the popup to the top and right of the button.
                popupMenu.setGravity(Gravity.TOP | Gravity.RIGHT);
                popupMenu.getMenuInflater().inflate(R.menu.home_memories_item_action_options_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new MemoryMenuItemClickListener(adapter, position));
                popupMenu.show();
            }

        }

        /**
         * Lets the anonymous row listener, whose own this is the listener, reach the enclosing
         * adapter.
         */
        final MyCreationAdapter outerAdapter() {
            return MyCreationAdapter.this;
        }
    }

    /**
     * Declares no methods; both click paths cast it to DashBoardActivity.CreationActionListener to
     * reach the activity.
     */
    public interface MyCreationListener {
    }
}
