/*
 * Wraps a RhythmRenderer in a GL surface view and hands it work by queueing task objects on the
 * renderer's pendingTasks list rather than calling render methods directly. Both queueing methods
 * read the renderer once into a local variable, skip the call when it is null, and add exactly one
 * task per call.
 */
package com.jalsanex.video.maker.effect.rhythm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.effect.playback.RhythmRenderer;
import app.particle.render.FilterGroup;

public class RhythmSurfaceView extends GLSurfaceView {
    public RhythmRenderer renderer;
    public boolean isEnabled = false;

    public RhythmSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new RhythmRenderer(this);
    }

    public void queueEffect(FilterGroup filterGroup, boolean withNextFilter) {
        RhythmRenderer renderer = this.renderer;
        if (renderer != null) {
            RhythmRenderer.SetFilterTask task = renderer.new SetFilterTask(renderer, filterGroup, withNextFilter);
            // The add is synchronized on the list itself, so it does not interleave with other
            // code that locks pendingTasks the same way.
            synchronized (renderer.pendingTasks) {
                renderer.pendingTasks.add(task);
            }
        }
    }

    public RhythmRenderer getRhythmRender() {
        return renderer;
    }

    public void setBaseBitmap(Bitmap bitmap) {
        RhythmRenderer renderer = this.renderer;
        // A null or recycled bitmap is dropped silently and no task is queued.
        if (renderer != null && bitmap != null && !bitmap.isRecycled()) {
            RhythmRenderer.UpdateTextureTask task = renderer.new UpdateTextureTask(renderer, bitmap, true);
            synchronized (renderer.pendingTasks) {
                renderer.pendingTasks.add(task);
            }
        }
    }
}
