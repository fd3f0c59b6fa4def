/*
 * Draws the input frame either in colour or as luminance grey, optionally zoomed in by shrinking
 * its texture coordinates with an eased, time-based offset. transitionMode picks the behaviour: 0
 * and 2 draw colour, 1 and 3 draw grey, and every mode other than 0 and 1 derives the offset from
 * the milliseconds elapsed since startTime. setTransitionMode queues mode changes so they take
 * effect on the GL thread at the start of the next renderTexture. TimeStampSetter sets startTime.
 */
package app.particle.render;

import android.opengl.GLES20;

import app.transition.Easing;
import glkit.image.android.render.filter.base.BaseFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TransitionFilter extends BaseFilter {
    public int isColorLocation;
    public FloatBuffer texCoordBuffer;
    public long startTime = -1;
    public float[] texCoords = new float[]{0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f};
    /**
     * Defaults to 2: colour with the time-based zoom.
     */
    public int transitionMode = 2;

    public TransitionFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " uniform mat4 transformMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                " varying vec2 textureCoordinate2;\n" +
                " void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "  textureCoordinate2 = inputTextureCoordinate.xy;\n" +
                "}", "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
                "varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform float isColor;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform float transStep;\n" +
                " uniform float transMix;\n" +
                " void main()\n" +
                "{\n" +
                "     if(isColor == 1.0){\n" +
                "       vec4 c1 = texture2D(inputImageTexture,textureCoordinate);\n" +
                "       vec4 c2 = texture2D(inputImageTexture2,textureCoordinate2);\n" +
                "       if(transStep == 1.0){\n" +
                "           gl_FragColor = mix(c1,c2,transMix);\n" +
                "       }else{\n" +
                "           gl_FragColor = c1;\n" +
                "       }\n" +
                "     }else{\n" +
                "       vec4 c1 = texture2D(inputImageTexture,textureCoordinate);\n" +
                "       vec4 c2 = texture2D(inputImageTexture2,textureCoordinate2);\n" +
                "       float rgb1 =( c1.r * 0.3) + (c1.g * 0.59) + (c1.b * 0.11);\n" +
                "       float rgb2 = (c2.r * 0.3) + (c2.g * 0.59) +( c2.b * 0.11);\n" +
                "       if(transStep == 1.0){\n" +
                "           gl_FragColor = mix(vec4(rgb1,rgb1,rgb1,0.5),vec4(rgb2,rgb2,rgb2,0.5),transMix);\n" +
                "       }else{\n" +
                "           gl_FragColor = vec4(rgb1,rgb1,rgb1,0.3);\n" +
                "       }\n" +
                "     }\n" +
                "}");
    }

    @Override
    public void renderTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingOnDraw();
        GLES20.glGetError();
        if (initialized) {
            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(inputTextureLocation, 0);
            }
            GLES20.glGetError();
            cubeBuffer.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);
            float mix = 0f;
            texCoordBuffer.clear();

            // Modes 0 and 1 keep the offset at 0, so the full texture is drawn without zoom.
            if (transitionMode != 0 && transitionMode != 1) {
                // Elapsed milliseconds since startTime feed the easing call, whose result becomes
                // the zoom offset.
                mix = (float) (System.currentTimeMillis() - startTime);
                float eased = Easing.ease(mix, 0.15f, 1000f, 0.03f);
                // Clamp to [0, 0.03]; NaN falls back to 0
                if (!(eased >= 0f)) {
                    eased = 0f;
                }
                // An eased value of 0.05 becomes 0.03, the largest allowed offset.
                mix = eased > 0.03f ? 0.03f : eased;
            }

            if (transitionMode == 0 || transitionMode == 2) {
                // isColor 1 selects the shader's colour branch; unless transStep is 1.0, that
                // branch outputs the input texel unchanged.
                GLES20.glUniform1f(isColorLocation, 1);
                // Each corner moves inward by mix. With mix 0.03 the strip samples from (0.03,
                // 0.97) to (0.97, 0.03), the central 94% of the texture, which enlarges the
                // picture by about 6%.
                texCoordBuffer.put(new float[]{
                        texCoords[0] + mix, texCoords[1] - mix,
                        texCoords[2] - mix, texCoords[3] - mix,
                        texCoords[4] + mix, texCoords[5] + mix,
                        texCoords[6] - mix, texCoords[7] + mix});
            } else if (transitionMode == 1 || transitionMode == 3) {
                // isColor 0 selects grey, computed as 0.3 R + 0.59 G + 0.11 B, so pure red gives
                // 0.3; unless transStep is 1.0, the alpha is 0.3.
                GLES20.glUniform1f(isColorLocation, 0);
                texCoordBuffer.put(new float[]{
                        texCoords[0] + mix, texCoords[1] - mix,
                        texCoords[2] - mix, texCoords[3] - mix,
                        texCoords[4] + mix, texCoords[5] + mix,
                        texCoords[6] - mix, texCoords[7] + mix});

            } else {

                // Modes outside 0 to 3 show grey until the offset turns positive, then switch to
                // colour.
                GLES20.glUniform1f(isColorLocation, mix > 0 ? 1 : 0);
                texCoordBuffer.put(new float[]{
                        texCoords[0] + mix, texCoords[1] - mix,
                        texCoords[2] - mix, texCoords[3] - mix,
                        texCoords[4] + mix, texCoords[5] + mix,
                        texCoords[6] - mix, texCoords[7] + mix});
            }
            // Rewinds after the put so that GL reads the eight values from the start.
            texCoordBuffer.position(0);
//                    参数指明每个纹理坐标所含的维数
//                    参数指定数据类型，这里是浮点
//                    指定以字节偏移量来表示位置坐标的连续顶点属性之间的偏移量。如果我只包含了x和y坐标
//                    告诉OpenGL该如何解析缓冲
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            GLES20.glGetError();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        isColorLocation = GLES20.glGetUniformLocation(program, "isColor");
        GLES20.glGetUniformLocation(program, "transStep");
        GLES20.glGetUniformLocation(program, "transMix");

        // A 32-byte direct buffer for the eight coordinates rebuilt on each draw.
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        GLES20.glGetUniformLocation(program, "inputImageTexture2");
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    public void setTransitionMode(int mode) {
        // The mode is queued rather than assigned directly, so the GL thread reads the new mode
        // inside renderTexture.
        runOnDraw(new TransitionModeSetter(this, mode));
    }

    @Override
    public void onDestroy() {
    }

    public class TimeStampSetter implements Runnable {
        public final TransitionFilter owner;
        public final boolean restart;

        public TimeStampSetter(TransitionFilter owner, boolean restart) {
            this.owner = owner;
            this.restart = restart;
        }

        @Override
        public void run() {
            // With restart false, the stored start time is kept.
            if (restart) {
                owner.startTime = System.currentTimeMillis();

            }
        }

    }

    public class TransitionModeSetter implements Runnable {
        public final TransitionFilter owner;
        public final int mode;

        public TransitionModeSetter(TransitionFilter owner, int mode) {
            this.owner = owner;
            this.mode = mode;
        }

        @Override
        public void run() {
            owner.transitionMode = mode;
        }
    }
}
