/*
 * Adds a two-float a_Location stream to the particle batch and advances every slot each frame.
 * update moves each slot's position by its direction times elapsedTime and speed, then lowers the
 * float at index 10 of the slot. It zeroes that float once a downward-moving particle has crossed
 * into the lower half on the side it is heading toward.
 */
package app.effects.sparkle;

import android.opengl.GLES20;

import app.particle.render.ParticleBatch;
import app.particle.render.ParticleProgram;
import app.particle.render.VertexBuffer;

import java.util.Random;

public class SparkleBuffer extends ParticleBatch {
    public final Random random = new Random();
    public final float[] vertexData;
    public final VertexBuffer vertexBuffer;
    public int writeIndex;

    public SparkleBuffer(int capacity) {
        super(capacity);
        vertexData = new float[capacity * 2];
        vertexBuffer = new VertexBuffer(vertexData);
    }


    @Override
    public void bindAttributes(ParticleProgram program) {
        super.bindAttributes(program);
        SparkleProgram sparkleProgram = (SparkleProgram) program;
        // two floats per particle, stride 8 bytes
        vertexBuffer.enableAttribute(0, sparkleProgram.locationAttrib, 2, 8);
    }

    @Override
    public void update(float speed, float elapsedTime) {
        // Walks every slot up to capacity rather than up to count.
        for (int i = 0; i < capacity; i++) {
            int offsetJ = i * 11;
            float posX = 0;
            float posY = 0;
            for (int j = 0; j < 3; j++) {
                float value = buffer.getFloat(offsetJ + j) + buffer.getFloat(offsetJ + j + 6) * elapsedTime * speed;
                if(j == 0) posX = value;
                if(j == 1) posY = value;
                buffer.setFloat(value, offsetJ + j);
            }
            offsetJ += 6;

            float opacity = buffer.getFloat(offsetJ + 3 + 1);
            // Example: a step of 0.04 at speed 1 lowers it by 0.064 per frame.
            opacity -= 1.6f * elapsedTime * speed;
            buffer.setFloat(opacity, offsetJ + 3 + 1);
            float velocityX = buffer.getFloat(offsetJ);
            float velocityY = buffer.getFloat(offsetJ + 1);

            // The check runs only while the value is still at least 0. It needs a negative y
            // velocity, y already below 0, and x already past 0 in the direction x is moving.
            if(opacity >= 0 && ((velocityX > 0 && velocityY < 0 && posX > 0 && posY < 0) || (velocityX < 0 && velocityY < 0 && posX < 0 && posY < 0))){
                buffer.setFloat(0, offsetJ + 3 + 1);
            }
        }
    }


    @Override
    public void unbindAttributes(ParticleProgram program) {
        super.unbindAttributes(program);
        SparkleProgram sparkleProgram = (SparkleProgram) program;
        GLES20.glDisableVertexAttribArray(sparkleProgram.locationAttrib);
    }
}
