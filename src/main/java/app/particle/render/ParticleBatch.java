/*
 * Stores particles in a fixed-size ring of 11 floats each: position xyz, colour rgb, direction
 * xyz, start time and point size. addParticle writes the slot at head and copies just that slice
 * into the direct VertexBuffer. update moves positions inside that buffer, and bindAttributes
 * exposes it to the shader with a 44-byte stride.
 */
package app.particle.render;

import android.graphics.Color;
import android.opengl.GLES20;

import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;

/**
 * 粒子缓冲区（需要在 GL 线程里操作）
 */
public class ParticleBatch {
    public final VertexBuffer buffer;
    public final float[] data;
    public final int capacity;
    public int count;
    public int head;

    public ParticleBatch(int capacity) {
        data = new float[capacity * 11];
        this.capacity = capacity;
        buffer = new VertexBuffer(data);
    }

    public void draw() {
        // head starts at 0, so slots 0 to count-1 are always the filled ones, and once capacity is
        // reached every slot is drawn.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
    }

    public void addParticle(Vector2 position, int color, Vector3 direction, float particleStartTime, float pointSize) {
        final int particleOffset = head * 11;
        int currentOffset = particleOffset;
        ++head;
        if (count < capacity)
            count++;
        // With capacity 50, the 51st particle lands in slot 0 and overwrites the oldest.
        if (head == capacity)
            head = 0;

        data[currentOffset++] = position.x;
        data[currentOffset++] = position.y;
        data[currentOffset++] = 0; // z
        // Colour channels become 0-1 floats, so 255 gives 1.0.
        data[currentOffset++] = Color.red(color) / 255f;
        data[currentOffset++] = Color.green(color) / 255f;
        data[currentOffset++] = Color.blue(color) / 255f;
        data[currentOffset++] = direction.x;
        data[currentOffset++] = direction.y;
        data[currentOffset++] = direction.z;
        data[currentOffset++] = particleStartTime;
        data[currentOffset++] = pointSize;
        buffer.putRange(data, particleOffset, 11);
    }

    public void bindAttributes(ParticleProgram program) {
        // Offsets count floats, while the stride counts bytes: 11 floats × 4.
        buffer.enableAttribute(0, program.positionLocation, 3, 11 * 4);
        buffer.enableAttribute(3, program.colorLocation, 3, 11 * 4);
        buffer.enableAttribute(6, program.directionLocation, 3, 11 * 4);
        buffer.enableAttribute(9, program.startTimeLocation, 1, 11 * 4);
        buffer.enableAttribute(10, program.pointSizeLocation, 1, 11 * 4);
    }

    public void update(float averageSpeed, float deltaTime) {
        // 更新粒子位置
        for (int i = 0; i < capacity; i++) {
            // Every slot is moved, filled or not; empty slots have a zero direction and so stay at
            // zero. Moved positions live only in buffer, not in data, and putRange copies a single
            // slice, so adding a particle keeps the other particles' progress.
            final int particleOffset = i * 11;
            for (int j = 0; j < 3; j++) {
                // For example, x 0.1 with direction x 0.3, dt 0.04 and speed 1 becomes 0.1 + 0.012
                // = 0.112.
                buffer.setFloat(buffer.getFloat(particleOffset + j) + buffer.getFloat(particleOffset + j + 6) * deltaTime * averageSpeed, particleOffset + j);
            }
        }
    }

    public void unbindAttributes(ParticleProgram program) {
        if (buffer != null) {
            GLES20.glDisableVertexAttribArray(program.positionLocation);
            GLES20.glDisableVertexAttribArray(program.colorLocation);
            GLES20.glDisableVertexAttribArray(program.directionLocation);
            GLES20.glDisableVertexAttribArray(program.startTimeLocation);
            GLES20.glDisableVertexAttribArray(program.pointSizeLocation);
        }
    }
}
