/*
 * Compiles a point-sprite shader pair and loads the texture it samples. The vertex shader places
 * each point with u_Matrix and scales its size by surface width over 720, so a_PointSize 36 on a
 * 1080-wide surface draws 54 pixels. The fragment shader paints everything beyond 0.4 from the
 * point's centre opaque black. Inside that circle it samples the texture at coordinates rotated by
 * elapsed time times u_Theta and divided by 4. The scene writes elapsed and passThroughRatio each
 * frame and pushes them through thetaLocation and scaleLocation.
 */
package app.particle.emit;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.jalsanex.video.maker.R;
import app.particle.render.ParticleProgram;
import app.util.AppUtils;

/**
 * 发散的星空的场景（GL 程序）
 */
public class TexturedParticleProgram extends ParticleProgram {
    /**
     * 顶点着色器
     */
    private static final String VERTEX_SHADER =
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
     * rotate is declared ahead of main because GLSL needs a function declared before use, and its
     * body follows main. Its matrix columns are (cos, -sin) and (sin, cos), so it maps r to (cos·x
     * + sin·y, -sin·x + cos·y). For an angle of π/2, (1, 0) goes to (0, -1).
     */
    private static final String FRAGMENT_SHADER =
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
                    "        color = vec4(vec3(0.0), 1.0);\n" +
                    "    else\n" +
                    "        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / 4.0);\n" +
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

    /**
     * 纹理
     */
    public int texture = -1;
    /**
     * 动态参数
     */
    public float elapsed = 1.5f;
    /**
     * Both defaults last only until the scene's first draw, which overwrites them every frame.
     */
    public float passThroughRatio = 1.0f;
    /**
     * 绘制参数
     */
    public final int thetaLocation;

    public int scaleLocation;

    /**
     * 创建粒子绘制程序并加载纹理
     *
     * @param context 上下文
     * @param bitmap  纹理图片，为空或已回收时使用默认纹理
     */
    public TexturedParticleProgram(Context context, Bitmap bitmap) {
        // The base constructor gets both shader sources, and program is only read here after it
        // returns.
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        texture = bitmap != null && !bitmap.isRecycled()
                ? AppUtils.createTextureFromBitmap(bitmap, true)
                : AppUtils.loadGlTexture(context, R.drawable.particle_texture);

        // Uniform locations are looked up once here and reused by the scene's glUniform1f calls
        // every frame.
        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        GLES20.glGetAttribLocation(program, "a_Location");

        scaleLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    }

    @Override
    public void release() {
        super.release();
        // -1 marks that no texture is held, so a second release deletes nothing.
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
    }
}
