/*
 * Compiles the rect particle shaders and owns their texture. The vertex shader places each point
 * by u_Matrix and passes a_DirectionVector through as area. The fragment shader turns area into a
 * rectangle inside the point sprite and fills it with one quadrant of the texture, chosen by
 * a_Location. RectRenderer sets theta and speed each frame and uploads them through the uniform
 * locations looked up here.
 */
package app.particles.rect;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.particle.render.ParticleProgram;
import app.util.AppUtils;

public class RectProgram extends ParticleProgram {

    // Rect Shaders
    private static final String RECT_VERTEX_SHADER =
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
                    "varying vec3 area;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    v_Color = a_Color;\n" +
                    "    area = a_DirectionVector;\n" +
                    "    v_Theta = u_Theta;\n" +
                    "    v_Location = a_Location;\n" +
                    "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n" +
                    "    vec3 currentPosition = a_Position;\n" +
                    "    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n" +
                    "    gl_PointSize = a_PointSize * surfaceW / 720.0;\n" +
                    "}";

    /**
     * The rectangle runs from area.x to area.x + area.y across and from 0 to area.z down the
     * sprite, shrunk by 0.02 on each side. For example, area (0.35, 0.3, 0.3) draws x 0.37 to 0.63
     * and y 0.02 to 0.28. Inside it, the point is remapped to 0..1 and y is flipped; adding
     * v_Location and then halving picks one quadrant of the texture, so location (1, 0) reads from
     * x 0.5 to 1. Fragments outside are fully transparent.
     */
    private static final String RECT_FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "uniform sampler2D u_TextureUnit;\n" +
                    "varying vec3 v_Color;\n" +
                    "varying float v_ElapsedTime;\n" +
                    "varying float v_Theta;\n" +
                    "varying vec2 v_Location;\n" +
                    "varying vec3 area;\n" +
                    "vec2 rotate(vec2, float);\n" +
                    "void main()\n" +
                    "{\n" +
                    "    vec4 rect = vec4(area.x,0.0,(area.x + area.y),area.z);\n" +
                    "    if((gl_PointCoord.x>(rect.r+0.02))&&(gl_PointCoord.x<(rect.b - 0.02))&&(gl_PointCoord.y>(rect.g+0.02))&&(gl_PointCoord.y<(rect.a-0.02))){\n" +
                    "        float x1 = (gl_PointCoord.x - rect.r) / (rect.b - rect.r);\n" +
                    "        float y1 = (gl_PointCoord.y - rect.g) / (rect.a - rect.g);\n" +
                    "        gl_FragColor = texture2D(u_TextureUnit, vec2(x1, 1.0 - y1) / 2.0 + v_Location / 2.0);\n" +
                    "    }else{\n" +
                    "        gl_FragColor = vec4(vec3(0.0), 0.0);\n" +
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
    public final int thetaLocation;
    public final int locationAttribute;
    /**
     * -1 means no texture is held; release uses it so the texture is deleted only once.
     */
    public int textureId = -1;
    public int scaleFactorLocation;
    public float theta = 0.0f;
    public float speed = 1.0f;

    /**
     * Must run on a thread with a current GL context, since it compiles shaders, creates a texture
     * and looks up locations. A null or recycled bitmap falls back to AppUtils.loadGlTexture.
     */
    public RectProgram(final Context context, final Bitmap bitmap) {
        super(RECT_VERTEX_SHADER, RECT_FRAGMENT_SHADER);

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
