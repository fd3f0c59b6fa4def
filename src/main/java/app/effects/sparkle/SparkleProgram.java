/*
 * Builds the shader pair for textured, spinning sparkle points cut from a grid-shaped texture
 * atlas, and looks up the handles the renderer writes each frame. The vertex stage transforms
 * positions by u_Matrix and scales point size by surface width. Each fragment inside a circle
 * samples the atlas cell chosen by a_Location, rotated about the point's center by elapsed time
 * times u_Theta. The texture comes from the bitmap when it is usable, otherwise from a resource
 * loader, and release deletes it once.
 */
package app.effects.sparkle;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.particle.render.ParticleProgram;
import app.util.AppUtils;

public class SparkleProgram extends ParticleProgram {

    static final String vertexShader = "" +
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
     * Outside radius 0.4 of the point, the fragment is transparent. Inside, the coordinate is
     * rotated, shifted back by 0.5, offset by the cell index and divided by numberPerTexture. With
     * 4 and cell (1, 2), unrotated samples fall in [0.25, 0.5] by [0.5, 0.75].
     */
    static final String fragmentShader = "precision mediump float;\n" +
            "uniform sampler2D u_TextureUnit;\n" +
            "varying vec3 v_Color;\n" +
            "varying float v_ElapsedTime;\n" +
            "uniform float numberPerTexture;\n" +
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
            "        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / numberPerTexture);\n" +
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


    public int textureId = -1;
    /**
     * Starts at 1.5, but the renderer overwrites it before every draw.
     */
    public float elapsed = 1.5f;
    public float scale = 1;
    public final int thetaLocation;
    public final int locationAttrib;
    public int scaleFactorLocation;

    public SparkleProgram(Context context, Bitmap bitmap) {
        super(vertexShader, fragmentShader);
        // A recycled bitmap cannot be uploaded, so it is treated like a null one.
        if (bitmap != null && !bitmap.isRecycled()) {
            textureId = AppUtils.createTextureFromBitmap(bitmap, true);
        } else {
            textureId = AppUtils.loadGlTexture(context, 0);
        }
        // Handles are looked up once after linking; a_Location is the extra attribute that
        // SparkleBuffer binds.
        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        locationAttrib = GLES20.glGetAttribLocation(program, "a_Location");
        scaleFactorLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    }


    @Override
    public void release() {
        super.release();
        // Resetting to -1 keeps a second release from deleting the texture again.
        if (textureId != -1) {
            int[] textures = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
    }

}
