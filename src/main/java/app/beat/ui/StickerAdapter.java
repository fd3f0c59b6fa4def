/*
 * Shows sticker groups as tabs tied to a ViewPager: a tab's check icon is visible when its
 * position equals the pager's current page at bind time. Icons load with Glide from the stored
 * base URL plus "/" plus the icon path, and each tab's click goes through StickerClickListener,
 * which moves the pager. Selection changes reach other tabs only when they rebind.
 */
package app.beat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.Prefs;

import com.bumptech.glide.Glide;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.sticker2.model.ListSticker;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {
    public List<ListSticker> stickers;
    public Context context;
    public LayoutInflater inflater;
    public ViewPager pager;

    @Override
    public int getItemCount() {
        return this.stickers.size();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept on the adapter, but each holder inflates with it right here.
        this.inflater = LayoutInflater.from(parent.getContext());
        return new StickerHolder(this.inflater.inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final StickerHolder stickerHolder = (StickerHolder) holder;

        // Tab position and pager page index must line up one to one for the highlight to match.
        if (pager.getCurrentItem() == position) {

            stickerHolder.selectedIcon.setVisibility(View.VISIBLE);

        } else {
            stickerHolder.selectedIcon.setVisibility(View.GONE);

        }
        // Read from Prefs on every bind, so a changed base URL applies to the next icon loaded.
        String baseUrl = Prefs.getString("base_url", "");
        String url = baseUrl + "/" + stickers.get(position).getIcon();

        Glide.with(context).load(url).into(stickerHolder.icon);

        if (stickers.get(position).getName() != null) {
            stickerHolder.nameText.setText(stickers.get(position).getName());
            // Selected state lets a marquee-ellipsized name scroll when it does not fit.
            stickerHolder.nameText.setSelected(true);
        } else {
            stickerHolder.nameText.setText("");
        }


        // A new listener per bind captures this holder and position.
        stickerHolder.itemView.setOnClickListener(
                new StickerClickListener(StickerAdapter.this,
                        stickerHolder, position)
        );
    }

    public StickerAdapter(Context ctx, List<ListSticker> stickers, ViewPager pager) {
        this.stickers = stickers;
        this.context = ctx;
        this.pager = pager;
    }

    public class StickerHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public View selectedIcon;

        public StickerHolder(View v) {
            super(v);

            icon = (ImageView) v.findViewById(R.id.iv_sticker);
            nameText = v.findViewById(R.id.name_text);
            selectedIcon = v.findViewById(R.id.selected_icon);
        }
    }
}
