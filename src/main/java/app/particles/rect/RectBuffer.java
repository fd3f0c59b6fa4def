/*
 * Keeps three extra floats per particle slot beside the ParticleBatch data: two texture-quadrant
 * indices for a_Location, and a flip flag that RectRenderer reads back on the CPU. Binding
 * requires a RectProgram.
 */
package app.particles.rect;

import android.opengl.GLES20;

import app.particle.render.ParticleBatch;
import app.particle.render.ParticleProgram;
import app.particle.render.VertexBuffer;

import java.util.Random;

public class RectBuffer extends ParticleBatch {

    public final Random random = new Random();
    public final float[] vertexData;
    public final VertexBuffer vertexArray;
    public int writeIndex;

    public RectBuffer(int capacity) {
        super(capacity);
        vertexData = new float[capacity * 3];
        vertexArray = new VertexBuffer(vertexData);
    }

    @Override
    public void bindAttributes(final ParticleProgram program) {
        super.bindAttributes(program);

        // A 12-byte stride is three floats, so the attribute reads the first two floats of each
        // slot and skips the flag.
        vertexArray.enableAttribute(
                0,
                ((RectProgram) program).locationAttribute,
                2,
                12
        );
    }

    @Override
    public void unbindAttributes(final ParticleProgram program) {
        super.unbindAttributes(program);

        GLES20.glDisableVertexAttribArray(((RectProgram) program).locationAttribute);
    }

}
