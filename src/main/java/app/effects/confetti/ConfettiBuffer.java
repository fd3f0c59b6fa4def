/*
 * Adds a second per-particle stream of two floats to the particle batch, and it feeds the shader's
 * a_Location attribute. The renderer fills vertexData through writeIndex, which wraps at capacity.
 * bindAttributes and unbindAttributes must bracket each draw so the extra attribute is enabled
 * only while drawing.
 */
package app.effects.confetti;

import android.opengl.GLES20;

import app.particle.render.ParticleBatch;
import app.particle.render.ParticleProgram;
import app.particle.render.VertexBuffer;

import java.util.Random;

public class ConfettiBuffer extends ParticleBatch {
    public final Random random = new Random();
    public final float[] vertexData;
    public final VertexBuffer vertexBuffer;
    public int writeIndex;

    public ConfettiBuffer(int capacity) {
        super(capacity);
        // Two floats per slot, so slot n owns indices 2n and 2n+1.
        vertexData = new float[capacity * 2];
        vertexBuffer = new VertexBuffer(vertexData);
    }


    @Override
    public void bindAttributes(ParticleProgram program) {
        super.bindAttributes(program);
        ConfettiProgram sparkleProgram = (ConfettiProgram) program;
        // two floats per particle, stride 8 bytes
        vertexBuffer.enableAttribute(0, sparkleProgram.locationAttrib, 2, 8);
    }


    @Override
    public void unbindAttributes(ParticleProgram program) {
        super.unbindAttributes(program);
        ConfettiProgram sparkleProgram = (ConfettiProgram) program;
        GLES20.glDisableVertexAttribArray(sparkleProgram.locationAttrib);
    }
}
