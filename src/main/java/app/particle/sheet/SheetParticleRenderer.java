/*
 * Drives a point-sprite effect that rises from the bottom with each sprite spinning inside its
 * sheet cell. Its program is built lazily; waves of particles go into a 1000-slot batch, and the
 * batch is drawn every frame. drawParticles() rebuilds the program if release() dropped it, emits
 * on a pending burst and on a countdown shortened by speedScale, uploads the spin and surface
 * uniforms, steps the batch, then draws it between bindAttributes and unbindAttributes. Each
 * emitted particle also gets a random cell in the batch's own buffer.
 */
package app.particle.sheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;
import app.particle.render.AbstractParticleFilter;

import java.util.Random;

public final class SheetParticleRenderer extends AbstractParticleFilter {
    public final SheetParticleBatch batch;
    public final Random random;
    /**
     * Playback speed from onTimeUpdate; it shortens the emission countdown and feeds the batch
     * step and scale_factor.
     */
    public float speedScale = 1;
    public SheetParticleProgram program;
    public Vector2 gravity;
    public long lastFrameTime = -1;

    public SheetParticleRenderer(Context context, Bitmap bitmap) {
        super(context);
        random = new Random();
        batch = new SheetParticleBatch(1000);
        this.bitmap = bitmap;


    }

    @Override
    public void release() {
        super.release();
        if (null != program)
            program.release();
        // Nulling the program lets the next drawParticles() rebuild it through
        // applyParticlesJson().
        program = null;
    }

    @Override
    public void applyParticlesJson() {
        super.applyParticlesJson();
        // The program is built only once; later calls just rerun the superclass step, and an
        // existing startNanos is kept.
        if (null == program) {
            program = new SheetParticleProgram(context, bitmap);
            if (startNanos == -1) {
                final long currentTimeNanos = System.nanoTime();
                startNanos = currentTimeNanos;
            }
            this.gravity = new Vector2(0, -2, 0);
        }
    }

    @Override
    public void drawParticles(float globalTime, float viewWidth, float viewHeight, boolean isSlowMotionEnabled) {
        if (null == program)
            applyParticlesJson();
        if (burst) {
            burst = false;
            emitParticles(batch, globalTime, (int) (countPerTime));
        }
        // Emit a new wave once enough frames have passed for the current speed
        if (!isSlowMotionEnabled && ++flags >= 1 / speedScale * timeInterval + 0.5f) {
            // Example: speedScale 0.5 and timeInterval 4 give a threshold of 8.5, so a wave leaves
            // every ninth frame; speedScale 0 makes the float threshold infinite and stops
            // emission.
            flags = 0;
            emitParticles(batch, globalTime, (int) (countPerTime));
        }


        float drawTime = globalTime;
        // A non-negative prevFrame switches to currentFrame / 1000, so 2500 gives 2.5.
        if (prevFrame >= 0)
            drawTime = (float) currentFrame / 1000;
        else
            drawTime = globalTime;

        // nowMillis is only stored in lastFrameTime; the batch step below uses its own interval.
        final long nowMillis = System.currentTimeMillis();
        if (lastFrameTime == -1) {
            lastFrameTime = nowMillis;
        }
        GLES20.glUseProgram(program.program);
        program.scaleFactor = speedScale;
        // The spin value is the previous frame's rotateSpeed plus speedScale, or 0 while lastValue
        // is 0: rotateSpeed 2 and speedScale 1 send 3 on the following frame.
        program.elapsedTime = program.lastValue != 0 ? program.lastValue + program.scaleFactor : 0;
        program.lastValue = rotateSpeed;
        program.drawFrameWithCount(mvpMatrix, drawTime, program.textureId, cols);

        // Set on the program made current above, before batch.draw(), so this frame's draw uses
        // them.
        GLES20.glUniform1f(program.thetaLocation, program.elapsedTime);
        GLES20.glUniform1f(program.scaleLocation, program.scaleFactor);
        GLES20.glUniform1f(this.program.surfaceWidthLocation, viewWidth);
        GLES20.glUniform1f(this.program.surfaceHeightLocation, viewHeight);

        // Steps the batch by a random 39 to 41 ms each frame instead of the measured frame gap.
        int stepMillis = 39 + new Random().nextInt(3);
        batch.update(speedScale, (float) (stepMillis / 1000.0f));
        lastFrameTime = nowMillis;
        // Binding adds the a_Location stream to the superclass attributes; unbinding after the
        // draw disables it.
        batch.bindAttributes(program);
        batch.draw();
        batch.unbindAttributes(program);
    }

    @Override
    public void onTimeUpdate(float time) {
        speedScale = time;
    }

    public final void emitParticles(SheetParticleBatch batch, float currentTime, int count) {

        for (int i = 0; i < count; i++) {

            if (null == gravity)
                gravity = new Vector2(0.f, 0.f, 0.f);

            // Particles start at y = -2 with x spread over [-1, 1), drifting by (0, 0.15, 0)
            // unless speed holds at least three components.
            Vector2 location = new Vector2((random.nextFloat() - .5f) * 2, -2, 0);
            Vector3 direction = new Vector3(0, 0.15f, 0);
            if (null != speed && speed.length >= 3)
                direction = new Vector3(speed[0], speed[1], speed[2]);

            // Adds a whole-number random step below sizeRange: pointSize 8 and sizeRange 5 give 8
            // to 12, and values under 10 become 10.
            final float particleSize = pointSize + (int) (random.nextFloat() * sizeRange);

            int color = Color.argb(255, 0, 0, 0);
            final float particleStartTime = currentTime - 0.02f;
            // Add a new particle to our set of drawSprites.

            batch.addParticle(location, color, direction, particleStartTime, particleSize < 10 ? 10 : particleSize);

            // Pick a random cell of the texture sheet for this particle
            int start = batch.writeIndex * 2;
            // start is taken before advancing and the index wraps at capacity: with 1000 slots,
            // slot 999 fills floats 1998 and 1999 and the next particle reuses slot 0.
            if (++batch.writeIndex == batch.capacity)
                batch.writeIndex = 0;
            // The column index goes first and the row second, matching the shader's use of
            // v_Location.x and v_Location.y.
            batch.vertexData[start] = batch.random.nextInt(cols);
            batch.vertexData[start + 1] = batch.random.nextInt(rows);
            // Only the two floats just written are pushed to the vertex buffer.
            batch.vertexArray.putRange(batch.vertexData, start, 2);
        }
    }


}
