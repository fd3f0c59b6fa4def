/*
 * Adds to the particle batch a second per-slot stream holding an atlas cell index (x, y). Each add
 * call first hands the particle to the base batch, then writes two floats at a wrapping cursor and
 * uploads only those floats. The bind calls switch that stream on and off around a draw.
 */
package wallpaper.particles.dust;

import android.opengl.GLES20;

import app.particle.render.ParticleBatch;
import app.particle.render.ParticleProgram;
import app.particle.render.VertexBuffer;
import app.rhythm.geometry.Vector2;
import app.rhythm.geometry.Vector3;

import java.util.Random;

public class DustParticles extends ParticleBatch {

  /**
   * Two floats per slot, capacity * 2 in all; slot i uses indices 2i and 2i+1.
   */
  public final float[] vertexData;
  public final VertexBuffer vertexBuffer;
  public final Random random = new Random();
  /**
   * Next slot to write; it wraps to 0 at capacity, so with 500 slots the 501st particle overwrites
   * the cell of slot 0.
   */
  public int cursor;

  public DustParticles(int capacity) {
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
    DustProgram thisProgram = (DustProgram) program;
    // Two floats per vertex, 8 bytes apart, match the layout of vertexData.
    vertexBuffer.enableAttribute(0,
        thisProgram.locationAttrib,
        2,
        8);
  }

  @Override
  public void unbindAttributes(ParticleProgram program) {
    super.unbindAttributes(program);
    DustProgram thisProgram = (DustProgram) program;
    GLES20.glDisableVertexAttribArray(thisProgram.locationAttrib);
  }

  public void addSizedParticle(Vector2 position, int color, Vector3 direction, float particleStartTime, float pointSize, int cols, int rows) {
    super.addParticle(position, color, direction, particleStartTime,
        pointSize); // fill particle buffer

    final int floatsOffset = cursor * 2;  // 2 = x + y number
    cursor++;
    if (cursor == capacity) {
      cursor = 0;
    }

    // Random.nextInt throws on a bound of zero or less, so non-positive sizes fall back to one
    // cell; with cols 3 and rows 2, x is 0 to 2 and y is 0 or 1.
    if (cols <= 0) {
      cols = 1;
    }

    if (rows <= 0) {
      rows = 1;
    }

    int x = random.nextInt(cols);
    int y = random.nextInt(rows);

    vertexData[floatsOffset] = x;
    vertexData[floatsOffset + 1] = y;
    vertexBuffer.putRange(vertexData, floatsOffset, 2);
  }
}
