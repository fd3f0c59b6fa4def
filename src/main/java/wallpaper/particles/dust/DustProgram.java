/*
 * Compiles the dust shaders and loads the texture they sample. The vertex shader places each point
 * with the matrix and scales its size to the surface width. The fragment shader masks each point
 * to a disc and samples one rotated cell of a texture atlas, picked by a_Location.
 */
package wallpaper.particles.dust;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.particle.render.ParticleProgram;
import app.util.AppUtils;

public class DustProgram extends ParticleProgram {

  /**
   * Position passes through u_Matrix unchanged, so any motion comes from the values in the
   * particle buffer; v_ElapsedTime is u_Time minus the particle start time. A point size of 20 on
   * a 1080 px wide surface becomes 30.
   */
  private static final String VERTEX_SHADER =
      "uniform mat4 u_Matrix;\n"
          + "uniform float u_Time;\n"
          + "uniform float u_Theta;\n"

          + "uniform float surfaceW; \n"
          + "uniform float surfaceH; \n"

          + "attribute vec3 a_Position;\n"
          + "attribute vec3 a_Color;\n"

          + "attribute vec3 a_DirectionVector;\n"
          + "attribute float a_ParticleStartTime;\n"
          + "attribute float a_PointSize;\n"

          + "attribute vec2 a_Location;\n"
          + "uniform float scale_factor;\n"

          + "varying vec3 v_Color;\n"
          + "varying float v_ElapsedTime;\n"
          + "varying float v_Theta;\n"

          + "varying vec2 v_Location;\n"

          + "void main()\n"
          + "{\n"
          + "    v_Color = a_Color;\n"
          + "    v_Theta = u_Theta;\n"
          + "    v_Location = a_Location;\n"

          + "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n"
          + "    vec3 currentPosition = a_Position;\n"
          + "    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n"

          // scale the point size relative to a 720 px wide surface
          + "    gl_PointSize = a_PointSize * surfaceW / 720.0;\n"

          + "}";


  /**
   * Pixels farther than 0.4 from the point centre become fully transparent, leaving a round
   * sprite. Inside, the offset from centre is rotated by v_ElapsedTime * v_Theta, shifted back by
   * 0.5 and by the cell index, then divided by numberPerTexture; with 4 and cell (2, 1) the centre
   * samples (0.625, 0.375). The column-major matrix turns the offset clockwise.
   */
  private static final String FRAGMENT_SHADER =
      "precision mediump float;\n"
          + "uniform sampler2D u_TextureUnit;\n"

          + "uniform float numberPerTexture;\n"
          + "varying vec3 v_Color;\n"
          + "varying float v_ElapsedTime;\n"
          + "varying float v_Theta;\n"
          + "varying vec2 v_Location;\n"

          + "vec2 rotate(vec2, float);\n" // declaration of method
          + "void main()\n"
          + "{\n"
          + "    vec4 color;\n"

          + "    vec2 coord = gl_PointCoord;\n"

          + "    if (length(coord - vec2(0.5)) > 0.4)\n"
          + "        color = vec4(vec3(0.0), 0.0);\n"
          + "    else\n"
          + "        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / numberPerTexture);\n"
          + "    gl_FragColor = color;\n"

          + "}\n"

          + "vec2 rotate(vec2 r, float angle)\n"
          + "{\n"
          + "    vec2 vRot = vec2(cos(angle), sin(angle));\n"
          + "    mat2 textureRot;\n"  // create a 2*2 matrix representing rotation
          + "    textureRot[0] = vec2(vRot.x, -vRot.y);\n"
          + "    textureRot[1] = vec2(vRot.y, vRot.x);\n"
          + "    return (textureRot * r);\n"
          + "}";

  public final int thetaLocation;
  public final int locationAttrib;
  public int scaleLocation;
  public int textureId = -1;
  /**
   * Sent to u_Theta by the renderer each frame, which overwrites this starting value.
   */
  public float elapsedTime = 1.5f;
  public float speed = 1f;

  public DustProgram(Context context, Bitmap bitmap) {
    super(VERTEX_SHADER, FRAGMENT_SHADER);
    // A recycled bitmap can no longer be uploaded, so it takes the same resource fallback as a
    // missing one.
    if (bitmap != null && !bitmap.isRecycled())
    {
      textureId = AppUtils.createTextureFromBitmap(bitmap, true);
    } else {
      // fallback drawable resource
      textureId = AppUtils
          .loadGlTexture(context, 2131231359);
    }

    thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
    // -1 if the linked shaders have no active a_Location.
    locationAttrib = GLES20.glGetAttribLocation(program, "a_Location");
    scaleLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    GLES20.glGetUniformLocation(program, "gl_PointSize");
  }

  @Override public void release() {
    super.release();
    // -1 marks no texture, so a second release deletes nothing.
    if (textureId != -1) {
      GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
      textureId = -1;
    }
  }
}
