/*
 * Lists effects as selectable tiles. Entries with id 0 show a local "none" picture and select on
 * tap. The rest load a remote thumbnail from the shared base URL plus "storage/" and show a
 * download icon until a zip named after the effect exists under the app's Effect folder.
 * EffectDownloadTask fetches that zip off the main thread, records its path on the effect, then
 * marks the tile selected and passes the effect to the panel listener. selectedPosition is the
 * only selection state: selectItem, the download task and every bind read or write it, and each
 * bind draws the dim cover and check mark from it. The base URL lives in the application's
 * pendingKey and is filled from the saved "base_url" preference whenever it is null or empty,
 * before a URL is built.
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
import com.jalsanex.video.maker.model.Effect;

import app.ui.Prefs;
import app.editor.feature.FeaturePanel;
import app.transition.Easing;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by every onCreateViewHolder call, taken from the parent's context.
     */
    public LayoutInflater inflater;
    /**
     * The constructor swaps in the caller's list itself, so positions here are the caller's
     * positions.
     */
    public ArrayList<Effect> effects = new ArrayList<>();
    public Context context;
    /**
     * Must be set before any tap or finished download, since both call it without a null check.
     */
    public FeaturePanel.FeaturePanelListener listener;
    /**
     * Position of the highlighted tile; starting at 0 means the first tile is drawn selected
     * before any tap.
     */
    public int selectedPosition = 0;
    public RecyclerView recyclerView;
    public File effectDir;

    /**
     * Holds pendingKey, the base URL prefix shared through the application object, and lastIndex,
     * written on taps of the plain entry.
     */
    public ThisApplication app = ThisApplication.getInstance();


    /**
     * The Effect folder is created here when missing, and again in onPreExecute, so it exists
     * before names are checked against it.
     */
    public EffectAdapter(Context context, ArrayList<Effect> effectArrayList, RecyclerView recyclerView) {
        this.effects = effectArrayList;
        this.context = context;
        this.recyclerView = recyclerView;
        File file = new File(context.getFilesDir(), "Effect");
        if (!file.exists()) {
            file.mkdirs();
        }
        this.effectDir = file;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        EffectViewHolder itemHolder = (EffectViewHolder) holder;
        Effect effect = effects.get(pos);

        if (effect != null) {
            // An id of 0 marks the plain entry that needs no download; every other id goes through
            // the remote thumbnail and the zip check.
            if (effect.getId() != 0) {
                itemHolder.loadingProgress.setVisibility(View.VISIBLE);

                // Used as the Glide signature: a new stored version makes cached thumbnails miss
                // and reload, while the same version keeps serving the cache.
                int dataVersion = Prefs.getInt("effect_data_version", 0);

                // Example: with pendingKey empty and "base_url" saved as B/, a thumb path t.png
                // loads B/storage/t.png.
                if (this.app.pendingKey == null || this.app.pendingKey.equalsIgnoreCase("")) {
                    this.app.pendingKey = Prefs.getString("base_url", "");
                }

                Glide
                        .with(context.getApplicationContext())
                        .load(this.app.pendingKey + "storage/" + effect.getThumbImageUrl())
                        .signature(new ObjectKey(dataVersion))
                        .listener(new ImageLoadListener2(this, itemHolder)).into(itemHolder.thumbnail);

                itemHolder.title.setText(effect.getName());

                // Spaces are dropped, so "Neon Glow" maps to NeonGlow.zip; the download task
                // builds the same name, and two names that differ only by spaces share one file.
                String fileName = effect.getName().replace(" ", "") + ".zip";

                File file = new File(this.effectDir, fileName);
                if (effect.getIsPremium()) {
                    itemHolder.premiumBadge.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.premiumBadge.setVisibility(View.GONE);
                }

                // Checked on every bind, so a finished or deleted download changes the icon the
                // next time the tile binds.
                if (file.exists()) {
                    itemHolder.downloadIcon.setVisibility(View.GONE);
                } else {
                    itemHolder.downloadIcon.setVisibility(View.VISIBLE);
                }

                itemHolder.itemView.setOnClickListener(new EffectClickListener(this, file, effect, pos, itemHolder));

            } else {

                Glide
                        .with(context.getApplicationContext())
                        .load(R.drawable.none)
                        .into(itemHolder.thumbnail);

                itemHolder.title.setText(effect.getName());
                itemHolder.downloadIcon.setVisibility(View.GONE);
                itemHolder.premiumBadge.setVisibility(View.GONE);

                itemHolder.itemView.setOnClickListener(new EffectItemClickListener(this, pos, effect));
            }

            // Recycled views get the check mark background reset on each bind.
            itemHolder.checkIcon.setBackgroundResource(R.drawable.ic_image_check);

            // Only the tile at selectedPosition fades its check mark to full opacity; the others
            // hide the cover and fade the mark to 0, so a full rebind moves the mark.
            if (pos == this.selectedPosition) {
                itemHolder.fadeCover.setVisibility(View.VISIBLE);
                itemHolder.fadeCover.animate().alpha(0.5f).setDuration(250).start();

                Easing.animateAlpha(itemHolder.checkIcon, 1.0f, 250);

            } else {
                itemHolder.fadeCover.setVisibility(View.GONE);
                itemHolder.fadeCover.animate().alpha(0.5f).setDuration(250).start();

                Easing.animateAlpha(itemHolder.checkIcon, 0.0f, 250);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        return new EffectViewHolder(inflater.inflate(R.layout.effect_item_view, parent, false));
    }

    /**
     * checkIcon and selectedIcon name the same view, as do fadeCover and selectedCover; both start
     * fully transparent so nothing looks selected until a bind animates it.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {

        public View loadingProgress;

        public TextView title;
        public ImageView thumbnail, premiumBadge;
        public View selectedCover;
        public View selectedIcon;

        public View downloadIcon, downloadProgress;
        public View checkIcon, fadeCover;

        public EffectViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.name_text);
            this.thumbnail = itemView.findViewById(R.id.main_image);
            premiumBadge = itemView.findViewById(R.id.premium_indicator);

            selectedCover = itemView.findViewById(R.id.selected_cover);
            selectedIcon = itemView.findViewById(R.id.selected_icon);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            downloadProgress = itemView.findViewById(R.id.download_progress);
            loadingProgress = itemView.findViewById(R.id.loading_progress);
            checkIcon = itemView.findViewById(R.id.selected_icon);
            fadeCover = itemView.findViewById(R.id.selected_cover);

            fadeCover.setAlpha(0.0f);
            checkIcon.setAlpha(0.0f);
        }
    }

    /**
     * onPreExecute runs on the main thread, doInBackground on a worker thread, and onPostExecute
     * back on the main thread; the result is "successful" once the zip already exists or has been
     * written without error, and null on any failure.
     */
    public class EffectDownloadTask extends AsyncTask<Void, Integer, String> {

        public Effect effect;
        public EffectViewHolder holder;
        public int position;

        public EffectDownloadTask(int position, EffectViewHolder holder, Effect effect) {
            this.effect = effect;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public String doInBackground(Void... params) {
            InputStream inputStream = null;
            OutputStream output = null;
            String filePath = null;
            HttpURLConnection connection = null;

            String downloadUrl = app.pendingKey + "storage/" + this.effect.getEffectUrl();

            // A URL without ".zip" skips all work and returns null, which leads to the not-found
            // toast.
            if (downloadUrl.contains(".zip")) {
                File file = new File(effectDir, effect.getName().replace(" ", "") + ".zip");
                System.out.println("exist++" + file.exists());
                String pathName = file.getAbsolutePath();
                // An existing file counts as downloaded; its content is not checked again.
                if (!file.exists()) {
                    try {
                        URL url = new URL(downloadUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();

                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            connection.getResponseCode();
                            connection.getResponseMessage();
                        }

                        // might be -1: server did not report the length
                        int fileLength = connection.getContentLength();
                        // A zero or unknown length returns null before the file is created, so the
                        // download icon comes back.
                        if (fileLength <= 0) {
                            return filePath;
                        }

                        // download the file
                        inputStream = connection.getInputStream();
                        // Data is copied in 4096-byte chunks until the stream ends.
                        file.createNewFile();
                        output = new FileOutputStream(pathName);
                        byte[] data = new byte[4096];
                        int count;
                        while ((count = inputStream.read(data)) != -1) {
                            if (fileLength > 0) // only if total length is known
                                output.write(data, 0, count);
                        }
                    } catch (Exception e) {
                        // Deleting the partial file keeps the download icon visible at the next
                        // bind, so a later tap starts over.
                        e.printStackTrace();
                        file.delete();
                        return filePath;
                    } finally {
                        // A failed close returns null from finally, which overrides any earlier
                        // return, yet leaves the written file in place.
                        try {
                            if (output != null) output.close();
                            if (inputStream != null) inputStream.close();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                            return filePath;
                        }
                        if (connection != null) connection.disconnect();
                    }
                }

                // The stored absolute path travels with the effect to the listener in
                // onPostExecute.
                File newFile = new File(pathName);
                filePath = newFile.getAbsolutePath();

                // effect setting
                this.effect.setDownloadedeffectPath(filePath);

                return "successful";
            }

            return null;
        }

        /**
         * Runs on the main thread before the worker starts, so the folder and base URL are ready
         * and the progress view replaces the download icon.
         */
        @Override
        public void onPreExecute() {


            if (!effectDir.exists()) {
                effectDir.mkdirs();
            }

            if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")) {
                app.pendingKey = Prefs.getString("base_url", "");
            }

            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);

                // Premium effects are not marked selected here but still reach the listener below.
                if (!effect.getIsPremium()) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }

                listener.onEffectClick(recyclerView, position, effect); // for both premium and non-premium effects
            } else {
                try {
                    // A failing toast is caught so the icon is still restored below.
                    Toast.makeText(context, "Data not found!!!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Positions at or past the list size are ignored. The chosen effect's ad flag is cleared and
     * both old and new tiles rebind; example: moving from 2 to 5 refreshes tiles 2 and 5, while
     * tapping 5 again refreshes only 5.
     */
    public void selectItem(int position) {
        if (position < effects.size()) {
            effects.get(position).setShowad(false);
            int lastPosition = selectedPosition;
            selectedPosition = position;

            if (lastPosition != position) {
                notifyItemChanged(lastPosition);
            }

            notifyItemRangeChanged(position, 1);
        }
    }
}
