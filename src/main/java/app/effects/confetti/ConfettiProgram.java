/*
 * Builds the shader pair for round, flat-colored confetti points and looks up the handles the
 * renderer writes each frame. The vertex shader passes a_Position straight to gl_Position with no
 * matrix, so positions are clip-space coordinates. It also scales the point size by surface width.
 * The fragment shader draws a disc in the particle's color. The texture is made from the bitmap
 * when it is usable, otherwise it is loaded by resource id, and release deletes it once.
 */
package app.effects.confetti;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.particle.render.ParticleProgram;
import app.util.AppUtils;

public class ConfettiProgram extends ParticleProgram {

    /**
     * Point size is relative to a 720-wide surface: a size of 10 on a 1440-wide surface gives 20
     * pixels.
     */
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
            "    gl_Position = vec4(currentPosition, 1.0);\n" +
            "    gl_PointSize = a_PointSize * surfaceW / 720.0;\n" +
            "}";

    /**
     * r is the squared distance from the point's center in point coordinates. Above 0.25, a
     * distance of 0.5, the fragment is fully transparent, so each point renders as a circle with
     * alpha 0.8.
     */
    static final String fragmentShader = "precision mediump float;\n" +
            "uniform sampler2D u_TextureUnit;\n" +
            "varying vec3 v_Color;\n" +
            "varying float v_ElapsedTime;\n" +
            "varying float v_Theta;\n" +
            "varying vec2 v_Location;\n" +

            "vec2 rotate(vec2, float);\n" +

            "void main()\n" +
            "{\n" +
            "    float r = (gl_PointCoord.x - 0.5) * (gl_PointCoord.x - 0.5) +(gl_PointCoord.y - 0.5) * (gl_PointCoord.y - 0.5);\n" +
            "    if(r>0.25){\n" +
            "        gl_FragColor = vec4(0.0);\n" +
            "    }else{\n" +
            "        gl_FragColor = vec4(v_Color.rgb,0.8);\n" +
            "    }\n" +
            "}\n" +

            "vec2 rotate(vec2 r, float angle)\n" +
            "{\n" +
            "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
            "    mat2 textureRot;\n" +
            "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
            "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
            "    return (textureRot * r);\n" +
            "}";

    /**
     * -1 means no texture is held; release checks it so the texture is deleted at most once.
     */
    public int textureId = -1;
    public float scale = 1;
    /**
     * Rotation value uploaded as u_Theta; the renderer recomputes it every frame.
     */
    public float elapsed = 0f;
    public final int thetaLocation;
    public final int locationAttrib;
    public int scaleFactorLocation;

    public ConfettiProgram(Context context, Bitmap bitmap) {
        super(vertexShader, fragmentShader);
        // A recycled bitmap cannot be uploaded, so it takes the same fallback as a null one.
        if (bitmap != null && !bitmap.isRecycled()) {
            textureId = AppUtils.createTextureFromBitmap(bitmap, true);
        } else {
            textureId = AppUtils.loadGlTexture(context, 2131231380);
        }
        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        locationAttrib = GLES20.glGetAttribLocation(program, "a_Location");
        scaleFactorLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    }


    @Override
    public void release() {
        super.release();
        if (textureId != -1) {
            int[] textures = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
    }

}
