/*
 * Compiles the sparkle particle shaders and owns the texture they sample. Each point sprite is cut
 * to a circle and shows one texture quadrant, chosen by a_Location and spun by u_Theta times the
 * particle's age. SparkleRenderer sets scaleValue and thetaValue each frame and uploads them
 * through the locations looked up here.
 */
package app.particles.sparkle;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.particle.render.ParticleProgram;
import app.util.AppUtils;

public class SparkleProgram extends ParticleProgram {

    // Sparkle Shaders
    private static final String SPARKLE_VERTEX_SHADER =
            "uniform mat4 u_Matrix;\n" +
                    "uniform float u_Time;\n" +
                    "uniform float u_Theta;\n" +
                    "uniform float surfaceW; \n" +
                    "uniform float surfaceH; \n" +
                    "attribute vec3 a_Position;\n" +
                    "attribute vec3 a_Color;\n" +
                    "attribute vec3 a_DirectionVector;\n" +
                    "attribute float a_ParticleStartTime;\n" +
                    "attribute float a_PointSize;\n" +
                    "attribute vec2 a_Location;\n" +
                    "uniform float scale_factor;\n" +
                    "varying vec3 v_Color;\n" +
                    "varying float v_ElapsedTime;\n" +
                    "varying float v_Theta;\n" +
                    "varying vec2 v_Location;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    v_Color = a_Color;\n" +
                    "    v_Theta = u_Theta;\n" +
                    "    v_Location = a_Location;\n" +
                    "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n" +
                    "    vec3 currentPosition = a_Position;\n" +
                    "    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n" +
                    "    gl_PointSize = a_PointSize * surfaceW / 720.0;\n" +
                    "}";

    /**
     * Fragments more than 0.4 from the sprite centre are transparent, which gives a round sparkle.
     * Inside, the offset from the centre is turned by elapsed time times theta, for example 1
     * radian after 2 seconds at theta 0.5. It is then shifted back, v_Location is added and the
     * sum is halved, so location (0, 1) samples the quadrant from y 0.5 to 1.
     */
    private static final String SPARKLE_FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "uniform sampler2D u_TextureUnit;\n" +
                    "varying vec3 v_Color;\n" +
                    "varying float v_ElapsedTime;\n" +
                    "varying float v_Theta;\n" +
                    "varying vec2 v_Location;\n" +
                    "vec2 rotate(vec2, float);\n" +
                    "void main()\n" +
                    "{\n" +
                    "    vec4 color;\n" +
                    "    vec2 coord = gl_PointCoord;\n" +
                    "    if (length(coord - vec2(0.5)) > 0.4)\n" +
                    "        color = vec4(vec3(0.0), 0.0);\n" +
                    "    else\n" +
                    "        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / 2.0);\n" +
                    "    gl_FragColor = color;\n" +
                    "}\n" +
                    "vec2 rotate(vec2 r, float angle)\n" +
                    "{\n" +
                    "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                    "    mat2 textureRot;\n" +
                    "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                    "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                    "    return (textureRot * r);\n" +
                    "}";
    public final int thetaLocation;
    public final int locationAttribute;
    /**
     * -1 marks no texture. release deletes the texture only while it holds a real id and then
     * resets it, so a second release leaves the texture alone.
     */
    public int textureId = -1;
    public int scaleFactorLocation;
    public float scaleValue = 1.0f;
    public float thetaValue = 0.0f;

    /**
     * Needs a current GL context. A null or recycled bitmap falls back to AppUtils.loadGlTexture.
     */
    public SparkleProgram(final Context context, final Bitmap bitmap) {
        super(SPARKLE_VERTEX_SHADER, SPARKLE_FRAGMENT_SHADER);

        if (bitmap == null || bitmap.isRecycled()) {
            textureId = AppUtils.loadGlTexture(context, 0);
        } else {
            textureId = AppUtils.createTextureFromBitmap(bitmap, true);
        }

        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        locationAttribute = GLES20.glGetAttribLocation(program, "a_Location");
        scaleFactorLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    }

    @Override
    public void release() {
        super.release();
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}
