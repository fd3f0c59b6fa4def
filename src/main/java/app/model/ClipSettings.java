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
    public int itemCount;

    public int transitionOffset = 0;
    public int fadeInDuration = 0;
    public int fadeOutDuration = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean enabled = true;
    public int rotation = 0;
    public int cropX = 0;
    public int cropY = 0;
    public int padding = 0;
    public float scale = 1.0f;
    public boolean singleMode = false;
    public NewFrame frame;
    public BeatEffect beatEffect;
    public NewMusic music;
    public Effect effect;
    public Uri uri;

    /**
     * Uses the same value that getAnimationItems passes to EffectItem as its sortOrder.
     */
    public int transitionId = -5000000;
    public List<FloatPoint> transitionItems = new ArrayList<>();
    public final List<EffectItem> animationItems = new ArrayList<>();


    public ClipSettings() {
        new ArrayList<>();
    }

    /**
     * An empty list is filled with itemCount copies of (transitionId, transitionOffset), even in
     * single mode. If itemCount is 0 the list stays empty and the fill repeats on the next call.
     * In single mode a non-empty list yields a new one-element list, so edits to that list do not
     * reach transitionItems.
     */
    public List<FloatPoint> getTransitionItems() {
        if (transitionItems.size() == 0) {
            transitionItems.clear();
            for (int i = 0; i < itemCount; i++) {
                transitionItems.add(i, new FloatPoint(transitionId, transitionOffset));
            }
            return transitionItems;
        } else {
            if (singleMode) {
                ArrayList<FloatPoint> items = new ArrayList<>();
                items.add(new FloatPoint(transitionId, transitionOffset));
                return items;
            } else
                return transitionItems;
        }
    }

    /**
     * All itemCount slots hold the same EffectItem instance, so changing one entry changes every
     * slot.
     */
    public List<EffectItem> getAnimationItems() {
        if (animationItems.size() == 0) {
            ToolType type = ToolType.ANIMATION;
            ThisApplication.getInstance().getFeatureGroup(type);
            EffectItem item = new EffectItem(type.typeCode, -5000000, 0, "None", R.drawable.ic_trans_fade, false, false);

            for (int i = 0; i < itemCount; i++) {
                animationItems.add(i, item);
            }
            return animationItems;
        } else
            return animationItems;
    }

    /**
     * Passing true rebuilds both lists. Passing false only clears the flag and keeps the lists as
     * they are.
     */
    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
        if (singleMode) {
            transitionItems.clear();
            for (int i = 0; i < itemCount; i++) {
                transitionItems.add(i, new FloatPoint(transitionId, transitionOffset));
            }
            animationItems.clear();
            TransitionCatalog ref = ThisApplication.getInstance().getFeatureGroup(ToolType.ANIMATION);
            EffectItem item = null;
            for (EffectItem effect : ref.items) {
                if (effect.sortOrder == transitionId && effect.iconRes == transitionOffset) {
                    item = effect;
                    break;
                }
            }
            // If no item matches both sortOrder and iconRes, item stays null and the list holds
            // itemCount nulls.
            for (int i = 0; i < itemCount; i++) {
                animationItems.add(i, item);
            }
        }
    }
}
