/*
 * Overlays a rhythm-driven picture on the video frame. Each draw paints a 576×1024 bitmap through
 * the controller's drawers and uploads it as a second texture on unit 3. The shader shows that
 * texture wherever its alpha is at least 0.1, and the input frame elsewhere. renderTexture calls
 * loadOverlayBitmap, which queues a TextureUpdater, and then runPendingOnDraw, which runs it, so
 * the overlay is rebuilt and swapped in during the same draw. onRelease and onDestroy delete the
 * second texture.
 */
package app.particle.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;

import ads.RxGlUtils;
import app.effect.playback.RhythmController;
import glkit.image.android.render.filter.base.BaseFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureMixFilter extends BaseFilter {
    public int inputTexture2Location;
    public int secondTexture = -1;
    public int texCoord2Location;
    public FloatBuffer texCoord2Buffer;
    /**
     * Must be a RhythmController when set, because loadOverlayBitmap casts it; null turns the
     * overlay off.
     */
    public MixSource source;

    /**
     * Coordinates for the second texture, one (u, v) pair per strip vertex, with v = 1 at the
     * first two vertices. They are copied into texCoord2Buffer on every draw, so edits take effect
     * on the next frame.
     */
    public float[] texCoords = new float[]{0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f};

    public TextureMixFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " attribute vec4 inputTextureCoordinate2;\n" +
                " uniform mat4 transformMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                " varying vec2 textureCoordinate2;\n" +
                " void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "  textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
                "varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " void main()\n" +
                "{\n" +
                "     vec4 v1 = texture2D(inputImageTexture,textureCoordinate);\n" +
                "     vec4 v2 = texture2D(inputImageTexture2,textureCoordinate2);\n" +
                "    if(v2.a < 0.1){\n" +
                " gl_FragColor = v1;\n" +
                "}else{\n" +
                " gl_FragColor = v2;\n" +
                "}\n" +
                "}");
    }

    @Override
    public void renderTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        // Must come before runPendingOnDraw, so that the texture swap it queues runs before the
        // draw samples unit 3.
        loadOverlayBitmap();
        runPendingOnDraw();
        GLES20.glGetError();

        if (initialized) {

            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(inputTextureLocation, 0);
            }

            // Unit 3 keeps the overlay separate from the input frame on unit 0.
            if (secondTexture != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTexture);
                GLES20.glUniform1i(inputTexture2Location, 3);
            }

            // texCoord2Buffer is null until onInit, so the second set of coordinates is supplied
            // only after initialisation.
            if (texCoord2Buffer != null) {
                texCoord2Buffer.clear();
                texCoord2Buffer.position(0);
                texCoord2Buffer.put(texCoords).position(0);

                //纹理坐标
                GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 0, texCoord2Buffer);
                GLES20.glEnableVertexAttribArray(texCoord2Location);
            }
            GLES20.glGetError();
            cubeBuffer.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                    textureBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            GLES20.glGetError();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GLES20.glDisableVertexAttribArray(texCoord2Location);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        }
    }

    @Override
    public void loadOverlayBitmap() {
        if (source == null) {
            return;
        }
        Bitmap bitmap = createWallpaperBitmap((RhythmController) source);
        if (bitmap != null && !bitmap.isRecycled()) {
            runOnDraw(new TextureUpdater(this, bitmap));
        }
    }


    private Bitmap createWallpaperBitmap(RhythmController controller) {
        // A new ARGB bitmap starts fully transparent. With no drawers, every texel keeps alpha 0,
        // which is below 0.1, so the shader shows only the input frame.
        Bitmap bitmap = Bitmap.createBitmap(576, 1024, Bitmap.Config.ARGB_8888);
        try {
            if (controller.drawers != null && controller.drawers.size() > 0) {
                Canvas canvas = new Canvas(bitmap);
                for (int i = 0; i < controller.drawers.size(); i++) {
                    // Drawers paint in list order, later ones over earlier ones, using the
                    // controller's current beat level and samples.
                    controller.drawers.get(i).draw(canvas, controller.beatLevel, controller.context, controller.beatSamples);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onInit() {
        super.onInit();
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        texCoord2Location = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");
        // Eight floats of four bytes each give a 32-byte direct buffer in native byte order, which
        // GL needs for client-side attribute arrays.
        texCoord2Buffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        deleteSecondTexture();
    }

    @Override
    public void onDestroy() {
        deleteSecondTexture();
    }

    private void deleteSecondTexture() {
        // Resetting to -1 makes a second call do nothing, so release followed by destroy deletes
        // the texture once.
        if (secondTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{secondTexture}, 0);
            secondTexture = -1;
        }
    }

    public interface MixSource {

    }

    public class TextureUpdater implements Runnable {
        public final TextureMixFilter owner;
        public final Bitmap bitmap;

        public TextureUpdater(TextureMixFilter owner, Bitmap bitmap) {
            this.owner = owner;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // The previous overlay texture is deleted before the new one is uploaded, so per-frame
            // uploads do not pile up textures.
            GLES20.glDeleteTextures(1, new int[]{owner.secondTexture}, 0);
            owner.secondTexture = RxGlUtils.loadTexture(bitmap, -1, true);
        }
    }
}
