/*
 * Renders the sparkle effect. The program is built on the first draw, and particles are emitted
 * from the emitter point on a burst or every so many frames. Each frame, this code moves every
 * slot of the particle buffer along a wavy line before drawing. speed5, set directly by
 * onTimeUpdate, scales both the emission cadence and the distance each particle moves per frame.
 */
package wallpaper.particles.sparkle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import app.particle.render.AbstractParticleFilter;
import app.particle.render.ParticleBatch;
import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;
import app.util.AppUtils;

import java.util.Random;

/**
 * Responsible for drawing particle.
 */
public final class SparkleRenderer extends AbstractParticleFilter {

  public SparkleProgram program;
  public Vector2 emitter;

  /**
   * Set from onTimeUpdate; also sent as scale_factor and added into u_Theta.
   */
  public float speed5 = 1f;
  public long lastTimeMillis = -1;
  public final Random random = new Random();
  public final ParticleBatch particles = new SparkleParticles(50);

  public SparkleRenderer(Context context, Bitmap bitmap) {
    super(context);
    new Random();
    pointSize = AppUtils.dpToPx(this.context, 32f);
    this.bitmap = bitmap;
  }

  @Override public void release() {
    super.release();
    if (program != null) {
      program.release();
    }
    program = null;
  }

  @Override public void applyParticlesJson() {
    super.applyParticlesJson();

    if (program == null) {
      program = new SparkleProgram(context, bitmap);
      if (startNanos == -1) {
        startNanos = System.nanoTime();
      }

      // Particles start from this point, two units below the origin.
      emitter = new Vector2(0f, -2f, 0f);
    }
  }

  @Override public void drawParticles(float elapsedSeconds, float surfaceWidth,
      float surfaceHeight, boolean onVideoMode) {
    if (program == null) {
      applyParticlesJson();
    }

    if (burst) {
      burst = false;
      emitParticles(particles, elapsedSeconds, (int) countPerTime);
    }

    if (!onVideoMode) {
      ++flags;
      // With speed5 1 a batch goes out when flags reaches 66, with 2 at 33; speed5 0 gives an
      // infinite threshold and no timed emission.
      float interationThreshold = (1f / speed5) * 65f;
      if (flags >= interationThreshold + 0.5f) {
        flags = 0;
        emitParticles(particles, elapsedSeconds, (int) countPerTime);
      }
    }

    if (prevFrame >= 0) {
      elapsedSeconds = currentFrame / 1000f;
    }

    long currentTimeMillis = System.currentTimeMillis();
    if (lastTimeMillis == -1) {
      lastTimeMillis = currentTimeMillis;
    }

    GLES20.glUseProgram(program.program);

    program.speed = speed5;

    if (program.lastValue != 0) {
      program.elapsedTime = program.lastValue + (speed5);
    } else {
      program.elapsedTime = 0;
    }
    program.lastValue = rotateSpeed;

    program.drawFrameWithCount(
        mvpMatrix,
        elapsedSeconds,
        program.textureId,
        cols);

    GLES20.glUniform1f(program.thetaLocation, program.elapsedTime);
    GLES20.glUniform1f(program.scaleLocation, program.speed);
    GLES20.glUniform1f(program.surfaceWidthLocation, surfaceWidth);
    GLES20.glUniform1f(program.surfaceHeightLocation, surfaceHeight);

    // A step of 39 to 41 ms, picked anew each frame.
    final float particleInterval = new Random().nextInt(3) + 39;
    final float interval = particleInterval / 1000f;

    // move every particle forward along a sine-wave path rotated by the direction angle
    for (int i = 0; i < particles.capacity; i++) {
      // Each slot spans 11 floats; as this loop reads them, float 2 holds the distance travelled,
      // 6 the rate, 7 the angle in degrees and 8 the x origin.
      int offset = i * 11;
      float angle = particles.buffer.getFloat(offset + 7);
      float originX = particles.buffer.getFloat(offset + 6 + 2);
      int distanceIndex = offset + 2;
      float distance = particles.buffer.getFloat(distanceIndex);
      float travelled = particles.buffer.getFloat(offset + 6) * interval * speed5 + distance;
      // The path runs along the angle with a sideways sine offset of up to 0.1: at 90 degrees and
      // travelled 0.5, x is about originX + 0.096 and y is -1.4.
      float wave = (float) (Math.sin(10f * travelled) * 0.1f);
      double radians = Math.toRadians(angle);
      particles.buffer.setFloat(
          (float) (Math.cos(radians) * travelled - Math.sin(radians) * wave) + originX,
          offset);
      particles.buffer.setFloat(
          (float) (Math.sin(radians) * travelled + Math.cos(radians) * wave) - 1.9f,
          offset + 1);
      // Storing the new distance makes the next frame continue from here.
      particles.buffer.setFloat(travelled, distanceIndex);
    }

    lastTimeMillis = currentTimeMillis;
    particles.bindAttributes(program);
    particles.draw();
    particles.unbindAttributes(program);
  }

  @Override public void onTimeUpdate(final float deltaSeconds) {
    this.speed5 = deltaSeconds;
  }

  public final void emitParticles(ParticleBatch particles, float elapsedTime,
      int numParticles) {
    for (int i = 0; i < numParticles; i++) {
      Vector2 position;
      if (emitter == null) {
        this.emitter = new Vector2(0, 0, 0);
      }
      position = new Vector2(emitter.x, emitter.y, 0);

      // Your color + alpha in ARGB format.
      int color = Color.argb(255, /*red*/0, /*green*/0, /*blue*/0);

      // Each sparkle gets 0, -0.5 or 0.5 as the third direction component; the first two are fixed
      // at 0.2 and 90.
      float angleY = new float[] {
          0f, -0.5f, 0.5f
      }[random.nextInt(3)];

      Vector3 direction = new Vector3(
          0.2f,
          90f,
          angleY);

      // Base size of 32 dp plus a random whole number below sizeRange, floored at 10.
      float pointSize =
          (float) ((this.pointSize) + (int) (random.nextFloat() * sizeRange));

      final float MIN_POINT_SIZE = 10f;
      if (pointSize < MIN_POINT_SIZE) {
        pointSize = MIN_POINT_SIZE;
      }

      particles.addParticle(
          position,
          color,
          direction,
          elapsedTime - 0.02f,
          pointSize);
    }
  }
}
