package glkit.image.android.render.filter.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ads.RxGlUtils;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A GL filter in the GPUImage style: one shader program that draws an input texture over a quad.
 * Work queued with runOnDraw runs on the GL thread when the next draw calls runPendingOnDraw. Built
 * with no shaders it passes the input through unchanged.
 */
public class BaseFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public final LinkedList<Runnable> pendingOnDraw = new LinkedList<>();
    public final String vertexShader;
    public final String fragmentShader;
    public int program = -1;
    public int positionLocation;
    public int texCoordLocation;
    public int inputTextureLocation;
    public int transformLocation;
    public int width;
    public int height;
    public boolean initialized;
    /**
     * A disabled filter is skipped by the group it belongs to.
     */
    public boolean enabled = true;
    public boolean flipX;
    public boolean flipY;
    /**
     * Handed from a group to each of its filters before they draw.
     */
    public Object renderContext;

    public BaseFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Links the program and looks up the locations the draw uses. Needs a current GL context.
     */
    public void onInit() {
        program = RxGlUtils.linkProgram(vertexShader, fragmentShader, getClass().getSimpleName());
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        transformLocation = GLES20.glGetUniformLocation(program, "transformMatrix");
        initialized = true;
    }

    /**
     * Sets the program's transformMatrix: identity, mirrored on the axes whose flip is set. A
     * uniform keeps its value in the program, so draws that don't set it again use this one.
     */
    public void onInitialized() {
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.scaleM(transform, 0, flipX ? -1f : 1f, flipY ? -1f : 1f, 1f);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transform, 0);
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws textureId over the quad given by cubeBuffer, two floats per corner of a triangle
     * strip, sampled at textureBuffer.
     */
    public void renderTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingOnDraw();
        if (!initialized) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureLocation, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * A filter that draws a second image queues its upload here, before its queued work runs.
     */
    public void loadOverlayBitmap() {
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (pendingOnDraw) {
            pendingOnDraw.addLast(runnable);
        }
    }

    public void runPendingOnDraw() {
        synchronized (pendingOnDraw) {
            while (!pendingOnDraw.isEmpty()) {
                pendingOnDraw.removeFirst().run();
            }
        }
    }

    /**
     * Deletes the program; the filter must be initialised again before it draws.
     */
    public void release() {
        initialized = false;
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        onRelease();
    }

    public void onRelease() {
    }

    public void onDestroy() {
    }
}
