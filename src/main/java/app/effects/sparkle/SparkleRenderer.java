/*
 * Runs a sparkle effect: particles spawn on the edges of a square around the center, drift inward,
 * and are drawn as rotating textured points. Each frame it handles a pending burst and emits on a
 * frame count scaled by speedFactor. It then uploads per-frame uniforms and lets
 * SparkleBuffer.update move and fade the particles. onTimeUpdate sets speedFactor directly, and
 * the program is created lazily through applyParticlesJson.
 */
package app.effects.sparkle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;
import app.particle.render.AbstractParticleFilter;

import java.util.Random;

public final class SparkleRenderer extends AbstractParticleFilter {


    /**
     * program
     */
    public SparkleProgram program;

    /**
     * emit origin
     */
    public Vector2 origin;

    public float speedFactor = 1.0f;

    /**
     * Last drawn
     */
    public long lastTime = -1;

    public final Random random = new Random();

    public final SparkleBuffer particles;

    public SparkleRenderer(Context context, Bitmap bitmap) {
        super(context);
        this.particles = new SparkleBuffer(1000);
        this.bitmap = bitmap;
    }

    @Override
    public void release() {
        super.release();
        if(program != null) program.release();
        program = null;
    }

    @Override
    public void applyParticlesJson() {
        super.applyParticlesJson();

        if(program == null) {
            program = new SparkleProgram(context, bitmap);
            if(startNanos == -1L) startNanos = System.nanoTime();

            origin = new Vector2(0, 0, 0);
        }
    }

    @Override
    public void drawParticles(float time, float surfaceWidth, float surfaceHeight, boolean beatFrame) {
        if(program == null) applyParticlesJson();

        // burst works as a one-shot trigger: it emits one burst and is then cleared.
        if (burst) {
            burst = false;
            emitParticles(particles, time, (int) countPerTime);

        }

        if (!beatFrame) {
            ++flags;
            // The emission period in frames is inversely proportional to speedFactor. For example,
            // with timeInterval 10 and speedFactor 2 the threshold is 5.5, so particles are emitted
            // on every 6th non-beat frame.
            if (flags >= (1f / (speedFactor)) * timeInterval + 0.5f) {
                flags = 0;
                emitParticles(particles, time, (int) countPerTime);
            }
        }

        if (prevFrame >= 0) time = currentFrame / 1000f;

        long currentTime = System.currentTimeMillis();
        if (lastTime == -1) {
            lastTime = currentTime;
        }

        GLES20.glUseProgram(program.program);

        program.scale = speedFactor;
        // elapsed adds the current scale to the rotateSpeed saved on the previous frame, and is 0
        // while that saved value is 0. A new rotateSpeed therefore applies one frame late.
        program.elapsed = (program.lastValue != 0) ? (program.lastValue + program.scale) : 0;
        program.lastValue = rotateSpeed;
        program.drawFrameWithCount(mvpMatrix, time, program.textureId, cols);

        // Set after drawFrameWithCount while the program is still bound, so the draw below uses
        // them.
        GLES20.glUniform1f(program.thetaLocation, program.elapsed);
        GLES20.glUniform1f(program.scaleFactorLocation, program.scale);

        GLES20.glUniform1f(program.surfaceWidthLocation, surfaceWidth);
        GLES20.glUniform1f(program.surfaceHeightLocation, surfaceHeight);


        Random random = new Random();
        int value = random.nextInt(3);
        // A random 0.039 to 0.041 second step, not a measured frame time.
        float elapsedTime = (value + 39) / 1000.0f;
        particles.update(speedFactor, elapsedTime);
        lastTime = currentTime;

        particles.bindAttributes(program);
        particles.draw();
        particles.unbindAttributes(program);
    }
    @Override
    public void onTimeUpdate(float speed) {
        this.speedFactor = speed;
    }

    public final void emitParticles(SparkleBuffer particles, float currentTime, int count) {

        for (int i = 0; i < count; i++) {
            //init origin
            if (origin == null) origin = new Vector2(0, 0, 0);

            Vector2 location;
            // Picks one of the four edges of the square from -2 to 2 with equal chance, and a
            // uniform position along that edge.
            int value = random.nextInt(4);
            if (value == 0) {
                location = new Vector2((random.nextFloat() - 0.5f) * 4f, 2, 0);
            } else if (value == 1) {
                location = new Vector2(-2, (random.nextFloat() - 0.5f) * 4, 0);
            } else if (value == 2) {
                location = new Vector2((random.nextFloat() - 0.5f) * 4, -2, 0);
            } else {
                location = new Vector2(2, (random.nextFloat() - 0.5f) * 4, 0);
            }

            // The direction points at the center at a tenth of the offset: from (2, 1) it is
            // (-0.2, -0.1).
            Vector3 dv = new Vector3(-location.x / 10f, -location.y / 10f, 0);

            if (speed != null && speed.length >= 3) dv = new Vector3(speed[0], speed[1], speed[2]);

            float pointSize = this.pointSize;
            // With no size range, half the particles keep the base size, four in ten double it,
            // and one in ten (index 9) quadruple it.
            if (sizeRange == 0) {
                int index = random.nextInt(10);
                if (index > 4 && index <= 8) {
                    pointSize *= 2;
                } else if (index > 8) {
                    pointSize *= 4;
                }
            } else {
                // Otherwise a random whole number below sizeRange is added.
                int randRange = (int) (random.nextFloat() * sizeRange);
                pointSize += randRange;
            }

            // Opaque black; the fragment shader takes its color from the texture and never reads
            // v_Color.
            int color = Color.argb(255, 0, 0, 0);
            float sparkleStartTime = currentTime - 0.02f;
            // Sizes below 10 are raised to 10, after the size adjustments above.
            if(pointSize < 10) pointSize = 10;
            int rows = this.rows;
            int cols = this.cols;

            particles.addParticle(location, color, dv, sparkleStartTime, pointSize);
            // offset is captured before writeIndex advances and wraps at capacity, so location
            // slots are reused in a ring.
            int offset = particles.writeIndex * 2;
            if (++particles.writeIndex == particles.capacity) {
                particles.writeIndex = 0;
            }
            // These are the atlas cell indices for a_Location: x is drawn from rows and y from
            // cols.
            particles.vertexData[offset] = particles.random.nextInt(rows);
            particles.vertexData[offset + 1] = particles.random.nextInt(cols);
            particles.vertexBuffer.putRange(particles.vertexData, offset, 2);
        }
    }
}
