/*
 * Renders the rhythm preview with OpenGL ES 2. Other threads queue work such as texture uploads
 * and filter swaps into pendingTasks. Each onDrawFrame runs that queue on the GL thread before
 * drawing the current FilterGroup over textureId with a full-screen quad. With snapshotEnabled,
 * frames are drawn at the design size and read back into bitmaps, which go to the listener
 * activity in music-beat mode and are otherwise discarded. onSurfaceChanged marks the view ready,
 * which the controller's frame loop waits for.
 */
package app.effect.playback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.particle.render.FilterGroup;
import glkit.image.android.render.filter.base.BaseFilterGroup;
import app.ui.Prefs;
import app.video.listeners.FrameCaptureTask;

import ads.RxGlUtils;

import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.effect.rhythm.core.RhythmSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Objects;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class RhythmRenderer implements GLSurfaceView.Renderer {

    /**
     * The four corners of clip space in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right.
     */
    public static final float[] VERTEX_COORDS = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Paired with those corners with v reversed, so the bottom-left vertex samples v = 1 and a
     * bitmap uploaded top row first shows upright.
     */
    public static final float[] TEXTURE_COORDS = new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    /**
     * Holds the design size, not the surface size; snapshot frames and filter output use it
     * whatever the actual surface is.
     */
    public int viewWidth, viewHeight;
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    /**
     * -1 means there is no texture; onDrawFrame draws nothing until UpdateTextureTask uploads one.
     */
    public int textureId = -1;
    /**
     * Also serves as the lock: LinkedList is not thread-safe, so any thread adding a task must
     * synchronize on it, as onDrawFrame does while draining.
     */
    public final LinkedList<Runnable> pendingTasks;
    public FilterGroup filter;
    /**
     * A second group over the same filters, built only when SetFilterTask runs with withNextFilter
     * set to true.
     */
    public FilterGroup nextFilter;
    public boolean snapshotEnabled;
    public RhythmSurfaceView glView;
    /**
     * Starts at 3 so that the first captured frame goes to FrameCaptureTask.
     */
    public int captureCounter;

    /**
     * Checked only on the music-beat snapshot path, where it skips the whole frame.
     */
    public boolean paused;

    public RhythmRenderer(RhythmSurfaceView glView) {
        this.viewWidth = (int) ThisApplication.designWidth;
        this.viewHeight = (int) ThisApplication.designHeight;
        this.snapshotEnabled = false;
        this.captureCounter = 3;
        this.paused = false;
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer, which starts the GL thread.
        glView.setEGLContextClientVersion(2);
        glView.setPreserveEGLContextOnPause(true);
        this.glView = glView;

        // The surface is placed above the window unless the music-beat option is on.
        if (!Prefs.getBoolean("is_video_option_music_beat", false)) {
            this.glView.setZOrderOnTop(true);
        }

        // Requests 8-bit RGBA with a 16-bit depth buffer and no stencil.
        this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.glView.getHolder().setFormat(1);
        this.glView.setRenderer(this);
        // Render mode 0 draws only on requestRender, which the controller's timer issues every 40
        // ms.
        this.glView.setRenderMode(0);
        this.pendingTasks = new LinkedList<>();
        this.vertexBuffer = createFloatBuffer(VERTEX_COORDS.length, VERTEX_COORDS);
        this.texCoordBuffer = createFloatBuffer(BaseFilterGroup.TEXTURE_NO_ROTATION.length, TEXTURE_COORDS);
    }

    // Direct buffer sized for twice the given count of floats, filled with the values and rewound.
    private static FloatBuffer createFloatBuffer(int length, float[] values) {
        // Example: for 8 floats this allocates 64 bytes, room for 16 floats, of which only the
        // first 8 are filled.
        FloatBuffer buffer = ByteBuffer.allocateDirect(length * 4 * 2).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) buffer.put(values)).position(0);
        return buffer;
    }

    // Reads the current frame and swaps its rows top to bottom.
    public final Bitmap captureBitmap(int w, int h) {
        // Uses four bytes per pixel, so a 720 x 1280 frame needs 3,686,400 bytes, allocated on
        // every call.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(w * h * 4);
        // Must run on the GL thread right after drawing; OpenGL returns the bottom row first,
        // hence the row swap below.
        GLES20.glReadPixels(0, 0, w, h, 6408, 5121, byteBuffer);

        int rowSize = w * 4;
        byte[] tempBuffer = new byte[rowSize];
        int halfHeight = h / 2;
        for (int y = 0; y < halfHeight; ++y) {
            byteBuffer.get(tempBuffer);
            System.arraycopy(byteBuffer.array(), byteBuffer.limit() - byteBuffer.position(), byteBuffer.array(), byteBuffer.position() - rowSize, rowSize);
            System.arraycopy(tempBuffer, 0, byteBuffer.array(), byteBuffer.limit() - byteBuffer.position(), rowSize);
        }
        ((Buffer) byteBuffer).rewind();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads from the buffer's position, so the rewind above is required.
        bitmap.copyPixelsFromBuffer(byteBuffer);
        ((Buffer) byteBuffer).clear();
        return bitmap;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // With depth testing off, each filter pass draws over the previous one.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * The surface can draw from now on, which lets the controller's frame loop begin.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.glView.isEnabled = true;
    }

    /**
     * Runs on the GL thread. Queued tasks run first, so a texture or filter change takes effect in
     * the same frame. Nothing is drawn until both a texture and a filter exist. An
     * OutOfMemoryError anywhere in the frame is logged, and the frame is dropped.
     */
    public void onDrawFrame(GL10 gl) {
        try {
            synchronized (this.pendingTasks) {
                while (!this.pendingTasks.isEmpty()) {
                    Runnable runnable = this.pendingTasks.poll();
                    Objects.requireNonNull(runnable);
                    runnable.run();
                }
            }

            if (this.textureId == -1) {
                return;
            }

            if (this.filter == null) {
                return;
            }

            if (this.snapshotEnabled) {
                if (Prefs.getBoolean("is_video_option_music_beat", false)) {
                    if (this.paused) return;
                    // The viewport is reset to the design size because onSurfaceChanged set it to
                    // the surface size.
                    GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
                    this.filter.renderGroup(
                            this.textureId,
                            this.vertexBuffer,
                            this.texCoordBuffer,
                            this.viewWidth,
                            this.viewHeight,
                            true);

                    // Without a listener, the frame is drawn but not read back.
                    if (this.listener == null) {
                        return;
                    }

                    GL10 currentGl = (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
                    Bitmap frame = null;

                    try {
                        frame = this.captureBitmap(this.viewWidth, this.viewHeight);
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                    }

                    // After an OutOfMemoryError, the capture is tried once more; a second failure
                    // reaches the outer catch and drops the frame.
                    if (frame == null) {
                        frame = this.captureBitmap(this.viewWidth, this.viewHeight);
                    }

                    // Every fourth frame goes to FrameCaptureTask on the surface's UI queue, and
                    // the others go straight to onFrameRendered on the GL thread. Trace: at 3 the
                    // frame is posted and the counter becomes -1, then 0; values 0, 1 and 2 go to
                    // onFrameRendered and count back up to 3, so frames 1, 5 and 9 are posted.
                    if (this.captureCounter == 3) {
                        MusicBeatActivity activity = (MusicBeatActivity) this.listener;
                        activity.rhythmSurface.post(new FrameCaptureTask(activity, frame));
                        this.captureCounter = -1;
                    } else {
                        ((MusicBeatActivity) this.listener).onFrameRendered(frame);
                    }

                    this.captureCounter++;
                } else {
                    GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
                    this.filter.renderGroup(
                            this.textureId,
                            this.vertexBuffer,
                            this.texCoordBuffer,
                            this.viewWidth,
                            this.viewHeight,
                            true);
                    // The pixels are read back, but the bitmap is not kept.
                    this.captureBitmap(this.viewWidth, this.viewHeight);
                }
            } else {
                // The preview path uses the viewport left by onSurfaceChanged and passes false as
                // the last argument.
                this.filter.renderGroup(
                        this.textureId,
                        this.vertexBuffer,
                        this.texCoordBuffer,
                        this.viewWidth,
                        this.viewHeight,
                        false);
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * A queued texture upload that runs on the GL thread; a recycled source is ignored and leaves
     * the current texture in place.
     */
    public class UpdateTextureTask implements Runnable {
        public final RhythmRenderer renderer;
        public final Bitmap bitmap;
        public final boolean recycle;

        public UpdateTextureTask(RhythmRenderer renderer, Bitmap bitmap, boolean recycle) {
            this.renderer = renderer;
            this.bitmap = bitmap;
            this.recycle = recycle;
        }

        @Override
        public void run() {

            if (!this.bitmap.isRecycled()) {
                // Odd widths are trimmed to an even width before upload.
                Bitmap evenBitmap = null;
                // Example: a 721-pixel-wide bitmap becomes a 720-wide copy drawn at 0,0, which
                // drops the rightmost column.
                if (this.bitmap.getWidth() % 2 == 1) {
                    evenBitmap = Bitmap.createBitmap(this.bitmap.getWidth() - 1, this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    if (evenBitmap != null && !evenBitmap.isRecycled()) {
                        Canvas canvas = new Canvas(evenBitmap);
                        canvas.drawARGB(0, 0, 0, 0);
                        if (!this.bitmap.isRecycled()) {
                            canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, null);
                        }
                    }
                }

                // The old texture is deleted and its id reset before the upload replaces it.
                if (this.renderer.textureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{this.renderer.textureId}, 0);
                    this.renderer.textureId = -1;
                }

                this.renderer.textureId = RxGlUtils.loadTexture(evenBitmap != null ? evenBitmap : this.bitmap, this.renderer.textureId, this.recycle);
                // Only the temporary even-width copy is recycled here; the source is left to
                // loadTexture along with the recycle flag.
                if (evenBitmap != null && evenBitmap != this.bitmap) {
                    evenBitmap.recycle();
                }
            }
        }
    }

    /**
     * Swaps the active FilterGroup on the GL thread. The old group is marked uninitialized, its
     * program is deleted and it is destroyed before the new one is initialized, bound and sized to
     * the design size. Passing null clears the filter, and onDrawFrame then stops drawing.
     */
    public class SetFilterTask implements Runnable {
        public final RhythmRenderer renderer;
        public final FilterGroup newFilter;
        public final boolean withNextFilter;

        public SetFilterTask(RhythmRenderer renderer, FilterGroup newFilter, boolean withNextFilter) {
            this.renderer = renderer;
            this.newFilter = newFilter;
            this.withNextFilter = withNextFilter;
        }

        @Override
        public void run() {
            FilterGroup oldFilter = this.renderer.filter;
            this.renderer.filter = this.newFilter;
            if (oldFilter != null) {
                oldFilter.initialized = false;
                if (oldFilter.program != -1) {
                    GLES20.glDeleteProgram(oldFilter.program);
                    oldFilter.program = -1;
                }

                oldFilter.onDestroy();
            }

            if (this.renderer.filter != null) {
                this.renderer.filter.onInit();
                this.renderer.filter.onInitialized();
                GLES20.glUseProgram(this.renderer.filter.program);
                this.renderer.filter.onOutputSizeChanged(this.renderer.viewWidth, this.renderer.viewHeight);
                if (this.withNextFilter) {
                    // nextFilter is built from the same filters as the new filter.
                    this.renderer.nextFilter = new FilterGroup(this.renderer.filter.filters);
                    this.renderer.nextFilter.onInit();
                    this.renderer.nextFilter.onInitialized();

                    if (Prefs.getBoolean("is_video_option_music_beat", false)) {
                        // In music-beat mode the copy is sized to 720 x 1280 at once; otherwise,
                        // the design size is queued and applied on the group's next draw.
                        this.renderer.nextFilter.onOutputSizeChanged(720, 1280);
                    } else {
                        this.renderer.nextFilter.runOnDraw(
                                this.renderer.nextFilter.new OutputSizeTask(
                                        this.renderer.nextFilter,
                                        (int) ThisApplication.designWidth,
                                        (int) ThisApplication.designHeight
                                ));
                    }
                }
            }
        }
    }

    /**
     * Set by RestartTask; a non-null value turns on frame read-back in snapshot mode and must be a
     * MusicBeatActivity.
     */
    public RhythmController.PlaybackCallback listener;


}
