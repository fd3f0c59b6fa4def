/*
 * Builds the GL program that draws each particle as a round point sprite, filled from one cell of
 * a texture sheet and spun over time, and owns that sheet's texture. The constructor compiles both
 * shader sources through the superclass, creates the texture, then looks up the handles the
 * renderer writes each frame. release() frees the program and then the texture. Pixels farther
 * than 0.4 from the point center are left fully transparent, so each sprite is a disc.
 */
package app.particle.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.util.AppUtils;

public class ParticleProgram extends app.particle.render.ParticleProgram {
    /**
     * Handle of u_Theta; the renderer uploads elapsedTime here, and the fragment stage multiplies
     * it by the particle's age to get the spin angle.
     */
    public final int thetaLocation;
    /**
     * Handle of a_Location, the two cell indices per particle, enabled and disabled by the batch
     * around each draw.
     */
    public final int locationAttrib;

    /**
     * -1 marks that no texture is held, so release() skips deletion.
     */
    public int textureId = -1;
    public int scaleLocation;
    /**
     * Overwritten with the renderer's speedScale every frame and uploaded to scale_factor.
     */
    public float scaleFactor = 1;
    public float elapsedTime = 0;

    /**
     * Needs a current GL context, since it compiles shaders and creates a texture. The cell is
     * chosen by adding v_Location to the rotated point coordinate and dividing by
     * numberPerTexture: with 4 cells per side, location (1, 2) and the point center (0.5, 0.5)
     * sample (0.375, 0.625). gl_PointSize scales with surfaceW / 720, so size 20 on a 1440-wide
     * surface covers 40 pixels.
     */
    public ParticleProgram(Context context, Bitmap bitmap) {
        // Each point sprite samples one cell of the texture sheet and rotates it over time
        super("uniform mat4 u_Matrix;\n" +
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
                        "uniform float scale_factor;" +
                        "\n" +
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
                        "}",

                new StringBuilder()
                        .append("precision mediump float;\n")
                        .append("uniform sampler2D u_TextureUnit;\n")
                        .append("varying vec3 v_Color;\n")
                        .append("varying float v_ElapsedTime;\n")
                        .append("uniform float numberPerTexture;\n")
                        .append("varying float v_Theta;\n")
                        .append("varying vec2 v_Location;\n")
                        .append("vec2 rotate(vec2, float);\n")
                        .append("void main()\n")
                        .append("{\n")
                        .append("    vec4 color;\n")
                        .append("    vec2 coord = gl_PointCoord;\n")
                        .append("    if (length(coord - vec2(0.5)) > 0.4)\n")
                        .append("        color = vec4(vec3(0.0), 0.0);\n")
                        .append("    else\n")
                        .append("        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / numberPerTexture);\n")
                        .append("    gl_FragColor = color;\n")
                        .append("}\n")
                        .append("vec2 rotate(vec2 r, float angle)\n")
                        .append("{\n")
                        .append("    vec2 vRot = vec2(cos(angle), sin(angle));\n")
                        .append("    mat2 textureRot;\n")
                        .append("    textureRot[0] = vec2(vRot.x, -vRot.y);\n")
                        .append("    textureRot[1] = vec2(vRot.y, vRot.x);\n")
                        .append("    return (textureRot * r);\n")
                        .append("}")
                        .toString()
        );
        // A recycled bitmap can't be uploaded, so it falls back to the bundled drawable the same
        // way a null one does.
        if (bitmap != null && !bitmap.isRecycled()) {
            this.textureId = AppUtils.createTextureFromBitmap(bitmap, true);
        } else
            textureId = AppUtils.loadGlTexture(context, com.jalsanex.video.maker.R.drawable.alpha_1);

        // These lookups need the program already linked by the superclass; the handles stay fixed
        // while it lives.
        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        locationAttrib = GLES20.glGetAttribLocation(program, "a_Location");
        scaleLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    }

    @Override
    public void release() {
        super.release();
        // Runs after the superclass has released its part; resetting to -1 makes a second call
        // delete nothing.
        if (textureId != -1)
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }
}
