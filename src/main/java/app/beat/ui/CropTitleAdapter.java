/*
 * Lists crop ratio names as plain text rows, drawing the row at selectedIndex in white and the
 * rest in gray. Each bind gives its row a CropRatioClickListener for that position. The listener
 * updates selectedIndex, changes the crop and asks this adapter to rebind.
 */
package app.beat.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.R;

public class CropTitleAdapter extends RecyclerView.Adapter {

    /**
     * The click listener casts this to CropSelectHandler, so it must hold that implementation
     * before any row is clicked.
     */
    public CropSelectListener listener;
    public String[] labels;
    public Activity activity;
    /**
     * Starts at 0, so the first label shows as selected before any click.
     */
    public int selectedIndex = 0;

    public CropTitleAdapter(String[] labels, Activity activity) {
        this.labels = labels;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CropTitleHolder holder = (CropTitleHolder) viewHolder;

        // A new listener is attached on each bind because a recycled row view may now stand for a
        // different position.
        holder.itemView.setOnClickListener(new CropRatioClickListener(this, position));
        if (selectedIndex == position) {
            holder.titleView.setText(labels[position]);
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.titleView.setText(labels[position]);
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.Gray));
            holder.titleView.setText(labels[position]);
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.Gray));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crop_list_item, parent, false);
        return new CropTitleHolder(view);
    }

    public class CropTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View rootView;


        public CropTitleHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.txtTitle);
            ImageView logoView = (ImageView) view.findViewById(R.id.imgLogo);
            rootView = (View) view.findViewById(R.id.rootview);
        }
    }

    /**
     * Declares no methods; it only gives the listener field its type.
     */
    public interface CropSelectListener {
    }
}
