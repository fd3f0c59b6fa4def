package com.jalsanex.video.maker.effect.rhythm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.effect.playback.RhythmRenderer;
import app.particle.render.FilterGroup;

/**
 * Changes to effects and the base bitmap are not applied directly. They are queued as tasks on the
 * RhythmRenderer.
 */
public class RhythmSurfaceView extends GLSurfaceView {
    public RhythmRenderer er;
    public boolean isEnabled = false;

    public RhythmSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        er = new RhythmRenderer(this);
    }

    public void queueEffect(FilterGroup filterGroup, boolean withNextFilter) {
        RhythmRenderer er = this.er;
        if (er != null) {
            RhythmRenderer.SetFilterTask task = er.new SetFilterTask(er, filterGroup, withNextFilter);
            // Adds under the list's own lock, so callers on different threads stay ordered with
            // each other and with any reader that holds the same lock.
            synchronized (er.pendingTasks) {
                er.pendingTasks.add(task);
            }
        }
    }

    public RhythmRenderer getRhythmRender() {
        return er;
    }

    public void setBaseBitmap(Bitmap bitmap) {
        RhythmRenderer er = this.er;
        // A null or recycled bitmap is dropped without queuing anything.
        if (er != null && bitmap != null && !bitmap.isRecycled()) {
            RhythmRenderer.UpdateTextureTask task = er.new UpdateTextureTask(er, bitmap, true);
            synchronized (er.pendingTasks) {
                er.pendingTasks.add(task);
            }
        }
    }
}
