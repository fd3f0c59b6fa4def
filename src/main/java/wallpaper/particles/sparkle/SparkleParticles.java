/*
 * Adds to the particle batch a stream of atlas cell indices, two floats per slot. After the base
 * batch stores each particle, the cell is written at a wrapping cursor and uploaded one slot at a
 * time. The bind calls switch that stream on and off around a draw.
 */
package wallpaper.particles.sparkle;

import android.opengl.GLES20;

import app.particle.render.ParticleBatch;
import app.particle.render.ParticleProgram;
import app.particle.render.VertexBuffer;
import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;

import java.util.Random;

public class SparkleParticles extends ParticleBatch {

  public final float[] vertexData;
  public final VertexBuffer vertexBuffer;
  public final Random random = new Random();
  /**
   * Wraps to 0 at capacity, so the particle after the last slot reuses slot 0.
   */
  public int cursor;

  public SparkleParticles(int capacity) {
    super(capacity);
    vertexData = new float[capacity * 2];
    vertexBuffer = new VertexBuffer(vertexData);
  }

  @Override public void addParticle(Vector2 position, int color,
      Vector3 direction, float particleStartTime, float pointSize) {
    super.addParticle(position, color, direction, particleStartTime,
        pointSize); // fill particle buffer

    final int floatsOffset = cursor * 2;  // 2 = x + y number
    cursor++;
    if (cursor == capacity) {
      cursor = 0;
    }

    // Cell in a fixed 4 x 4 grid, each coordinate 0 to 3.
    int x = random.nextInt(4);
    int y = random.nextInt(4);
    vertexData[floatsOffset] = x;
    vertexData[floatsOffset + 1] = y;
    vertexBuffer.putRange(vertexData, floatsOffset, 2);
  }

  @Override
  public void bindAttributes(ParticleProgram program) {
    super.bindAttributes(program);
    SparkleProgram thisProgram = (SparkleProgram) program;
    // Two floats per vertex, 8 bytes apart, as laid out in vertexData.
    vertexBuffer.enableAttribute(0,
        thisProgram.locationAttrib,
        2,
        8);
  }

  @Override
  public void unbindAttributes(ParticleProgram program) {
    super.unbindAttributes(program);
    SparkleProgram thisProgram = (SparkleProgram) program;
    GLES20.glDisableVertexAttribArray(thisProgram.locationAttrib);
  }
}
