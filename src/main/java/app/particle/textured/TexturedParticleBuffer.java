/*
 * Adds a second per-particle attribute to the particle batch: two floats per particle in coords,
 * copied into coordBuffer. They hold the atlas cell the scene picks. Bind and unbind switch that
 * attribute on and off after the base attributes.
 */
package app.particle.textured;

import android.opengl.GLES20;

import app.particle.render.ParticleBatch;
import app.particle.render.ParticleProgram;
import app.particle.render.VertexBuffer;

import java.util.Random;

public class TexturedParticleBuffer extends ParticleBatch {
    public int writeIndex;
    public final float[] coords;
    public final VertexBuffer coordBuffer;
    public final Random random = new Random();

    public TexturedParticleBuffer(int count) {
        super(count);
        this.coords = new float[count * 2];
        this.coordBuffer = new VertexBuffer(this.coords);
    }

    @Override
    public void bindAttributes(ParticleProgram program) {
        super.bindAttributes(program);
        // Needs a TexturedParticleProgram, because the cast throws for any other program type.
        coordBuffer.enableAttribute(0, ((TexturedParticleProgram) program).locationAttrib, 2, 8);
    }

    @Override
    public void unbindAttributes(ParticleProgram program) {
        super.unbindAttributes(program);
        GLES20.glDisableVertexAttribArray(((TexturedParticleProgram) program).locationAttrib);
    }
}
