package app.beat.ui;

import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.DashBoardActivity;
import com.jalsanex.video.maker.activity.DashBoardActivity.CreationActionListener;

import c.d.a.a.model.export.ExportResult;

import java.io.File;
import java.util.List;

/**
 * Shows thumbnails of exported creations, loaded straight from each ExportResult's file.
 */
public class MyCreationAdapter extends RecyclerView.e_2 {

    public Context context;
    public List<ExportResult> items;
    public MyCreationListener listener;

    public MyCreationAdapter(List<ExportResult> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public void d(RecyclerView.b0 holder, int pos) {
        MyCreationViewHolder itemHolder = (MyCreationViewHolder) holder;
        File file = items.get(pos).file;

        c.c.a.c_2
                .e(context.getApplicationContext())
                .k()
                .N(file)
                .D_2(new c.c.a.r.f_2())
                .J(itemHolder.image);
    }

    @Override
    public RecyclerView.b0 e(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MyCreationViewHolder(inflater.inflate(R.layout.layout_mycreation_home, parent, false));
    }

    public class MyCreationViewHolder extends RecyclerView.b0 implements View.OnClickListener {

        public ImageView image;

        public MyCreationViewHolder(View itemView) {
            super(itemView);

            new PointF();

            image = itemView.findViewById(R.id.image_view);

            TextView optionButton = itemView.findViewById(R.id.info_text);

            // Tapping a row shares it, but it reads the activity's creations list, not items. Both
            // lists must keep the same order and size, otherwise the caught exception hides the
            // mismatch.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyCreationListener listener = outerAdapter().listener;
                    if (listener != null) {
                        int position = MyCreationViewHolder.this.f();
                        CreationActionListener actionListener = (CreationActionListener) listener;
                        try {
                            DashBoardActivity activity = actionListener.this$0;
                            activity.shareCreation(activity.creations.get(position).file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Runs only if the holder is registered as a click listener, and only reacts to
         * option_button.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.option_button) {
                MyCreationAdapter adapter = outerAdapter();
                int position = this.f();
                b.b.g.c_2 themedContext = new b.b.g.c_2(v.getContext(), R.style.home_memories_item_options_menu_style);
                b.b.h.o0 popupMenu = new b.b.h.o0(themedContext, v);
                // top | right
                popupMenu.d.g = 53;
                new b.b.g.f_2(popupMenu.a).inflate(R.menu.home_memories_item_action_options_menu, popupMenu.b);
                // The position is captured when the menu opens, so a later choice acts on that
                // index even if the list changed.
                popupMenu.e = new MemoryMenuItemClickListener(adapter, position);
                if (!popupMenu.d.f()) {
                    throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                }
            }

        }

        /**
         * Lets the anonymous row listener reach the enclosing adapter.
         */
        final MyCreationAdapter outerAdapter() {
            return MyCreationAdapter.this;
        }
    }

    public interface MyCreationListener {
    }
}
