/*
 * Keeps two floats per particle slot beside the ParticleBatch data, both fed to the shader as
 * a_Location to pick a texture cell. SparkleRenderer writes them at writeIndex. Binding requires a
 * SparkleProgram.
 */
package app.particles.sparkle;

import android.opengl.GLES20;

import app.particle.render.ParticleBatch;
import app.particle.render.ParticleProgram;
import app.particle.render.VertexBuffer;

import java.util.Random;

public class SparkleBuffer extends ParticleBatch {

    public final Random random = new Random();
    public final float[] vertexData;
    public final VertexBuffer vertexArray;
    public int writeIndex;

    public SparkleBuffer(int capacity) {
        super(capacity);
        vertexData = new float[capacity * 2];
        vertexArray = new VertexBuffer(vertexData);
    }

    @Override
    public void bindAttributes(final ParticleProgram program) {
        super.bindAttributes(program);

        // An 8-byte stride is exactly two floats, so slots are packed with no gap.
        vertexArray.enableAttribute(
                0,
                ((SparkleProgram) program).locationAttribute,
                2,
                8
        );
    }

    @Override
    public void unbindAttributes(final ParticleProgram program) {
        super.unbindAttributes(program);

        GLES20.glDisableVertexAttribArray(((SparkleProgram) program).locationAttribute);
    }
}
