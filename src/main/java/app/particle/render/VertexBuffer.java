package app.particle.render;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 粒子缓冲区
 */
public class VertexBuffer {
    public final FloatBuffer buffer;

    /**
     * 用给定数据创建本地字节序的直接缓冲区。
     */
    public VertexBuffer(float[] data) {
        // Each float takes 4 bytes. The native byte order is the one GL reads client arrays in.
        buffer = ByteBuffer
                .allocateDirect(data.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(data);
    }

    /**
     * The put is absolute, so the position is only reset to 0 afterwards. The cast to Buffer keeps
     * position() resolvable on runtimes without the covariant FloatBuffer override.
     */
    public void setFloat(float data, int offset) {
        ((Buffer) buffer).position(offset);
        buffer.put(offset, data);
        ((Buffer) buffer).position(0);
    }

    /**
     * Sets up the vertex attribute pointer.
     *
     * @param offset        The offset in this buffer.
     * @param attributeHandle  The handle to the attribute for which you want to define a vertex Attribute pointer.
     * @param size          The number of values per attribute that are stored in the array.
     * @param stride        The offset between elements, in bytes.
     */
    public void enableAttribute(int offset, int attributeHandle, int size, int stride) {
        ((Buffer) buffer).position(offset);
        GLES20.glEnableVertexAttribArray(attributeHandle);
        // GL reads a client buffer from its current position, so the float offset has to be set
        // before this call. It is reset to 0 afterwards for the next user.
        GLES20.glVertexAttribPointer(attributeHandle, size, GLES20.GL_FLOAT, false,
                stride, buffer);
        ((Buffer) buffer).position(0);
    }

    public void putRange(float[] data, int start, int count) {
        ((Buffer) buffer).position(start);
        // The array and the buffer share one layout, so start is the same index in both.
        buffer.put(data, start, count);
        ((Buffer) buffer).position(0);
    }

    public float getFloat(int offset) {
        return buffer.get(offset);
    }
}
