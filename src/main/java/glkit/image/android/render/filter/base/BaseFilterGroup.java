package glkit.image.android.render.filter.base;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * A chain of filters. Every filter but the last draws into its own frame buffer, whose texture
 * is the next filter's input; the subclass walks the chain when it renders.
 */
public class BaseFilterGroup extends BaseFilter {
    /**
     * A full-screen quad as a triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Texture coordinates for CUBE with the image upright.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public final List<BaseFilter> filters;
    public int[] frameBuffers;
    public int[] frameTextures;
    /**
     * RGBA used to clear each frame buffer before a filter draws into it.
     */
    public float[] clearColor = {0f, 0f, 0f, 0f};
    public final FloatBuffer defaultCubeBuffer;
    public final FloatBuffer defaultTextureBuffer;
    public boolean rendering;

    public BaseFilterGroup(List<BaseFilter> filters) {
        this.filters = filters;
        defaultCubeBuffer = floatBuffer(CUBE);
        defaultTextureBuffer = floatBuffer(TEXTURE_NO_ROTATION);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (BaseFilter filter : filters) {
            if (filter != null && !filter.initialized) {
                filter.onInit();
                filter.onInitialized();
            }
        }
    }

    /**
     * Makes one frame buffer with an RGBA texture of this size for each filter but the last, and
     * passes the size on to every filter.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        deleteFrameBuffers();
        for (BaseFilter filter : filters) {
            if (filter != null) {
                filter.onOutputSizeChanged(width, height);
            }
        }
        int count = Math.max(0, filters.size() - 1);
        frameBuffers = new int[count];
        frameTextures = new int[count];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Deletes the frame buffers and releases every filter of the chain.
     */
    @Override
    public void onDestroy() {
        deleteFrameBuffers();
        for (BaseFilter filter : filters) {
            if (filter != null) {
                filter.release();
                filter.onDestroy();
            }
        }
        super.onDestroy();
    }

    private void deleteFrameBuffers() {
        if (frameTextures != null) {
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
            frameTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    /**
     * Resizes the group on the GL thread, when it next draws.
     */
    public class OutputSizeTask implements Runnable {
        public final BaseFilterGroup group;
        public final int width;
        public final int height;

        public OutputSizeTask(BaseFilterGroup group, int width, int height) {
            this.group = group;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            group.onOutputSizeChanged(width, height);
        }
    }
}
