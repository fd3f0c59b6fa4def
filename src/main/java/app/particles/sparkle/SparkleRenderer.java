/*
 * Draws the sparkle effect, where particles enter from the top or left edge and are drawn as
 * spinning round cut-outs of a bitmap. applyParticlesJson builds the SparkleProgram lazily.
 * drawParticles emits, uploads uniforms, and calls the batch's update with speedScale and a small
 * random step before drawing. emitParticles writes both the ParticleBatch data and the
 * SparkleBuffer cell indices. Burst size, interval, speed and size ranges come from
 * AbstractParticleFilter fields.
 */
package app.particles.sparkle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import app.particle.render.AbstractParticleFilter;
import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;

import java.util.Random;

/**
 * Sparkle particle filter. It fires one burst when burst is set, then more bursts every few
 * frames while playing. Each particle shows one cell of the bitmap, picked by its a_Location.
 */
public final class SparkleRenderer extends AbstractParticleFilter {

    public Vector2 gravity;
    public SparkleProgram program;

    public final SparkleBuffer particles;

    /**
     * This is the capacity of the particle batch; once writeIndex wraps, new emissions reuse slots
     * from 0 onward.
     */
    private final int maxParticles = 1000;

    public float speedScale = 1;

    public final Random random = new Random();

    public SparkleRenderer(final Context context, final Bitmap bitmap) {
        super(context);
        particles = new SparkleBuffer(maxParticles);
        this.bitmap = bitmap;
    }

    @Override
    public final void release() {
        super.release();
        if (program != null) {
            program.release();
        }
        program = null;
    }

    @Override
    public void applyParticlesJson() {
        super.applyParticlesJson();
        // The body runs only while no program exists, so calling it again keeps the current
        // program and startNanos.
        if (program == null) {
            program = new SparkleProgram(context, bitmap);
            if (startNanos == -1) {
                startNanos = System.nanoTime();
            }
            gravity = new Vector2(0, -2.0f, 0);
        }
    }

    public long lastTimeMillis = -1;

    @Override
    public void drawParticles(final float currentTime, final float surfaceWidth, final float surfaceHeight, boolean isStopPlay) {

        if (program == null) {
            applyParticlesJson();
        }

        // emit the particles
        if (burst) {
            burst = false;
            emitParticles(particles, currentTime, (int) countPerTime);
        }

        if (!isStopPlay) {
            // Emission waits round(timeInterval / speedScale) frames. For example, a timeInterval
            // of 20 at speedScale 2 gives a threshold of 10.5, so a burst of countPerTime fires on
            // every 11th frame. A speedScale of 0 stops these bursts.
            if (++flags >= (1.0f / speedScale) * timeInterval + 0.5f) {
                flags = 0;
                emitParticles(particles, currentTime, (int) countPerTime);
            }
        }

        float drawTime = currentTime;
        if (prevFrame >= 0) {
            drawTime = currentFrame / 1000f;
        }

        final long currentTimeMillis = System.currentTimeMillis();
        if (lastTimeMillis == -1) {
            lastTimeMillis = currentTimeMillis;
        }

        // random step between 0.039 and 0.041
        float particlesPerMillis = (float) (39 + new Random().nextInt(3)) / 1000;

        // The uniform uploads below apply to the program in use, so glUseProgram must come first.
        GLES20.glUseProgram(program.program);
        program.scaleValue = speedScale;
        // theta builds on the value kept from the previous frame
        program.thetaValue = program.lastValue != 0 ? program.lastValue + speedScale : 0;
        program.lastValue = rotateSpeed;
        program.drawFrame(mvpMatrix, drawTime, program.textureId);
        GLES20.glUniform1f(program.thetaLocation, program.thetaValue);
        GLES20.glUniform1f(program.scaleFactorLocation, program.scaleValue);
        GLES20.glUniform1f(program.surfaceWidthLocation, surfaceWidth);
        GLES20.glUniform1f(program.surfaceHeightLocation, surfaceHeight);

        float particleCount = particlesPerMillis;
        particles.update(speedScale, particleCount);
        lastTimeMillis = currentTimeMillis;
        particles.bindAttributes(program);
        particles.draw();
        particles.unbindAttributes(program);
    }

    @Override
    public void onTimeUpdate(float currentTime) {
        speedScale = currentTime;
    }

    /**
     * Each particle starts, with equal chance, either on the line y = 2 with x in -1.5 to 1.5, or
     * on x = -1.5 with y in -2 to 2.
     */
    public final void emitParticles(final SparkleBuffer particles, final float currentTime, final int count) {
        for (int i = 0; i < count; i++) {
            if (gravity == null) {
                gravity = new Vector2(0, 0, 0);
            }
            final float g = gravity.x;
            Vector2 vector2;
            if (random.nextBoolean()) {
                vector2 = new Vector2((random.nextFloat() - 0.5f) * 3.0f, 2.0f, 0);
            } else {
                vector2 = new Vector2(-1.5f, (random.nextFloat() - 0.5f) * 4.0f, 0);
            }

            // The default direction (0.3, -0.55, 0) is replaced by the first three speed values
            // when speed has at least three entries.
            Vector3 direction = new Vector3(0.3f, -0.55f, 0);
            if (speed != null && speed.length >= 3) {
                direction = new Vector3(speed[0], speed[1], speed[2]);
            }

            // Size is pointSize plus a whole-number share of sizeRange. For example, pointSize 20,
            // sizeRange 15 and a random 0.5 give 27. Results under 10 are raised to 10.
            float particlePointSize = pointSize + (int) (random.nextFloat() * sizeRange);

            particles.addParticle(
                    vector2,
                    Color.argb(255, 0, 0, 0),
                    direction,
                    currentTime - 0.02f,
                    (particlePointSize < 10f) ? 10 : particlePointSize
            );
            int offset;
            offset = particles.writeIndex * 2;
            if (++particles.writeIndex == particles.capacity) {
                particles.writeIndex = 0;
            }
            float[] data = particles.vertexData;
            int idx = offset;
            // Row and column are drawn from 0 to rows - 1 and 0 to cols - 1 and written at
            // writeIndex * 2. putRange writes only these two floats.
            data[idx++] = particles.random.nextInt(this.rows);
            data[idx] = particles.random.nextInt(this.cols);
            particles.vertexArray.putRange(particles.vertexData, offset, 2);
        }
    }
}
