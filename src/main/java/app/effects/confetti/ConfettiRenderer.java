/*
 * Runs a confetti effect with ConfettiProgram. Each frame it may emit a wave of particles along
 * the bottom edge, moves every particle along its direction, and draws them as points. Emission
 * pace comes from speedFactor, which eases between 1 and 8 based on the time since SpeedUpdater
 * last recorded a speed of 8. The program is created lazily in applyParticlesJson, which
 * drawParticles calls when needed. When positions are requested, the moved positions and colors
 * are copied into the PositionTracker listener.
 */
package app.effects.confetti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;
import app.particle.render.AbstractParticleFilter;
import app.particle.tracking.PositionTracker;

import app.transition.Easing;

import java.util.ArrayList;
import java.util.Random;

public final class ConfettiRenderer extends AbstractParticleFilter {

    /**
     * program
     */
    public ConfettiProgram program;

    /**
     * emit origin
     */
    public Vector2 origin;

    public final Random random = new Random();

    public final ConfettiBuffer particles;

    public long lastEmitTime = -1;

    /**
     * Multiplies both the emission rate and the movement per frame; it is kept in [1, 8] on
     * non-beat frames.
     */
    public float speedFactor = 1.0f;

    public long startTime = -1;

    public ConfettiRenderer(Context context, Bitmap bitmap) {
        super(context);
        particles = new ConfettiBuffer(200);
        this.bitmap = bitmap;
    }

    @Override
    public void release() {
        super.release();
        if (program != null) program.release();
        program = null;
    }

    @Override
    public void applyParticlesJson() {
        super.applyParticlesJson();

        if (program == null) {
            program = new ConfettiProgram(context, bitmap);
            if (startNanos == -1L) startNanos = System.nanoTime();

            origin = new Vector2(0, 0, 0);
        }
    }

    @Override
    public void drawParticles(float time, float surfaceWidth, float surfaceHeight, boolean beatFrame) {
        if (program == null) applyParticlesJson();

        // burst is a one-shot trigger for a single wave.
        if (burst) {
            burst = false;
            emitParticles(particles, time, (int) countPerTime);

        }

        if (!beatFrame) {
            ++flags;
            // Milliseconds since the last speed-8 update go into the easing curve, and the result
            // is clamped to [1, 8]. While lastEmitTime is still -1, this difference is the whole
            // current epoch time.
            float sinf = System.currentTimeMillis() - lastEmitTime;
            float ss = Easing.ease(sinf, 40, 1000, 8);
            if (ss < 1) ss = 1;
            if (ss > 8) ss = 8;

            speedFactor = ss;

            // The emission period in frames shrinks as speedFactor grows. With timeInterval 16 and
            // speedFactor 8 the threshold is 2.5, so a wave goes out every third non-beat frame.
            if (flags >= (1f / (speedFactor)) * timeInterval + 0.5f) {
                flags = 0;
                emitParticles(particles, time, (int) countPerTime);
            }
        }

        if (prevFrame >= 0) time = currentFrame / 1000f;

        long currentTime = System.currentTimeMillis();
        if (startTime == -1) {
            startTime = currentTime;
        }

        GLES20.glUseProgram(program.program);

        program.scale = speedFactor;
        // elapsed adds the current scale to the rotateSpeed saved on the previous frame, and stays
        // 0 while that saved value is 0. A new rotateSpeed therefore takes effect one frame late.
        program.elapsed = (program.lastValue != 0) ? (program.lastValue + program.scale) : 0;
        program.lastValue = rotateSpeed;
        program.drawFrame(mvpMatrix, time, program.textureId);

        // These are set after drawFrame while the program is still in use, so the particles.draw()
        // call below sees them.
        GLES20.glUniform1f(program.thetaLocation, program.elapsed);
        GLES20.glUniform1f(program.scaleFactorLocation, program.scale);

        GLES20.glUniform1f(program.surfaceWidthLocation, surfaceWidth);
        GLES20.glUniform1f(program.surfaceHeightLocation, surfaceHeight);

        Random random = new Random();
        int value = random.nextInt(3);
        // The per-frame step is a random 0.039 to 0.041 seconds, not a measured frame time.
        float elapsedTime2 = (value + 39) / 1000.0f;

        // move the particles; when a listener is set, collect x, y and color of each visible particle for it
        ArrayList<Float> points;
        // listener must be a PositionTracker, otherwise the cast below throws ClassCastException.
        if (needParticlePos && listener != null) {
            points = new ArrayList<>();
        } else {
            points = null;
        }
        for (int i = 0; i < particles.count; i++) {
            // Each particle is 11 floats: position at 0 to 2, color at 3 to 5, and direction at 6
            // to 8.
            int offset = i * 11;
            boolean added = false;
            float posX = 0;
            for (int j = 0; j < 3; j++) {
                // Example: direction y 0.15, step 0.04 and speedFactor 8 raise y by 0.048 this
                // frame.
                float position = particles.buffer.getFloat(offset + j) + particles.buffer.getFloat(offset + j + 6) * elapsedTime2 * speedFactor;
                if (j == 0) posX = position;
                // Only particles whose new y is at most 1, the top of clip space, are reported.
                // Each one adds x, y lowered by 0.01, and its color packed as an ARGB int stored
                // in a float.
                if (j == 1 && points != null && position <= 1) {
                    points.add(posX);
                    points.add(position - 0.01f);
                    added = true;
                }
                particles.buffer.setFloat(position, offset + j);
            }
            if (points != null && added) {
                offset += 3;
                points.add((float) Color.argb(255, (int) (particles.buffer.getFloat(offset) * 255),
                        (int) (particles.buffer.getFloat(offset + 1) * 255), (int) (particles.buffer.getFloat(offset + 2) * 255)));
            }
        }
        if (points != null) {
            PositionTracker overlay = (PositionTracker) listener;
            // When no particle qualifies, the tracker keeps its previous positions instead of
            // being emptied.
            if (points.size() > 0) {
                overlay.positions.clear();
                overlay.positions.addAll(points);
            }
        }
        startTime = currentTime;

        particles.bindAttributes(program);
        particles.draw();
        particles.unbindAttributes(program);

    }

