/*
 * Links a particle shader pair and caches the locations of its uniforms and attributes, looked up
 * by fixed names. drawFrame and drawFrameWithCount then load the matrix, time and texture for a
 * draw. Uniform uploads apply to the program in use, so callers make program current before
 * drawing. Construction needs a current GL context.
 */
package app.particle.render;

import android.opengl.GLES20;

import ads.RxGlUtils;

public class ParticleProgram {
    // Uniform locations
    public final int matrixLocation;
    public final int timeLocation;
    public final int textureLocation;
    public final int surfaceWidthLocation;
    public final int surfaceHeightLocation;
    public final int countLocation;
    // Attribute locations
    public final int positionLocation;
    public final int colorLocation;
    public final int directionLocation;
    public final int startTimeLocation;
    public final int pointSizeLocation;
    // Shader program
    public int program = -1;
    public float lastValue = 0f;

    public ParticleProgram(String vs, String fs) {
        // The location lookups below return -1 for names the shader lacks, and GL ignores uniform
        // uploads to location -1.
        program = RxGlUtils.linkProgram(vs, fs, "log");

        matrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
        timeLocation = GLES20.glGetUniformLocation(program, "u_Time");
        textureLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        colorLocation = GLES20.glGetAttribLocation(program, "a_Color");
        directionLocation = GLES20.glGetAttribLocation(program, "a_DirectionVector");
        startTimeLocation = GLES20.glGetAttribLocation(program, "a_ParticleStartTime");
        pointSizeLocation = GLES20.glGetAttribLocation(program, "a_PointSize");
        countLocation = GLES20.glGetUniformLocation(program, "numberPerTexture");
        surfaceWidthLocation = GLES20.glGetUniformLocation(program, "surfaceW");
        surfaceHeightLocation = GLES20.glGetUniformLocation(program, "surfaceH");
        GLES20.glGetUniformLocation(program, "gl_PointSize");
        GLES20.glGetUniformLocation(program, "a_PointSize");
    }

    public void drawFrame(float[] matrix, float currentTime, int mTextureId) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        GLES20.glUniform1f(timeLocation, currentTime);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The particle texture always goes on unit 0, matching the sampler value set on the next
        // line.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glUniform1i(textureLocation, 0);
    }

    public void drawFrameWithCount(float[] matrix, float currentTime, int mTextureId, float count) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        GLES20.glUniform1f(timeLocation, currentTime);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glUniform1i(textureLocation, 0);

        // Non-positive counts become 1, so 0 or -3 upload 1.0 to numberPerTexture.
        if (count <= 0) {
            count = 1;
        }
        GLES20.glUniform1f(countLocation, count);
    }

    public void release() {
        // program is -1 after release, so a second call does nothing.
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }
}
