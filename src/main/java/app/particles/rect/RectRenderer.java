/*
 * Draws the rect particle effect, where each particle shows one quadrant of a bitmap and either
 * falls while shrinking or stays in place while its rectangle narrows and grows taller.
 * applyParticlesJson builds the RectProgram once, and drawParticles calls it when needed, so the
 * first draw must run on the GL thread. Each frame emits bursts, steps every particle's floats in
 * particles.buffer on the CPU, sets uniforms and draws. onTimeUpdate feeds speedScale, which paces
 * both emission and movement.
 */
package app.particles.rect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import app.particle.render.AbstractParticleFilter;
import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;

import java.util.Random;

public final class RectRenderer extends AbstractParticleFilter {

    public Vector2 gravity;
    public RectProgram program;

    public final RectBuffer particles;

    /**
     * speedScale is set from onTimeUpdate. particleSize becomes 96 once the program is built.
     */
    public float speedScale = 1, particleSize = 10;

    public final Random random = new Random();

    public RectRenderer(final Context context, final Bitmap bitmap) {
        super(context);
        particles = new RectBuffer(200);
        this.bitmap = bitmap;
    }

    @Override
    public final void release() {
        super.release();
        // The null check lets release run before any draw, or twice. Clearing program makes the
        // next applyParticlesJson build a new one.
        if (program != null) {
            program.release();
        }
        program = null;
    }

    @Override
    public void applyParticlesJson() {
        super.applyParticlesJson();
        // The body runs only while no program exists, so later calls keep startNanos and
        // particleSize.
        if (program == null) {
            program = new RectProgram(context, bitmap);
            if (startNanos == -1) {
                startNanos = System.nanoTime();
            }
            gravity = new Vector2(0, -2.0f, 0);
            particleSize = 96;
        }
    }

    public long lastTimeMillis = -1;

    @Override
    public void drawParticles(final float currentTime,
                              final float surfaceWidth, final float surfaceHeight, boolean isStopPlay) {

        if (program == null) {
            applyParticlesJson();
        }

        // emit the particles
        if (burst) {
            burst = false;
            emitParticles(particles, currentTime, (int) (15));
        }

        // With speedScale 0 the threshold becomes infinite, so these bursts stop and only the
        // burst flag still emits.
        if (!isStopPlay) {
            // A burst of 10 every round(20 / speedScale) frames. For example, speedScale 1 gives 20.5, so
            // bursts fire on every 21st frame.
            if (++flags >= (1.0f / speedScale) * (20) + 0.5f) {
                flags = 0;
                emitParticles(particles, currentTime, (10));
            }
        }

        // When prevFrame is set, time is currentFrame divided by 1000, so frame 1500 draws at 1.5.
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

        GLES20.glUseProgram(program.program);
        program.speed = speedScale;
        // theta builds on the value kept from the previous frame
        program.theta = program.lastValue != 0 ? program.lastValue + speedScale : 0;
        program.lastValue = rotateSpeed;
        program.drawFrame(mvpMatrix, drawTime, program.textureId);
        GLES20.glUniform1f(program.thetaLocation, program.theta);
        GLES20.glUniform1f(program.scaleFactorLocation, program.speed);
        GLES20.glUniform1f(program.surfaceWidthLocation, surfaceWidth);
        GLES20.glUniform1f(program.surfaceHeightLocation, surfaceHeight);

        for (int i = 0; i < particles.capacity; i++) {
            // Each particle takes 11 floats in particles.buffer and 3 in the RectBuffer data. So
            // particle 2 starts at float 22 of the former, and its flag is float 8 of the latter.
            int offset = i * (3 + 8);

            // Only slots whose flag is exactly 1, set by emitParticles for flipped particles, take
            // the rectangle animation; all others fall.
            if (particles.vertexArray.getFloat(i * 3 + 2) == 1) {
                //翻转
                float x = particles.buffer.getFloat(offset + 6);
                // Floats 6 to 8 are rewritten as x, (0.5 - x) * 2 and z. The rectangle the
                // fragment shader builds from area therefore spans x to 1 - x. For example, x =
                // 0.35 gives a width of 0.3, covering 0.35 to 0.65. x moves in steps of 0.007 *
                // speedScale up to 0.43, and then more slowly.
                if (x <= 0.43f) {
                    x += 0.007f * speedScale;
                    float y = particles.buffer.getFloat(offset + 8);
                    // Float 8 is the rectangle height. From 0.3 it reaches the 1.0 cap after 70
                    // frames at speedScale 1.
                    y += 0.010f * speedScale;
                    if (x >= 0.5f) {
                        x = 0.5f;
                    }
                    particles.buffer.setFloat(x, offset + 6);
                    particles.buffer.setFloat((0.5f - x) * 2.0f, offset + 7);
                    particles.buffer.setFloat(y <= 1.0f ? y : 1.0f, offset + 8);
                } else {
                    // From the flipped start of 0.35, x passes 0.43 after twelve steps at
                    // speedScale 1 and lands near 0.434, which skips this middle branch.
                    if (x <= 0.433f) {
                        x += 0.00001f * speedScale;
                        float y = particles.buffer.getFloat(offset + 8);
                        y += 0.010f * speedScale;
                        if (x >= 0.5f) {
                            x = 0.5f;
                        }
                        particles.buffer.setFloat(x, offset + 6);
                        particles.buffer.setFloat((0.5f - x) * 2.0f, offset + 7);
                        particles.buffer.setFloat(y <= 1.0f ? y : 1.0f, offset + 8);
                    } else {
                        // Here x grows by 0.001 per frame whatever speedScale is. From 0.434 it
                        // reaches the 0.5 clamp after about 66 frames, where the width (0.5 - x) *
                        // 2 is zero and the shader draws nothing.
                        x += 0.001f;
                        float y = particles.buffer.getFloat(offset + 8);
                        y += 0.010f * speedScale;
                        if (x >= 0.5f) {
                            x = 0.5f;
                        }
                        particles.buffer.setFloat(x, offset + 6);
                        particles.buffer.setFloat((0.5f - x) * 2.0f, offset + 7);
                        particles.buffer.setFloat(y <= 1.0f ? y : 1.0f, offset + 8);
                    }
                }
            } else {
                float positionY = particles.buffer.getFloat(offset + 1);
                // Float 1 (position y) drops by about 0.1 * 0.04 * speedScale per frame, roughly 0.004 at speedScale 1.
                positionY -= 0.1f * particlesPerMillis * speedScale;
                particles.buffer.setFloat(positionY, offset + 1);

                float spriteSize = particles.buffer.getFloat(offset + 10);
                // Float 10 (point size) drops by speedScale every frame.
                spriteSize -= 1.0f * speedScale;
                particles.buffer.setFloat(spriteSize, offset + 10);

            }
        }
        lastTimeMillis = currentTimeMillis;
        particles.bindAttributes(program);
        particles.draw();
        particles.unbindAttributes(program);
    }

