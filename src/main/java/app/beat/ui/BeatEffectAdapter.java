/*
 * Shows beat effects in a RecyclerView with a thumbnail, name, premium badge and a tick on the
 * selected row, and downloads an effect's image files before the effect becomes the selection.
 * Binding gives each row a BeatEffectClickListener, which starts a BeatDownloadTask directly or,
 * for a locked premium effect, opens the dialog from showUnlockDialog, whose button leads through
 * RewardUnlockClickListener to the same task. On success the task reports the effect to listener
 * and moves the tick. The public fields hold the state these listeners share: effects,
 * previewImage, selectedPosition, unlockPending and unlockedModels.
 */
package app.beat.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.ParticlesJson;
import com.jalsanex.video.maker.model.Unlock_IDModel;

import app.ui.AppStorage;
import app.util.AppUtils;
import app.ui.Prefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public class BeatEffectAdapter extends RecyclerView.Adapter {
    public ImageView previewImage;
    public ArrayList<BeatEffect> effects = new ArrayList<>();
    public Context context;
    /**
     * Receives the chosen effect after its files download; it is not set here, and onPostExecute
     * calls it without a null check, so it must be assigned before any download finishes.
     */
    public BeatSelectListener listener;
    public ThisApplication app = ThisApplication.getInstance();
    /**
     * BeatEffectClickListener uses this as a found flag while scanning unlocked names: a match
     * sets it, the dialog is skipped when it is true, and then it is reset to false.
     */
    public boolean unlockPending = false;
    /**
     * Row that shows the tick; it starts at 0, so the first effect appears selected until a
     * download moves it.
     */
    public int selectedPosition = 0;
    /**
     * Names unlocked through the reward dialog; they are parsed from the key_unlock_id preference
     * on each locked tap and passed to the dialog, so a new unlock is appended to the earlier ones
     * and saved with them.
     */
    public List<Unlock_IDModel> unlockedModels;

    public BeatEffectAdapter(Context context, ArrayList<BeatEffect> chatItems, ImageView previewImageview) {
        this.effects = chatItems;
        this.context = context;
        this.previewImage = previewImageview;
    }

    /**
     * Builds the unlock dialog for a locked premium effect; the button's RewardUnlockClickListener
     * appends to list, saves it and then starts the download for this holder and position.
     */
    public static void showUnlockDialog(final BeatEffectAdapter adapter, final int position, final BeatViewHolder holder, final BeatEffect effect, final List list) {
        final Dialog dialog = new Dialog(adapter.context);
        dialog.setContentView(R.layout.unlock_dailog);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) adapter.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // The width is 90 percent of the display, e.g. 1080 px gives 972 px; the height wraps the
        // layout.
        window.setLayout((int) (displayMetrics.widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ProgressBar progressBar = dialog.findViewById(R.id.progress_bar);
        Button button = dialog.findViewById(R.id.btn_watch_video);
        View view_line = dialog.findViewById(R.id.view_line);
        view_line.setBackgroundColor(adapter.context.getResources().getColor(R.color.beat_color));
        button.setBackgroundColor(adapter.context.getResources().getColor(R.color.beat_color));
        button.setOnClickListener(new RewardUnlockClickListener(adapter, progressBar, button, dialog, effect, list, holder, position));
        dialog.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_beateffect_list, viewGroup, false);
        return new BeatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final BeatViewHolder holder = (BeatViewHolder) viewHolder;

        final BeatEffect effect = effects.get(position);
        if (effect != null) {

            // The URL is app.pendingKey, used as the base, plus storage/ and the icon name;
            // BeatDownloadTask's constructor fills pendingKey from the base_url preference when it
            // is empty.
            Glide.with(context).load(app.pendingKey + "storage/" + effect.getIcon()).into(holder.thumbView);

            holder.nameText.setText(effect.getName());
            // The badge shows only for a premium effect while the user is not subscribed.
            if (effect.getIsPremium()) {
                if (Prefs.getBoolean("is_subscribed", false)) {
                    holder.premiumIndicator.setVisibility(View.GONE);
                } else {
                    holder.premiumIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                holder.premiumIndicator.setVisibility(View.GONE);
            }
            // Only the row equal to selectedPosition shows the tick; onPostExecute rebinds the old
            // row and the new row, so the tick moves.
            if (selectedPosition == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }


            holder.itemView.setOnClickListener(new BeatEffectClickListener(this, effect, holder, position));
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public interface BeatSelectListener {
        void onSelected(BeatEffect beatEffect, int position);
    }

    public class BeatViewHolder extends RecyclerView.ViewHolder {
        public View selectedIcon;
        public View premiumIndicator;
        public View loadingView;
        public ImageView thumbView;
        public TextView nameText;

        public BeatViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.tv_beat_name);
            premiumIndicator = v.findViewById(R.id.premium_indicator);
            loadingView = v.findViewById(R.id.loading_progress);
            thumbView = (ImageView) v.findViewById(R.id.iv_beat_thumb);
            selectedIcon = v.findViewById(R.id.selected_icon);
        }
    }

    /**
     * Downloads every image file an effect needs while the row's loading view is shown; a non-null
     * result means all of them are on disk.
     */
    public class BeatDownloadTask extends AsyncTask<Void, Void, String> {
        public BeatViewHolder holder;
        public BeatEffect effect;
        public int position;

        public BeatDownloadTask(BeatViewHolder holder, BeatEffect effect, int position) {
            this.effect = effect;
            this.holder = holder;
            if (app.pendingKey == null || app.pendingKey.equalsIgnoreCase("")) {
                app.pendingKey = Prefs.getString("base_url", "");
            }
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            File path = new File(AppStorage.beatsDir);
            if (!path.exists()) {
                path.mkdirs();
            }
            holder.loadingView.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        @Override
        public String doInBackground(Void... voids) {

            effect.getParticlesJson().size();
            // Particle bitmaps come from storage/<effect id>/<bitmap> and are saved as beatsDir
            // plus the bitmap name; existing files are skipped, so selecting the effect again
            // downloads nothing.
            for (ParticlesJson particlesJson : effect.getParticlesJson()) {
                final File file = new File(AppStorage.beatsDir + particlesJson.getBitmap());
                String imageUrl = app.pendingKey + "storage/" + effect.getId() + "/" + particlesJson.getBitmap();
                if (!file.exists()) {
                    try {
                        // Ends the whole task when the resolved target lies outside beatsDir, for
                        // example when a bitmap name uses ../ segments to leave the directory.
                        if (!isInBeatsDir(file)) {
                            return null;
                        }
                        // A false return or any exception ends the task with null; files fetched
                        // before the failure stay on disk and are skipped on the next try.
                        if (!AppUtils.downloadImageAsPng(imageUrl, file)) {
                            return null;
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        return null;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            // Overlays come from storage/<overlay name> and are saved with the effect name as a
            // prefix, e.g. effect Wave with overlay ring.png is stored as Wave_ring.png, so two
            // effects that share an overlay name keep separate copies.
            for (String overlayName : effect.getOverlayBitmap()) {
                final File file = new File(AppStorage.beatsDir + effect.getName() + "_" + overlayName);
                String imageUrl = app.pendingKey + "storage/" + overlayName;
                if (!file.exists()) {
                    try {
                        if (!isInBeatsDir(file)) {
                            return null;
                        }
                        if (!AppUtils.downloadImageAsPng(imageUrl, file)) {
                            return null;
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        return null;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            return "successful";
        }

        /**
         * Compares canonical paths, which resolve . and .. segments and symbolic links; adding the
         * trailing separator stops a sibling such as /data/beats2/x from matching the base
         * /data/beats.
         */
        private boolean isInBeatsDir(File file) throws IOException {
            String base = new File(AppStorage.beatsDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        @Override
        public void onPostExecute(String o) {
            super.onPostExecute(o);
            holder.loadingView.setVisibility(View.GONE);
            if (o != null) {
                // Keeps the old tick row before selectedPosition changes, so both rows can be
                // rebound; when they are the same row, that row is simply rebound twice.
                int previous = selectedPosition;
                listener.onSelected(effect, position);
                selectedPosition = position;
                notifyItemChanged(previous);
                notifyItemChanged(position);
            } else {
                try {
                    // On failure only a toast is shown; the tick and the listener are left as they
                    // were.
                    Toast.makeText(context, "Data not found!!!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
