/*
 * Shows a list of crop ratio choices, each row an icon and a label, and tints the row whose
 * position equals the bitmap index read from the application singleton when the adapter is built.
 * onCreateViewHolder inflates a crop_item row and CropRatioHolder looks up its views.
 * onBindViewHolder then fills them from the three parallel arrays and attaches a
 * PositionClickListener carrying the row position. Because the highlighted index is copied once
 * into s, a later change to the application's bitmapIndex shows only in an adapter built after it.
 */
package app.beat.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.feature.FeaturePanel;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import androidx.core.content.ContextCompat;

public class CropRatioAdapter extends RecyclerView.Adapter {

    public FeaturePanel.FeaturePanelListener fpListener;
    public String[] labels;
    public int[] icons, selectedIcons;
    public Activity activity;
    public ThisApplication application = ThisApplication.getInstance();
    /**
     * Copied at field initialisation, so this snapshot, not the live application value, decides
     * which row is highlighted.
     */
    public int s = application.bitmapIndex;

    public CropRatioAdapter(int[] selectedIcons, int[] icons, String[] labels, Activity activity) {
        this.selectedIcons = selectedIcons;
        this.labels = labels;
        this.icons = icons;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The row count comes from selectedIcons, so icons and labels must each hold at least that
        // many entries or binding throws ArrayIndexOutOfBoundsException.
        return selectedIcons.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CropRatioHolder holder = (CropRatioHolder) viewHolder;

        holder.rootView.setOnClickListener(new PositionClickListener(this ,position));
        // The selected row gets its icon from icons, tinted with the theme colour, and a white
        // title. Row 0 shows the recommended label whichever branch runs.
        if (s==position) {
            if (position == 0) {
                holder.recommendedLabel.setVisibility(View.VISIBLE);
            } else {
                holder.recommendedLabel.setVisibility(View.GONE);
            }
            holder.logo.setImageResource(icons[position]);
            holder.logo.setColorFilter(ContextCompat.getColor(activity, R.color.theme_color));

            holder.title.setText(labels[position]);
            holder.title.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            if (position == 0) {
                holder.recommendedLabel.setVisibility(View.VISIBLE);
            } else {
                holder.recommendedLabel.setVisibility(View.GONE);
            }
            holder.logo.setImageResource(icons[position]);
            holder.logo.setColorFilter(ContextCompat.getColor(activity, R.color.gray));

            holder.title.setText(labels[position]);
            holder.title.setTextColor(activity.getResources().getColor(R.color.Gray));
            // This call replaces the image set a few lines above, so an unselected row ends up
            // showing selectedIcons[position] with the gray tint. For example, with s at 0, row 2
            // shows selectedIcons[2].
            holder.logo.setImageResource(selectedIcons[position]);
            holder.title.setText(labels[position]);
            holder.title.setTextColor(activity.getResources().getColor(R.color.Gray));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crop_item, parent, false);
        return new CropRatioHolder(view);
    }

    /**
     * Caches the row's views, found by id, so binding does not search the layout each time.
     */
    public class CropRatioHolder extends RecyclerView.ViewHolder {
        public TextView title, recommendedLabel;
        public View rootView;
        public ImageView logo;


        public CropRatioHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.txtTitle);
            recommendedLabel = (TextView) view.findViewById(R.id.tv_recommended);
            logo = (ImageView) view.findViewById(R.id.imgLogo);
            rootView = (View) view.findViewById(R.id.rootview);
        }
    }
}