    @Override
    public void onTimeUpdate(float currentTime) {
        // The value is used as a speed multiplier. A value of 2 makes the bursts fire on every
        // 11th frame and doubles the fall and shrink steps.
        speedScale = currentTime;
    }

    /**
     * Each particle gets x in -1 to 1 and y in -2 to 2. A coin flip picks its starting rectangle
     * and whether it later animates in place or falls.
     */
    public final void emitParticles(final RectBuffer particles, final float currentTime, final int count) {
        for (int i = 0; i < count; i++) {
            if (gravity == null) {
                gravity = new Vector2(0, 0, 0);
            }
            final boolean flip = random.nextBoolean();
            Vector2 position;
            position = new Vector2((random.nextFloat() - 0.5f) * 2.0f, (random.nextFloat() - 0.5f) * 4.0f, 0);

            Vector3 direction;
            if (flip) {
                direction = new Vector3(0.35f, 0.3f, 0.3f);
            } else {
                direction = new Vector3(0.3f, 0.4f, 0.4f);
            }

            float particlePointSize = particleSize;

            particles.addParticle(
                    position,
                    Color.argb(255, 0, 0, 0),
                    direction,
                    currentTime - 0.02f,
                    (particlePointSize < 10f) ? 10 : particlePointSize
            );
            int offset;
            // The side-data slot comes from writeIndex, which wraps to 0 at capacity, so the 201st
            // particle reuses slot 0.
            offset = particles.writeIndex * 3;
            if (++particles.writeIndex == particles.capacity) {
                particles.writeIndex = 0;
            }
            float[] data = particles.vertexData;
            int idx = offset;
            // Two random 0-or-1 values pick the texture quadrant, and the third float stores the
            // flip flag read in drawParticles. putRange then writes only these three floats.
            data[idx++] = particles.random.nextInt(2);
            data[idx++] = particles.random.nextInt(2);
            data[idx] = flip ? 1.0f : 0.0f;
            particles.vertexArray.putRange(particles.vertexData, offset, 3);
        }
    }
}
