/*
 * Drives a star-burst particle effect on the GL thread. The first draw builds the textured program
 * and an emitter centred at (0, -2). Each draw may emit particles, then sets uniforms, advances
 * every particle by one time step and draws the batch as points. A non-null customProgram marks
 * setup as done, and onRelease nulls it so the next draw rebuilds the program.
 */
package app.particle.emit;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.particle.render.AbstractParticleFilter;
import app.particle.render.ParticleBatch;
import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;
import app.util.AppUtils;

import java.util.Random;

/**
 * 示例场景接口的实现（典型的发散星空场景）
 */
public final class ParticleScene extends AbstractParticleFilter {
    /**
     * 粒子发射器
     */
    public ParticleEmitter emitter;
    /**
     * 粒子缓冲区
     */
    public final ParticleBatch particles;
    /**
     * 发射起点与发射距离
     */
    public Vector2 origin;
    public float emitDistance;
    /**
     * 粒子绘制程序
     */
    public TexturedParticleProgram customProgram;
    /**
     * 播放速度
     */
    public float speed = 1;
    /**
     * 上一次绘制时间戳
     */
    public long lastTime;

    public ParticleScene(Context context, Bitmap bitmap) {
        super(context);
        lastTime = -1;
        this.bitmap = bitmap;
        // Holds at most 50 particles; each new one past that overwrites the oldest.
        particles = new ParticleBatch(50);
        pointSize = AppUtils.dpToPx(this.context, 12f);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (customProgram != null)
            customProgram.release();
        customProgram = null;
    }

    @Override
    public void applyParticlesJson() {
        super.applyParticlesJson();
        // Setup runs once per program lifetime, and startNanos keeps any value already set.
        if (customProgram == null) {
            customProgram = new TexturedParticleProgram(context, bitmap);
            if (startNanos == -1)
                startNanos = System.nanoTime();
            // 设置参数
            origin = new Vector2(0.0f, -2, 0.0f);
            emitDistance = 0.5f;
            ensureEmitter();
        }
    }

    @Override
    public void drawParticles(float surfaceRatio, float surfaceWidth, float surfaceHeight, boolean isPlaying) {
        if (customProgram == null)
            applyParticlesJson();
        if (burst) {
            // burst is one-shot: it emits a burst of 5 and clears itself.
            burst = false;
            if (emitter == null) {
                ensureEmitter();
            }
            // surfaceRatio goes in as the particle age before it may be replaced below, so new
            // particles get that value minus 0.02 as their start time.
            emitter.emit(particles, surfaceRatio, 5);
        }
        // 不断发射粒子
        if (!isPlaying && ++flags >= 0.5f + 5 * (1.0f / speed)) {
            flags = 0;
            emitter.emit(particles, surfaceRatio, 5);
        }
        if (prevFrame >= 0) {
            surfaceRatio = currentFrame / 1000f;
        }

        // 设置 GL 参数
        final long elapsed = System.currentTimeMillis();
        if (lastTime == -1) {
            lastTime = elapsed;
        }
        GLES20.glUseProgram(customProgram.program);
        customProgram.passThroughRatio = speed;
        // elapsed is 0 unless lastValue is nonzero.
        customProgram.elapsed = customProgram.lastValue != 0 ? customProgram.lastValue + customProgram.passThroughRatio : 0.0f;
        customProgram.drawFrame(mvpMatrix, surfaceRatio, customProgram.texture);

        // 设置动态参数
        GLES20.glUniform1f(customProgram.thetaLocation, customProgram.elapsed);
        GLES20.glUniform1f(customProgram.scaleLocation, customProgram.passThroughRatio);
        GLES20.glUniform1f(customProgram.surfaceWidthLocation, surfaceWidth);
        GLES20.glUniform1f(customProgram.surfaceHeightLocation, surfaceHeight);
        // The step is 39, 40 or 41 ms, picked at random rather than measured.
        final float dt = (new Random().nextInt(3) + 39) / 1000.0f;
        new Random().nextInt(3);
        // Positions move on the CPU before binding, so the draw below shows the advanced points.
        particles.update(speed, dt);
        lastTime = elapsed;

        // 绘制到屏幕
        particles.bindAttributes(customProgram);
        particles.draw();
        particles.unbindAttributes(customProgram);
    }

    @Override
    public void onTimeUpdate(float timeSpeed) {
        speed = timeSpeed;
    }

    public final void ensureEmitter() {
        if (emitter == null) {
            emitter = new ParticleEmitter(origin,
                    new Vector3(0.0f, 0.5f, 0.0f),
                    0xFFFFFFFF,
                    90.0f,
                    emitDistance,
                    pointSize);
        } else {
            emitter.pointSize = pointSize;
            emitter.origin = origin;
            emitter.angleSpread = 90.0f;
            emitter.lifetime = emitDistance;
        }
        // With spread 1, particle x stays within ±0.5 of origin.x. Zero colour spreads make every
        // particle exactly baseColor, which is white here. An existing emitter is updated in
        // place, so its random stream carries on.
        emitter.spread = 1.0f;
        emitter.blueSpread = emitter.redSpread = emitter.greenSpread = 0.0f;
    }
}
