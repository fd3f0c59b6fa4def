/*
 * Decides what a tap on a beat row does. A free effect, or a premium effect for a subscriber,
 * starts a BeatDownloadTask at once. For any other premium tap, it looks up the effect's name in
 * the unlocked list saved as JSON under key_unlock_id. A match starts the download; no match, or
 * no saved list, opens the adapter's unlock dialog with that list so the reward flow can add to
 * it.
 */
package app.beat.ui;

import android.os.AsyncTask;
import android.view.View;

import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.Unlock_IDModel;

import app.ui.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import com.google.gson.Gson;

public class BeatEffectClickListener implements View.OnClickListener {
    public final BeatEffectAdapter adapter;
    public final BeatEffect effect;
    public final BeatEffectAdapter.BeatViewHolder holder;
    public final int position;

    public BeatEffectClickListener(BeatEffectAdapter adapter, BeatEffect effect, BeatEffectAdapter.BeatViewHolder holder, int position) {
        this.adapter = adapter;
        this.effect = effect;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (effect.getIsPremium()) {
            if (Prefs.getBoolean("is_subscribed", false)) {
                AsyncTask task = adapter.new BeatDownloadTask(holder, effect, position);
                if (Prefs.getBoolean("is_subscribed", false)) {
                    adapter.previewImage.setVisibility(View.GONE);
                } else {
                    if (effect.getIsPremium()) {

                    } else {
                        adapter.previewImage.setVisibility(View.GONE);
                    }
                }
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                if (!Prefs.getString("key_unlock_id", "").equals("")) {
                    String json = Prefs.getString("key_unlock_id", "");
                    // Parses the saved JSON array and copies it into an ArrayList, because the
                    // list from Arrays.asList has a fixed size and the reward flow later adds to
                    // it.
                    Unlock_IDModel[] unlockModel = new Gson().fromJson(json, Unlock_IDModel[].class);
                    adapter.unlockedModels = new ArrayList<>(Arrays.asList(unlockModel));
                    for (int i = 0; i < adapter.unlockedModels.size(); i++) {
                        // Matches by name against the row at the bound position; the first match
                        // starts the download and sets unlockPending, so the dialog below is
                        // skipped.
                        if (adapter.effects.get(position).getName().equals(adapter.unlockedModels.get(i).getName())) {
                            AsyncTask task = adapter.new BeatDownloadTask(holder, effect, position);
                            // For a non-subscriber unlocking a premium effect, the preview image
                            // stays visible; every other download path hides it before the task
                            // starts.
                            if (Prefs.getBoolean("is_subscribed", false)) {
                                adapter.previewImage.setVisibility(View.GONE);
                            } else {
                                if (effect.getIsPremium()) {

                                } else {
                                    adapter.previewImage.setVisibility(View.GONE);
                                }
                            }
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            adapter.unlockPending = true;
                            break;
                        }
                    }
                    if (!adapter.unlockPending) {
                        BeatEffectAdapter.showUnlockDialog(adapter, position, holder, effect, adapter.unlockedModels);
                    } else {
                        // Clears the flag so the next tap scans again from the start.
                        adapter.unlockPending = false;
                    }
                } else {
                    // Nothing is unlocked yet, so the dialog gets a new empty list, which the
                    // reward flow fills and saves.
                    adapter.unlockedModels = new ArrayList<>();
                    BeatEffectAdapter.showUnlockDialog(adapter, position, holder, effect, adapter.unlockedModels);
                }
            }
        } else {
            // A free effect downloads at once, and its preview is hidden whether or not the user
            // is subscribed.
            AsyncTask task = adapter.new BeatDownloadTask(holder, effect, position);
            if (Prefs.getBoolean("is_subscribed", false)) {
                adapter.previewImage.setVisibility(View.GONE);
            } else {
                if (effect.getIsPremium()) {

                } else {
                    adapter.previewImage.setVisibility(View.GONE);
                }
            }
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
