/*
 * Runs the flat particle effect. The first draw builds the program. Each draw may emit a wave of
 * particles, then sets uniforms and draws the shared buffer. Particles start at x = -1 with a
 * random y, move along a fixed direction and get a random atlas cell. Waves come from a one-shot
 * burst flag or from a frame counter whose threshold shrinks as speedScale, set directly by
 * onTimeUpdate, grows.
 */
package app.particle.flat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import app.particle.render.AbstractParticleFilter;
import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;

import java.util.Random;

public final class FlatParticleScene extends AbstractParticleFilter {
    public final FlatParticleBuffer buffer;
    public FlatParticleProgram program;
    public Vector2 gravity;
    public final Random random = new Random();
    public float speedScale = 1.0f;
    public long lastFrameTime = -1;

    public FlatParticleScene(Context context, Bitmap bitmap) {
        super(context);
        new Random();
        // Capacity is fixed at 1000 slots, and coords writes wrap back to slot 0 after slot 999.
        buffer = new FlatParticleBuffer(1000);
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
            program = new FlatParticleProgram(context, bitmap);
            if (startNanos == -1)
                startNanos = System.nanoTime();
            gravity = new Vector2(0.0f, -2.0f, 0f);
        }
    }

    public final void emitParticles(FlatParticleBuffer buffer, float currentTime, int particleCount) {
        for (int i = 0; i < particleCount; i++) {
            if (gravity == null) {
                gravity = new Vector2(0.0f, 0f, 0f);
            }

            // y is spread over [-2, 2).
            Vector2 position = new Vector2(-1, (random.nextFloat() - 0.5f) * 4, 0f);
            Vector3 direction = new Vector3(0.3f, 0, 0f);
            // speed replaces the default direction only when it has at least three entries.
            if (speed != null && speed.length >= 3) {
                direction = new Vector3(speed[0], speed[1], speed[2]);
            }

            int color = Color.argb(255, 0, 0, 0);

            float particleStartTime = currentTime - 0.02f;
            // The whole part of random times sizeRange is added, with a floor of 10. For example,
            // pointSize 12, sizeRange 5 and a draw of 0.9 give 16.
            float pointSize = this.pointSize + (int) (random.nextFloat() * this.sizeRange);
            if (pointSize < 10)
                pointSize = 10;
            buffer.addParticle(position, color, direction, particleStartTime, pointSize);

            // The offset is taken before the increment, so the particle owns coords[2k] and
            // coords[2k+1] for k = writeIndex before the step.
            int offset = buffer.writeIndex * 2;
            buffer.writeIndex++;
            if (buffer.writeIndex == buffer.capacity)
                buffer.writeIndex = 0;

            int rowBound = rows;
            int colBound = cols;

            // rows and cols must be positive here, since nextInt throws for a bound of 0 or less.
            buffer.coords[offset] = buffer.random.nextInt(rowBound);
            buffer.coords[offset + 1] = buffer.random.nextInt(colBound);
            // Only the two floats just changed are copied into the vertex buffer.
            buffer.coordBuffer.putRange(buffer.coords, offset, 2);
        }
    }

    @Override
    public void drawParticles(float currentTime, float surfaceWidth, float surfaceHeight, boolean paused) {
        // The program is built lazily, so the first draw can come before any explicit setup.
        if (program == null)
            applyParticlesJson();

        if (burst) {
            burst = false;
            emitParticles(buffer, currentTime, (int) countPerTime);
        }

        if (!paused) {
            // flags counts only unpaused frames.
            flags++;
            // With timeInterval 10 and speedScale 1, emission happens every 11 frames. A speedScale of 0
            // makes the threshold infinite, so only the first burst emits.
            if (flags >= 1 / speedScale * timeInterval + .5f) {
                flags = 0;
                emitParticles(buffer, currentTime, (int) countPerTime);
            }
        }

        // Emission above used the caller's currentTime. When a frame position is set, the shader
        // time comes from currentFrame in milliseconds instead, so 2500 becomes 2.5.
        if (prevFrame >= 0)
            currentTime = currentFrame / 1000f;


        long nowMs = System.currentTimeMillis();
        if (lastFrameTime == -1)
            lastFrameTime = nowMs;

        // The program must be current before the glUniform calls below, because they target the
        // program in use.
        GLES20.glUseProgram(program.program);
        program.scale = speedScale;
        // Rotation rate is the previous frame's rotateSpeed plus speedScale, or 0 when that
        // rotateSpeed was 0.
        program.elapsedTime = program.lastValue != 0 ? program.lastValue + program.scale : 0;
        program.lastValue = rotateSpeed;
        program.drawFrameWithCount(mvpMatrix, currentTime, program.textureId, cols);
        // These uniforms are set before buffer.draw, so they apply to this frame's draw.
        GLES20.glUniform1f(program.thetaLocation, program.elapsedTime);
        GLES20.glUniform1f(program.scaleLocation, program.scale);

        GLES20.glUniform1f(program.surfaceWidthLocation, surfaceWidth);
        GLES20.glUniform1f(program.surfaceHeightLocation, surfaceHeight);
        Random r = new Random();
        // Per-frame step of 0.039 to 0.041, passed to update together with speedScale.
        float timeScale = (36 + 3 + r.nextInt(3)) / 1000f;
        buffer.update(speedScale, timeScale);
        lastFrameTime = nowMs;
        // Attributes are enabled only around the draw and disabled right after it.
        buffer.bindAttributes(program);
        buffer.draw();
        buffer.unbindAttributes(program);
    }

    @Override
    public void onTimeUpdate(float time) {
        speedScale = time;
    }
}
