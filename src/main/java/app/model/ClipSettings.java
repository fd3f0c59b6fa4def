package app.model;

import android.net.Uri;

import app.editor.tool.EffectItem;
import app.editor.tool.TransitionCatalog;
import app.editor.tool.ToolType;
import app.listener.FloatPoint;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.Effect;
import com.jalsanex.video.maker.model.NewFrame;
import com.jalsanex.video.maker.model.NewMusic;

import java.util.ArrayList;
import java.util.List;

public class ClipSettings {
    public int photoCount;

    public int animationSubId = 0;
    public int filterId = 0;
    public int filterSubId = 0;
    public int particleId = 0;
    public int particleSubId = 0;
    public boolean motionEnabled = true;
    public int musicId = 0;
    public int musicSubId = 0;
    public int frameId = 0;
    public int frameSubId = 0;
    public float durationScale = 1.0f;
    public boolean applyToAll = false;
    public NewFrame frame;
    public BeatEffect beatEffect;
    public NewMusic music;
    public Effect effect;
    public Uri musicUri;

    /**
     * Uses the same value that getEffectItems passes to EffectItem as its sortOrder.
     */
    public int animationId = -5000000;
    public List<FloatPoint> selections = new ArrayList<>();
    public final List<EffectItem> effectItems = new ArrayList<>();


    public ClipSettings() {
        new ArrayList<>();
    }

    /**
     * An empty list is filled with photoCount copies of (animationId, animationSubId), even when
     * applying to all. If photoCount is 0 the list stays empty and the fill repeats on the next
     * call. When applying to all, a non-empty list yields a new one-element list, so edits to that
     * list do not reach selections.
     */
    public List<FloatPoint> getSelections() {
        if (selections.size() == 0) {
            selections.clear();
            for (int i = 0; i < photoCount; i++) {
                selections.add(i, new FloatPoint(animationId, animationSubId));
            }
            return selections;
        } else {
            if (applyToAll) {
                ArrayList<FloatPoint> items = new ArrayList<>();
                items.add(new FloatPoint(animationId, animationSubId));
                return items;
            } else
                return selections;
        }
    }

    /**
     * All photoCount slots hold the same EffectItem instance, so changing one entry changes every
     * slot.
     */
    public List<EffectItem> getEffectItems() {
        if (effectItems.size() == 0) {
            ToolType type = ToolType.ANIMATION;
            ThisApplication.getInstance().getFeatureGroup(type);
            EffectItem item = new EffectItem(type.code, -5000000, 0, "None", R.drawable.ic_trans_fade, false, false);

            for (int i = 0; i < photoCount; i++) {
                effectItems.add(i, item);
            }
            return effectItems;
        } else
            return effectItems;
    }

    /**
     * Passing true rebuilds both lists. Passing false only clears the flag and keeps the lists as
     * they are.
     */
    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
        if (applyToAll) {
            selections.clear();
            for (int i = 0; i < photoCount; i++) {
                selections.add(i, new FloatPoint(animationId, animationSubId));
            }
            effectItems.clear();
            TransitionCatalog catalog = ThisApplication.getInstance().getFeatureGroup(ToolType.ANIMATION);
            EffectItem item = null;
            for (EffectItem effect : catalog.items) {
                if (effect.sortOrder == animationId && effect.iconRes == animationSubId) {
                    item = effect;
                    break;
                }
            }
            // If no item matches both sortOrder and iconRes, item stays null and the list holds
            // photoCount nulls.
            for (int i = 0; i < photoCount; i++) {
                effectItems.add(i, item);
            }
        }
    }
}
