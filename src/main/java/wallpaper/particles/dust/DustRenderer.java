/*
 * Drives the dust effect on the GL thread. It builds the program lazily, emits particles at a
 * frame cadence that speeds up after a burst signal, sets the shader uniforms and draws the batch.
 * onTimeUpdate queues a SpeedTask that, for a value of exactly 8, records the burst time.
 * drawParticles eases the emission speed from that time, clamped between 1 and 8. emitParticles
 * places each particle at the circle centre with a direction built from a random point on a circle
 * of radius circleR.
 */
package wallpaper.particles.dust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import app.particle.render.AbstractParticleFilter;
import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;
import app.util.AppUtils;
import app.transition.Easing;

import java.util.Random;

public final class DustRenderer extends AbstractParticleFilter {

  public DustProgram program;
  public Vector2 emitter;

  /**
   * Emission speed from the last frame, 1 to 8; also sent as scale_factor.
   */
  public float speedScale = 1f;
  public long lastTimeMillis = -1;
  /**
   * Time in ms of the last speed-8 signal; the easing in drawParticles measures from here.
   */
  public long lastBurstTime = -1;
  public final Random random = new Random();
  public final DustParticles particles = new DustParticles(500);

  public DustRenderer(Context context, Bitmap bitmap) {
    super(context);
    new Random();
    pointSize = AppUtils.dpToPx(this.context, 4f);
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
      program = new DustProgram(context, bitmap);
      // Keeps an existing start time when the program is built again.
      if (startNanos == -1) {
        startNanos = System.nanoTime();
      }

      emitter = new Vector2(0f, 0f, 0f);
    }
  }

  @Override public void drawParticles(float elapsedSeconds, float surfaceWidth,
      float surfaceHeight, boolean onVideoMode) {
    if (program == null) {
      applyParticlesJson();
    }

    // A pending burst adds six particles at once, apart from the timed emission below.
    if (burst) {
      burst = false;
      emitParticles(particles, elapsedSeconds, 6);
    }

    if (!onVideoMode) {
      ++flags;

      float speed = Easing.ease(
          System.currentTimeMillis() - lastBurstTime,
          20f, 1000f,
          8f);

      if (speed < 1f) {
        speed = 1;
      }

      if (speed > 8f) {
        speed = 8f;
      }

      speedScale = speed;

      // Frames between emissions shrink as speed rises: with timeInterval 40, speed 1 emits when
      // flags reaches 41 and speed 8 when it reaches 6.
      float interationThreshold = (1f / speed) * (timeInterval);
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

    program.speed = speedScale;

    // u_Theta becomes the previous rotateSpeed plus 1 at normal speed or plus 8 while sped up; a
    // previous value of 0 gives no rotation.
    if (program.lastValue != 0) {
      program.elapsedTime = program.lastValue +
          ((speedScale == 1f) ? 1f : 8f);
    } else {
      program.elapsedTime = 0;
    }
    program.lastValue = rotateSpeed;

    // Keeps the cell count passed to drawFrameWithCount at least 1.
    if (cols <= 0) {
      cols = 1;
    }

    program.drawFrameWithCount(
        mvpMatrix,
        elapsedSeconds,
        program.textureId,
        cols);

    // Set after glUseProgram, so these values apply to the draw below.
    GLES20.glUniform1f(program.thetaLocation, program.elapsedTime);
    GLES20.glUniform1f(program.scaleLocation, program.speed);
    GLES20.glUniform1f(program.surfaceWidthLocation, surfaceWidth);
    GLES20.glUniform1f(program.surfaceHeightLocation, surfaceHeight);

    // A step of 39 to 41 ms, picked anew each frame.
    final float particleInterval = new Random().nextInt(3) + 39;

    particles.update(speedScale, particleInterval / 1000f);

    lastTimeMillis = currentTimeMillis;
    particles.bindAttributes(program);
    particles.draw();
    particles.unbindAttributes(program);
  }

  @Override public void onTimeUpdate(final float deltaSeconds) {
    // Posted to the GL thread so speedScale and lastBurstTime change between frames, never partway
    // through drawParticles.
    runOnDraw(new SpeedTask(this, deltaSeconds));
  }

  public class SpeedTask implements Runnable {
    public final DustRenderer owner;
    public final float speed;

    public SpeedTask(DustRenderer owner, float speed) {
      this.owner = owner;
      this.speed = speed;
    }

    @Override
    public void run() {
      // Any other value is ignored, leaving speedScale to the easing in drawParticles.
      if (speed == 8f) {
        owner.speedScale = speed;
        owner.lastBurstTime = System.currentTimeMillis();
      }
    }
  }

  public final void emitParticles(DustParticles particles, float elapsedTime, int numParticles) {
    for (int i = 0; i < numParticles; i++) {
      Vector2 position;

      if (emitter == null) {
        this.emitter = new Vector2(0, 0, 0);
      }

      float emitter0 = circleX;

      position = new Vector2(emitter0, circleY, 0.0f);

      // Your color + alpha in ARGB format.
      int color = Color.argb(255, /*red*/0, /*green*/0, /*blue*/0);

      if (circleR <= 0.0f) {
        circleR = 0.3f;
      }

      // offset lies in [-circleR, circleR), so the square root never gets a negative number; with
      // circleR 0.3 and offset 0.18, direc1 is 0.24 or -0.24.
      float offset = (random.nextFloat() - 0.5f) * circleR * 2;
      float direc = offset + emitter0;
      float direc1 = (float) Math.sqrt(
          circleR * circleR - (offset * offset));

      if (random.nextBoolean() == true) {
        direc1 = -direc1;
      }

      Vector3 direction = new Vector3(
          direc,
          direc1,
          0);

      float pointSize = (this.pointSize) + (int) (random.nextFloat() * sizeRange);

      final float MIN_POINT_SIZE = 10f;
      if (pointSize < MIN_POINT_SIZE) {
        pointSize = MIN_POINT_SIZE;
      }

      particles.addSizedParticle(
          position,
          color,
          direction,
          elapsedTime - 0.02f,
          pointSize,
          cols,
          rows);
    }
  }

}
