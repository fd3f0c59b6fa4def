/*
 * Generates particles and appends them to a ParticleBatch, one addParticle call per particle. Each
 * particle gets an x within half of spread around origin.x and a y on the upper arc of the circle
 * of radius 0.5 centred at (0, -2). Its velocity is its offset from that centre, so particles fly
 * outward from it. Colour is jittered per channel from baseColor and size from pointSize. All
 * randomness comes from the shared random field, so the order of the nextFloat calls decides which
 * value feeds which property.
 */
package app.particle.emit;

import android.graphics.Color;
import android.opengl.Matrix;

import app.particle.render.ParticleBatch;
import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;

import java.util.Random;

/**
 * 粒子发射器，控制发射的频率、速度以及发射位置
 */
public class ParticleEmitter {
    public final Random random = new Random();
    /**
     * 起点（可以随机化）
     */
    public Vector2 origin;
    /**
     * 默认方向（可以随机化）
     */
    public float[] direction = new float[4];
    /**
     * 角度扩散因子
     */
    public float angleSpread;
    /**
     * 位置扩散因子
     */
    public float spread = 0.0f;
    public float[] rotation = new float[16];
    public float[] rotatedDirection = new float[4];
    /**
     * 颜色
     */
    public int baseColor;
    /**
     * 颜色扩散因子
     */
    public float redSpread = 255f;
    public float greenSpread = 255f;
    public float blueSpread = 255f;
    /**
     * 大小扩散因子
     */
    public float sizeSpread = 20f;
    /**
     * 大小
     */
    public float pointSize;
    /**
     * 生存范围
     */
    public float lifetime;

    /**
     * The w component of direction stays at the array default 0, so multiplyMV in emit applies
     * only the rotation.
     */
    public ParticleEmitter(Vector2 origin, Vector3 direction, int baseColor, float angleSpread, float lifetime, float pointSize) {
        this.origin = origin;
        this.baseColor = baseColor;
        this.angleSpread = angleSpread;
        this.lifetime = lifetime;
        this.direction[0] = direction.x;
        this.direction[1] = direction.y;
        this.direction[2] = direction.z;
        this.pointSize = pointSize;
    }

    /**
     * 发射粒子
     *
     * @param particles      粒子的缓冲区（需要在 GL 线程里操作）
     * @param particleAge    当前粒子年龄
     * @param particleCount  粒子的个数
     */
    public void emit(ParticleBatch particles, float particleAge, int particleCount) {
        float px, py;
        // 粒子的个数可以动态化
        for (int i = 0; i < particleCount; i++) {
            // 随机化发射方向
            Matrix.setRotateEulerM(rotation, 0, (random.nextFloat() - 0.5f) * angleSpread,
                    (random.nextFloat() - 0.5f) * angleSpread, (random.nextFloat() - 0.5f) * angleSpread);
            // Angles are in degrees, each within ±angleSpread/2, for example ±45 when the spread
            // is 90. rotation and rotatedDirection are reused scratch arrays, so two threads must
            // not run emit at once.
            Matrix.multiplyMV(rotatedDirection, 0, rotation, 0, direction, 0);
            // 取一个随机数但不使用
            random.nextFloat();
            // A null origin is replaced in the field itself, so later calls keep using (0, 0, 0).
            if (origin == null)
                origin = new Vector2(0, 0, 0);
            px = origin.x + (random.nextFloat() - 0.5f) * spread;
            // With spread 1 and origin.x 0, px stays within ±0.5, which keeps the square-root
            // argument non-negative. For example, px = 0.3 gives py = 0.4 - 2 = -1.6.
            py = (float) (Math.sqrt(0.25f - px * px) - 2);
            if (py < -2)
                py = -4 - py;
            Vector2 emitPoint = new Vector2(px, py, 0.0f);
            int red = Color.red(baseColor);
            int green = Color.green(baseColor);
            int blue = Color.blue(baseColor);
            // 随机化颜色
            red += (int) ((random.nextFloat() - 0.5f) * redSpread);
            green += (int) ((random.nextFloat() - 0.5f) * greenSpread);
            blue += (int) ((random.nextFloat() - 0.5f) * blueSpread);
            // Out-of-range channels wrap by 255 rather than clamp: 250 + 20 = 270 becomes 15, and
            // -10 becomes 245.
            if (red < 0)
                red += 255;
            else if (red > 255)
                red -= 255;
            if (green < 0)
                green += 255;
            else if (green > 255)
                green -= 255;
            if (blue < 0)
                blue += 255;
            else if (blue > 255)
                blue -= 255;
            // 随机化大小
            float tmpPointSize = pointSize + (int) ((random.nextFloat() - 0.5f) * sizeSpread);
            // The size jitter is truncated to whole units, and any result below 10 is raised to
            // 10.
            if (tmpPointSize < 10)
                tmpPointSize = 10;
            // 添加单个粒子
            particles.addParticle(
                    emitPoint,
                    Color.argb(255, red, green, blue),
                    new Vector3(px, py - (-2), direction[2]),
                    particleAge - 0.02f,
                    tmpPointSize);
        }
    }
}