    @Override
    public void onTimeUpdate(float speed) {
        // The speed is applied through runOnDraw.
        runOnDraw(new SpeedUpdater(this, speed));
    }

    public static class SpeedUpdater implements Runnable {
        public final ConfettiRenderer owner;
        public final float speed;

        public SpeedUpdater(ConfettiRenderer owner, float speed) {
            this.owner = owner;
            this.speed = speed;
        }

        @Override
        public void run() {
            // Only a speed of exactly 8 has an effect: it sets the maximum factor and restarts the
            // easing clock that drawParticles reads.
            if (this.speed == 8) {
                owner.speedFactor = this.speed;
                owner.lastEmitTime = System.currentTimeMillis();
            }
        }
    }


    public final void emitParticles(ConfettiBuffer particles, float currentTime, int count) {

        for (int i = 0; i < count; i++) {
            //init origin
            if (origin == null) origin = new Vector2(0, 3, 0);

            // Particles spawn on the bottom edge at y = -1, with x uniform in [-1, 1).
            Vector2 location = new Vector2((random.nextFloat() - 0.5f) * 2, -1, 0);

            Vector3 dv = new Vector3(0, 0.15f, 0);

            // A configured speed with at least three values replaces the default direction (0,
            // 0.15, 0).
            if (speed != null && speed.length >= 3) dv = new Vector3(speed[0], speed[1], speed[2]);
            float pointSize = this.pointSize;
            int randRange = (int) (random.nextFloat() * sizeRange);
            pointSize += randRange;

            int columns = random.nextInt(5);
            int[] colors = new int[]{0x99ff1673, 0x99ffeb11, 0x99de58ff, 0x993cc6ff, 0x9963e36f};
            int color = colors[columns];
            float sparkleStartTime = currentTime - 0.02f;
            if (pointSize < 10) pointSize = 10;
            int rows = this.rows;
            int cols = this.cols;

            particles.addParticle(location, color, dv, sparkleStartTime, pointSize);
            // offset is taken before writeIndex advances, and writeIndex wraps to 0 at capacity,
            // so the location stream works as a ring.
            int offset = particles.writeIndex * 2;
            if (++particles.writeIndex == particles.capacity) {
                particles.writeIndex = 0;
            }
            // nextInt needs a positive bound, so grid sizes of 0 or less are raised to 1, which
            // always yields cell 0.
            if(rows <= 0) rows = 1;
            if(cols <= 0) cols = 1;
            particles.vertexData[offset] = particles.random.nextInt(rows);
            particles.vertexData[offset + 1] = particles.random.nextInt(cols);
            particles.vertexBuffer.putRange(particles.vertexData, offset, 2);
        }
    }

}
