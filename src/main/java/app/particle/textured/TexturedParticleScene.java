/*
 * Runs a particle effect drawn straight in clip space. The first draw builds the program. Each
 * draw may emit a wave along the top edge, moves every particle on the CPU by its direction, and
 * can publish positions to a PositionTracker listener before drawing. Both emission rate and
 * movement scale with speedScale, which is eased between 1 and 8 after onTimeUpdate queues a
 * SpeedResetTask.
 */
package app.particle.textured;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.transition.Easing;
import app.particle.render.AbstractParticleFilter;
import app.particle.tracking.PositionTracker;
import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class TexturedParticleScene extends AbstractParticleFilter {
    public final TexturedParticleBuffer buffer;
    public TexturedParticleProgram program;
    public Vector2 gravity;
    public final Random random = new Random();
    /**
     * Starts at -1, so before any reset the easing gets the whole current time in milliseconds,
     * plus one, as elapsed time.
     */
    public long lastSpeedTime = -1L;
    public float speedScale = 1.0f;
    public long lastFrameTime = -1;

    public TexturedParticleScene(Context context, Bitmap bitmap, int count) {
        super(context);
        new Random();
        // A count of zero or less falls back to 200 slots.
        int particleCount = count <= 0 ? 200 : count;
        buffer = new TexturedParticleBuffer(particleCount);
        this.bitmap = bitmap;
    }

    @Override
    public void release() {
        super.release();
        if (program != null)
            program.release();
        program = null;
    }

    @Override
    public void applyParticlesJson() {
        super.applyParticlesJson();
        if (program == null) {
            program = new TexturedParticleProgram(context, bitmap);

            if (startNanos == -1)
                startNanos = System.nanoTime();
            gravity = new Vector2(0.0f, 0f, 0f);
        }
    }

    public final void emitParticles(TexturedParticleBuffer buffer, float currentTime, int particleCount) {
        for (int i = 0; i < particleCount; i++) {
            if (gravity == null) {
                gravity = new Vector2(0.0f, 3f, 0f);
            }

            // x is spread over [-1, 1) and y is 1, the top edge in clip space.
            Vector2 position = new Vector2((random.nextFloat() - 0.5f) * 2, 1, 0f);
            Vector3 direction = new Vector3(0, 0.15f, 0f);
            // speed replaces the default upward step only when it has at least three entries.
            if (speed != null && speed.length >= 3) {
                direction = new Vector3(speed[0], speed[1], speed[2]);
            }

            int color = 0;
            // nextInt(5) yields 0 to 4, so every particle gets one of the five colours below.
            int randomStar = random.nextInt(5);
            switch (randomStar) {
                case 0:
                    color = 0x99FF1673;
                    break;
                case 1:
                    color = 0x99FFEB11;
                    break;
                case 2:
                    color = 0x99DE58FF;
                    break;
                case 3:
                    color = 0x993CC6FF;
                    break;
                case 4:
                    color = 0x9963E36F;
                    break;
            }

            float particleStartTime = currentTime - 0.02f;
            // The whole part of random times sizeRange is added, then raised to 10 if lower. For
            // example, pointSize 6, sizeRange 4 and a draw of 0.5 give 8, which becomes 10.
            float pointSize = this.pointSize + (int) (random.nextFloat() * this.sizeRange);
            if (pointSize < 10)
                pointSize = 10;
            buffer.addParticle(position, color, direction, particleStartTime, pointSize);

            // The offset is read before writeIndex advances, and the index wraps to 0 at capacity.
            int offset = buffer.writeIndex * 2;
            buffer.writeIndex++;
            if (buffer.writeIndex == buffer.capacity)
                buffer.writeIndex = 0;

            int rowBound = rows;
            int colBound = cols;
            // Bounds below 1 are raised to 1, so nextInt cannot throw. With rows or cols at 0,
            // that coordinate is always 0.
            rowBound = rowBound <= 0 ? 1 : rowBound;
            colBound = colBound <= 0 ? 1 : colBound;

            buffer.coords[offset] = buffer.random.nextInt(rowBound);
            buffer.coords[offset + 1] = buffer.random.nextInt(colBound);
            buffer.coordBuffer.putRange(buffer.coords, offset, 2);
        }
    }

    @Override
    public void drawParticles(float currentTime, float surfaceWidth, float surfaceHeight, boolean paused) {
        if (program == null)
            applyParticlesJson();

        // burst requests a single wave. It is cleared before emitting, so the burst fires once.
        if (burst) {
            burst = false;
            emitParticles(buffer, currentTime, (int) countPerTime);
        }

        if (!paused) {
            // flags counts only unpaused frames.
            flags++;
            // eased speed since the last speed change, clamped to [1, 8]
            float easedSpeed = Easing.ease(System.currentTimeMillis() - lastSpeedTime, 40f, 1000f, 8f);
            if (easedSpeed < 1)
                easedSpeed = 1;
            if (easedSpeed > 8)
                easedSpeed = 8;
            // speedScale is recomputed on every unpaused frame, so a value set by SpeedResetTask
            // lasts only until the next unpaused frame replaces it with the eased value.
            speedScale = easedSpeed;
            // Emits when the frame counter reaches timeInterval / speedScale + 0.5. With timeInterval
            // 10, that is 11 frames at speed 1 and 2 frames at speed 8.
            if (flags >= 1 / speedScale * timeInterval + .5f) {
                flags = 0;
                emitParticles(buffer, currentTime, (int) countPerTime);
            }
        }

        // Emission used the caller's time. When a frame position is set, the shader time becomes
        // currentFrame in milliseconds divided by 1000.
        if (prevFrame >= 0)
            currentTime = currentFrame / 1000f;

        long nowMs = System.currentTimeMillis();
        if (lastFrameTime == -1)
            lastFrameTime = nowMs;

        // The program must be current before the glUniform calls below.
        GLES20.glUseProgram(program.program);

        program.scale = speedScale;
        // Rotation rate is the previous frame's rotateSpeed plus speedScale, or 0 when that
        // rotateSpeed was 0. For example, rotateSpeed 2 and speedScale 3 give 5 on the next frame.
        program.elapsedTime = program.lastValue != 0 ? program.lastValue + program.scale : 0;
        program.lastValue = rotateSpeed;
        // cols is written back as 1 when it is not positive, so the count passed to
        // drawFrameWithCount is at least 1.
        if (cols <= 0)
            cols = 1;
        program.drawFrameWithCount(mvpMatrix, currentTime, program.textureId, cols);
        GLES20.glUniform1f(program.thetaLocation, program.elapsedTime);
        GLES20.glUniform1f(program.scaleLocation, program.scale);

        GLES20.glUniform1f(program.surfaceWidthLocation, surfaceWidth);
        GLES20.glUniform1f(program.surfaceHeightLocation, surfaceHeight);
        Random r = new Random();
        // Per-frame step of 0.039 to 0.041, multiplied with each direction component below.
        float timeScale = (36 + 3 + r.nextInt(3)) / 1000f;

        // move every particle (11 floats each) along its direction, collecting x, y and size when listened to
        List<Float> samples = needParticlePos && listener != null ? new ArrayList<>() : null;
        // Each particle occupies 11 floats. The loop reads the first three as position and the
        // three at offset 6 as its direction. For example, y 1.0 with direction 0.15, timeScale
        // 0.04 and speedScale 1 becomes 1.006.
        for (int i = 0; i < buffer.count; i++) {
            int base = i * 11;
            boolean sampled = false;
            float x = 0.0f;
            for (int axis = 0; axis < 3; axis++) {
                int index = base + axis;
                float current = buffer.buffer.getFloat(index);
                float value = buffer.buffer.getFloat(index + 6) * timeScale * speedScale + current;
                if (axis == 0)
                    x = value;
                // Only particles whose new y is at most 1 are sampled. x is already set because
                // axis 0 runs first, and y is stored 0.01 lower.
                if (axis == 1 && samples != null && value <= 1.0f) {
                    samples.add(x);
                    samples.add(value - 0.01f);
                    sampled = true;
                }
                buffer.buffer.setFloat(value, index);
            }
            // The float at offset 10 follows each sampled pair, so samples holds triples.
            if (samples != null && sampled)
                samples.add(buffer.buffer.getFloat(base + 10));
        }

        if (samples != null) {
            // When positions are wanted, the listener must be a PositionTracker or this cast
            // throws.
            PositionTracker tracker = (PositionTracker) listener;
            // An empty sample list leaves the tracker's previous positions in place.
            if (samples.size() > 0) {
                tracker.positions.clear();
                tracker.positions.addAll(samples);
            }
        }
        lastFrameTime = nowMs;


        // Attributes are enabled only around the draw call and disabled again after it.
        buffer.bindAttributes(program);
        buffer.draw();
        buffer.unbindAttributes(program);

    }

    /**
     * Runs through runOnDraw. Only a speed of exactly 8 sets speedScale and restarts the easing
     * clock; any other value does nothing.
     */
    public class SpeedResetTask implements Runnable {
        public final TexturedParticleScene scene;
        public final float speed;

        public SpeedResetTask(TexturedParticleScene playerImpl, float speed) {
            super();
            scene = playerImpl;
            this.speed = speed;
        }

        @Override
        public void run() {
            if (speed == 8.0f) {
                scene.speedScale = speed;
                // Restarting the clock makes the easing start again from zero elapsed time on the
                // next unpaused frame.
                scene.lastSpeedTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onTimeUpdate(float time) {
        // speedScale is not written here; the task queued through runOnDraw applies it.
        runOnDraw(new SpeedResetTask(this, time));
    }
}
