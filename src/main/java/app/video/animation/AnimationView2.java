/*
 * Plays a Lottie-based composition on a transparent TextureView, driven by a background render
 * thread. The constructor wires up the drawable and records the composition duration. When the
 * surface becomes available and state is non-zero, any old thread is stopped and a fresh
 * RenderThread is started; destroying the surface stops it again. Each loop turns elapsed
 * milliseconds into a 0–1 progress, clears the canvas, draws the drawable, then sleeps to hold
 * roughly 60 frames per second. state must be non-zero before the surface appears for rendering to
 * start at all.
 */
package app.video.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalsanex.video.maker.ThisApplication;

public class AnimationView2 extends TextureView implements TextureView.SurfaceTextureListener {

    public final String tag = AnimationView2.class.getName();

    public int state;
    public boolean locked;
    public RenderThread renderThread;
    public CompositionDrawable drawable;
    public int frameDelay;
    /**
     * Composition duration as read in the constructor; progress divides by it, and elapsed wraps
     * to zero once it passes this value.
     */
    public long maxAccumulated;

    public AnimationView2(Context context, CompositionDrawable d, ImageView imageBackground)
    {
        super(context);

        setOpaque(false);
        setSurfaceTextureListener(this);

        // Setup drawable
        drawable = d;
        drawable.setCallback(this);
        this.maxAccumulated = (long) d.getComposition().getDuration();

        // Setup timer
       long b_frameDelay = Math.round(1000.0f / 60.0f);
        frameDelay = (int) b_frameDelay;
        state = 0;

        locked = false;

        // Finish
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Asks the thread to exit and waits for it with join, so no drawing outlives the call; an
     * interrupted wait is ignored, and the reference is cleared either way.
     */
    public final void stopThread()
    {

        if (renderThread != null) {
            renderThread.stopRequested = true;
            try {
                renderThread.join();
            } catch (InterruptedException e) {}
        }

        renderThread = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // A state of zero leaves the view idle; otherwise the previous thread is stopped first, so
        // two threads never draw to one surface.
        if(state != 0) {
            stopThread();
            renderThread = new RenderThread();
            renderThread.start();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // Stopping before returning true keeps the render thread from touching the texture, which
        // the view then releases.
        stopThread();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }

    public class RenderThread extends Thread
    {
        public volatile boolean stopRequested;
        public long elapsed;

        @Override
        public void run()
        {
            try {
                while(! stopRequested) {

                    Canvas canvas;
                    long startTime = System.currentTimeMillis();

                    // Wait while rendering is locked
                    if(locked)
                    {
                        // While locked, no frame is drawn and elapsed does not advance.
                        continue;
                    }

                    // Obtain a reference to a canvas
                    canvas = lockCanvas();
                    if((canvas != null) && ! stopRequested) {

                        // Example: with a 3000 ms composition and 1500 ms elapsed, progress is
                        // 0.5.
                        double progress = (double) elapsed / (double)maxAccumulated;
                        drawable.setProgress((float)progress);

                        float scaleX = canvas.getWidth() / (float) drawable.getBounds().width();
                        float scaleY = canvas.getHeight() / (float) drawable.getBounds().height();
                        float scale = Math.min(scaleX, scaleY);

                        scaleX = (float) ThisApplication.designWidth;
                        scaleY = (float) ThisApplication.designHeight;
                        if(! stopRequested) {
                            // Clearing with PorterDuff CLEAR stops earlier frames from building up
                            // on the transparent background.
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                            drawable.draw(canvas);
                        }
                    }
                    try {
                        // An IllegalArgumentException from posting is swallowed so the loop keeps
                        // running.
                        unlockCanvasAndPost(canvas);
                    } catch (IllegalArgumentException e) {}

                    // Sleep
                    long thisTime = System.currentTimeMillis() - startTime;
                    // Sleeps only for what is left of the frame budget; a frame that already took
                    // 17 ms or more is followed at once by the next.
                    if(thisTime < frameDelay) {
                        try {
                            if(! stopRequested) {
                                Thread.sleep(frameDelay - thisTime);
                            }
                        } catch (InterruptedException e) {}
                    }

                    // elapsed adds the real time of the whole iteration, sleep included, so
                    // playback follows wall-clock time; once past the duration it restarts at
                    // zero, looping the animation.
                    elapsed += System.currentTimeMillis() - startTime;
                    if(elapsed > maxAccumulated) {
                        elapsed = 0;
                    }
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public synchronized void start()
        {
            // Resets elapsed so every newly started thread begins at progress 0.
            elapsed = 0;

            super.start();
        }
    }
}
