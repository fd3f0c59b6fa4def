/*
 * Draws particle effects over a video frame. It first copies the input texture onto the target as
 * a full quad, then turns on blending and passes a time step to the subclass's drawParticles.
 * Emitter settings start from constructor defaults and are overwritten in onInit from
 * particlesJson when one is set, so particlesJson must be assigned before initialisation.
 * onOutputSizeChanged builds the projection, view and combined mvpMatrix that subclasses can use.
 * It has to run before the first particle draw, or those matrices keep their initial zeros.
 */
package app.particle.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalsanex.video.maker.model.ParticlesJson;

import glkit.image.android.render.filter.base.ShaderFilter;

import java.nio.FloatBuffer;

public abstract class AbstractParticleFilter extends ShaderFilter {

    public final Context context;
    public final float[] projectionMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];
    /**
     * Base point size: the constructor sets 10 and onInit replaces it with the JSON value when a
     * config is present.
     */
    public float pointSize;
    public float sizeRange;
    public float[] speed;
    public float countPerTime;
    public float timeInterval;
    /**
     * prevFrame and currentFrame drive the time step in renderTexture; while prevFrame is
     * negative, the step comes from System.nanoTime instead.
     */
    public int prevFrame = -1;
    public int currentFrame = -1;
    public boolean active = true;
    /**
     * Reference point for the wall-clock time step, in System.nanoTime units; the step is measured
     * from here, not from the previous draw.
     */
    public long startNanos = -1;
    public float rotateSpeed = 0;
    public ParticleListener listener;
    public int flags = 0;
    /**
     * Grid counts read from the JSON config; both default to 1.
     */
    public int rows = 1;
    public int cols = 1;
    public float circleX;
    public float circleY;
    public float circleR;
    public boolean needParticlePos;
    public ParticlesJson particlesJson;
    public Bitmap bitmap;
    /**
     * One-shot: the first draw emits a wave at once and clears it.
     */
    public boolean burst = true;

    public AbstractParticleFilter(Context context) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 transformMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
        this.context = context;
        pointSize = 10f;
        sizeRange = 10f;
        countPerTime = 1f;
        timeInterval = 5f;
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        this.width = width;
        this.height = height;
        float ratio = (float) width / height;
        // Perspective projection: 45 degree field of view, near plane 1, far plane 10
        double fovRadians = (float) (45.0 * Math.PI / 180.0);
        // focal = 1 / tan(22.5°) ≈ 2.414; dividing entry 0 by the aspect ratio keeps circles round
        // on non-square outputs.
        float focal = (float) (1.0 / Math.tan(fovRadians / 2.0));
        projectionMatrix[0] = focal / ratio;
        projectionMatrix[1] = 0f;
        projectionMatrix[2] = 0f;
        projectionMatrix[3] = 0f;
        projectionMatrix[4] = 0f;
        projectionMatrix[5] = focal;
        projectionMatrix[6] = 0f;
        projectionMatrix[7] = 0f;
        projectionMatrix[8] = 0f;
        projectionMatrix[9] = 0f;
        // Entries 10 and 14 are -(far+near)/(far-near) = -11/9 and -2·far·near/(far-near) = -20/9
        // for near 1 and far 10, so only entry 0 depends on the output size.
        projectionMatrix[10] = -1.2222222f;
        // Entry 11 of -1 copies -z into w for the perspective divide.
        projectionMatrix[11] = -1f;
        projectionMatrix[12] = 0f;
        projectionMatrix[13] = 0f;
        projectionMatrix[14] = -2.2222223f;
        projectionMatrix[15] = 0f;
        // View: scene moved 5 units along -z
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.translateM(viewMatrix, 0, 0f, 0f, -5f);
        // mvpMatrix = projection × view; for a 1080×1920 output the ratio is 0.5625, so entry 0 is
        // 2.414 / 0.5625 ≈ 4.29.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    public void onTimeUpdate(float delta) {

    }

    @Override
    public void renderTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingOnDraw();
        GLES20.glGetError();
        // Nothing is drawn until the base class marks the filter initialized, but pending
        // runnables still run first.
        if (initialized) {

            // A textureId of -1 leaves whatever texture is already bound on unit 0.
            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(inputTextureLocation, 0);
            }
            GLES20.glGetError();
            cubeBuffer.position(0);
            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            textureBuffer.position(0);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                    textureBuffer);

            // Background pass: the input frame fills the target before any particles are blended
            // on top.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);

            // 开启混合，即半透明
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendColor(0, 0, 0, 1);
            // Source colour is added unscaled and the destination is scaled by 1 − source alpha,
            // the blend for textures with premultiplied alpha.
            GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

            float delta;
            // Frame counters are read as milliseconds: currentFrame 1500 and prevFrame 1000 give a
            // delta of 0.5 seconds.
            if (prevFrame >= 0) {
                delta = (currentFrame - prevFrame) / 1000f;
            } else {
                long now = System.nanoTime();
                // Without frame counters, delta is the number of seconds since startNanos; for
                // example, 2.5e9 ns later gives 2.5.
                delta = (now - startNanos - 0) / 1000000000f;
            }
            // offScreen is always false on this path.
            drawParticles(delta, width, height, false);

            // Blending is switched off again so that later filters in the chain draw opaque.
            GLES20.glDisable(GLES20.GL_BLEND);
            //绘制后置零
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Subclasses draw with blending already enabled and the input frame already in the target;
     * delta is in seconds.
     */
    public abstract void drawParticles(float delta, float width, float height, boolean offScreen);

    @Override
    public void onInit() {
        super.onInit();
        // Without a JSON config, the constructor defaults stay in effect and speed remains null.
        if (particlesJson == null) return;
        pointSize = particlesJson.getPointSize();
        sizeRange = particlesJson.getSizeRange();
        rotateSpeed = particlesJson.getRotateSpeed();
        countPerTime = particlesJson.getCountPerTime();
        timeInterval = particlesJson.getTimeInterval();
        speed = particlesJson.getSpeed();

        rows = particlesJson.getRows();
        cols = particlesJson.getCols();
        needParticlePos = particlesJson.isNeedParticlePos();

        circleX = particlesJson.getCircleX();
        circleY = particlesJson.getCircleY();
        circleR = particlesJson.getCircleR();
    }

    /**
     * Called before the first draw and again after a release; subclasses build their GL program
     * here, on the GL thread.
     */
    public void applyParticlesJson() {
    }

    @Override
    public void loadOverlayBitmap() {
    }

    /**
     * Declares no methods; the listener field is stored but not invoked in this class.
     */
    public interface ParticleListener {

    }
}
