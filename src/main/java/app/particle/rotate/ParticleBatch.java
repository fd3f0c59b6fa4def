package app.particle.rotate;

import android.opengl.GLES20;

import app.particle.render.VertexBuffer;

import java.util.Random;

/**
 * Adds a two-float texture-cell attribute per particle to the base batch. vertexData holds one
 * pair per slot, so 1000 particles use 2000 floats.
 */
public class ParticleBatch extends app.particle.render.ParticleBatch {
    public final Random random;

    public final float[] vertexData;
    public final VertexBuffer vertexArray;
    public int writeIndex;

    /**
     * Creates a batch that renders up to the given number of particles.
     *
     * @param maxParticleCount the maximum number of particles that will be used
     *                         when rendering a single batch.
     */
    public ParticleBatch(final int maxParticleCount) {
        super(maxParticleCount);
        random = new Random();
        vertexData = new float[maxParticleCount * 2];
        vertexArray = new VertexBuffer(vertexData);
    }

    /**
     * Enables a_Location with a stride of 8 bytes, two 4-byte floats from offset 0.
     */
    @Override
    public void bindAttributes(app.particle.render.ParticleProgram program) {
        super.bindAttributes(program);
        //Texture location
        vertexArray.enableAttribute(0, ((ParticleProgram) program).locationAttrib, 2, 8);
    }

    @Override
    public void unbindAttributes(app.particle.render.ParticleProgram program) {
        super.unbindAttributes(program);
        GLES20.glDisableVertexAttribArray(((ParticleProgram) program).locationAttrib);
    }
}
