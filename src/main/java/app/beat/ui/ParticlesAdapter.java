/*
 * Shows particle effects as numbered rows with remote thumbnails and a marker on the selected row.
 * Tapping a row starts a DownloadParticlesTask, which saves each of the effect's images as a PNG
 * in the beats folder unless the file is already there. When every file is present, the task
 * replaces the host activity's selected beat effect with this effect and restarts the rhythm
 * controller. The binder and the task both use selectedPosition, which the task moves from the old
 * row to the new one.
 */
package app.beat.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.ParticlesJson;

import app.effect.playback.RhythmController;
import app.particles.data.ParticleData;
import app.ui.AppStorage;
import app.util.AppUtils;
import app.ui.Prefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import com.bumptech.glide.Glide;

public class ParticlesAdapter extends RecyclerView.Adapter {
    public List<ParticleData> items;
    public Context context;
    public ItemSelectionListener listener;
    /**
     * The base URL is kept in app.pendingKey on the shared application object, and the download
     * task fills it from preferences when it is empty.
     */
    public ThisApplication app = ThisApplication.getInstance();
    /**
     * -1 means no row is selected yet, so onBindViewHolder shows no marker.
     */
    public int selectedPosition=-1;

    public interface ItemSelectionListener {

    }

    public ParticlesAdapter(Context context, List<ParticleData> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_particle_item, parent, false);
        return new ParticleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ParticleViewHolder holder = (ParticleViewHolder) viewHolder;
        final ParticleData item = items.get(position);

        Glide.with(holder.itemView.getContext()).load(app.pendingKey+"storage/" + item.label).into(holder.thumbnail);

        if (selectedPosition == position){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // A new listener is created on each bind and captures that bind's position, so it keeps
        // the old index until the row is bound again.
        holder.itemView.setOnClickListener(new ParticleClickListener(ParticlesAdapter.this,holder,item,position));

        // Row titles start at 1, so position 0 shows E1.
        holder.title.setText("E"+(position+1));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Canonical paths resolve .. and symlinks, so a bitmap name like ../x resolves outside the
     * folder and is rejected. A separator is added to the folder path first, so folder /a/beats
     * does not match /a/beatsX/f.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    public class ParticleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public View premiumIndicator,loadingProgress,selectedIcon;

        public ParticleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_beat_name);
            premiumIndicator = itemView.findViewById(R.id.premium_indicator);
            loadingProgress = itemView.findViewById(R.id.loading_progress);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_beat_thumb);
            selectedIcon = itemView.findViewById(R.id.selected_icon);
        }
    }

    public class DownloadParticlesTask extends AsyncTask<Void, Object, Object> {
        public ParticleData effect;
        public ParticlesAdapter.ParticleViewHolder holder;
        public int position;

        public DownloadParticlesTask( ParticleViewHolder holder,ParticleData effect, final int position) {
            this.effect = effect;
            this.holder = holder;
            // The shared base URL is filled when the task is built, on the UI thread, before any
            // background step uses it.
            if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")){

                app.pendingKey = Prefs.getString("base_url", "");
            }
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            // Creates the beats folder, if it is missing, before any file is written there.
            File tempFolder = new File(AppStorage.beatsDir);
            if (!tempFolder.exists())
                tempFolder.mkdirs();
            holder.loadingProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(final Void... param) {
            int particles = effect.particles.size();
            String successful = null;
            for (ParticlesJson item : effect.particles) {
                // The bitmap name is appended straight to beatsDir, so beatsDir has to end with a
                // separator.
                File destination = new File(AppStorage.beatsDir+item.getBitmap());
                // For example, effect index 7 and bitmap a.png give base + storage/7/a.png.
                final String url = app.pendingKey+"storage/" + effect.index + "/" + item.getBitmap();
                // Files that already exist are skipped, so a repeated tap fetches only what is
                // missing. An existing file is not checked in any other way.
                if (!destination.exists()){
                    try {
                        if (!isInsideFolder(new File(AppStorage.beatsDir), destination)) {
                            return successful;
                        }
                        // The image is re-encoded as PNG; if it does not decode, no file is
                        // created and the task ends with a null result.
                        if (!AppUtils.downloadImageAsPng(url, destination)) {
                            return successful;
                        }
                        // Moves on to the next image so that the failure return below is skipped.
                        continue;

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // a failed download ends the task without a result
                    return successful;
                }
            }
            // Reached only when every image existed or was downloaded, and an empty particle list
            // also reaches it.
            successful = "successful";
            return successful;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            String successful = (String) o;
            if (successful != null) {
                // Redraws the previously selected row first so that its marker is hidden.
                notifyItemChanged(selectedPosition);
                // listener must be the MusicBeatActivity; if it is null, reading selectedEffect
                // throws.
                MusicBeatActivity activity = (MusicBeatActivity) listener;
                BeatEffect currentEffect = activity.selectedEffect;
                if (currentEffect != null && effect != null) {
                    // replace returns the new effect, which is stored back on the activity and
                    // also used for the restart.
                    BeatEffect replaced = activity.selectedEffect = currentEffect.replace(effect);
                    RhythmController rhythmController = activity.rhythmController;
                    if (rhythmController != null) {
                        // Restarts playback with the new effect and the activity's song path,
                        // offset and duration.
                        rhythmController.start(replaced, activity.songPath, activity.startOffset, activity.songDuration, "", false);
                    }
                    activity.hideProgressViews();
                }
                // The selection moves to the downloaded row only on success, and that row is then
                // redrawn with the marker.
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
                holder.loadingProgress.setVisibility(View.GONE);

            } else {
                // On failure the selection and the marker stay as they were.
                holder.loadingProgress.setVisibility(View.GONE);
                // Any exception from showing the toast is printed rather than passed on.
                try {
                    Toast.makeText(context, "Data not found!!!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
