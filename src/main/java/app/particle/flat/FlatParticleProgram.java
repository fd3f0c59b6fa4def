/*
 * Builds the shader program that draws each particle as a point sprite showing one cell of a
 * texture atlas, spun over time. It also holds the texture and the extra uniform and attribute
 * locations the scene sets every frame. The constructor compiles the shaders, picks the texture,
 * then looks up the locations. release frees the base program and then the texture.
 */
package app.particle.flat;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.jalsanex.video.maker.R;
import app.particle.render.ParticleProgram;
import app.util.AppUtils;

public class FlatParticleProgram extends ParticleProgram {
    public final int thetaLocation;
    public int scaleLocation;
    public final int locationAttrib;
    public int textureId = -1;
    /**
     * Set from the scene's speedScale each frame and uploaded to scale_factor.
     */
    public float scale = 1.0f;
    /**
     * Despite its name, this holds the rotation rate the scene uploads to u_Theta each frame.
     */
    public float elapsedTime = 0.0f;

    public FlatParticleProgram(Context context, Bitmap bitmap) {
        // The particle is drawn at a_Position through u_Matrix. Point size scales with surface
        // width against 720, so size 20 on a 1440-wide surface gives 40 pixels. Fragments farther
        // than 0.4 from the point centre are transparent. The rest rotate the point coordinate by
        // elapsed time times u_Theta, add the a_Location cell offset and divide by
        // numberPerTexture to pick a tile.
        super("uniform mat4 u_Matrix;\nuniform float u_Time;\nuniform float u_Theta;\nuniform float surfaceW; \nuniform float surfaceH; \nattribute vec3 a_Position;\nattribute vec3 a_Color;\nattribute vec3 a_DirectionVector;\nattribute float a_ParticleStartTime;\nattribute float a_PointSize;\nattribute vec2 a_Location;\nuniform float scale_factor;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvoid main()\n{\n    v_Color = a_Color;\n    v_Theta = u_Theta;\n    v_Location = a_Location;\n    v_ElapsedTime = u_Time - a_ParticleStartTime;\n    vec3 currentPosition = a_Position;\n    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n    gl_PointSize = a_PointSize * surfaceW / 720.0;\n}", "precision mediump float;\nuniform sampler2D u_TextureUnit;\nvarying vec3 v_Color;\nvarying float v_ElapsedTime;\nuniform float numberPerTexture;\nvarying float v_Theta;\nvarying vec2 v_Location;\nvec2 rotate(vec2, float);\nvoid main()\n{\n    vec4 color;\n    vec2 coord = gl_PointCoord;\n    if (length(coord - vec2(0.5)) > 0.4)\n        color = vec4(vec3(0.0), 0.0);\n    else\n        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / numberPerTexture);\n    gl_FragColor = color;\n}\nvec2 rotate(vec2 r, float angle)\n{\n    vec2 vRot = vec2(cos(angle), sin(angle));\n    mat2 textureRot;\n    textureRot[0] = vec2(vRot.x, -vRot.y);\n    textureRot[1] = vec2(vRot.y, vRot.x);\n    return (textureRot * r);\n}");
        // A missing or recycled bitmap falls back to the bundled particle drawable.
        textureId = bitmap == null || bitmap.isRecycled() ? AppUtils.loadGlTexture(context, R.drawable.lightblueparticle) : AppUtils.createTextureFromBitmap(bitmap, true);
        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        locationAttrib = GLES20.glGetAttribLocation(program, "a_Location");
        scaleLocation = GLES20.glGetUniformLocation(program, "scale_factor");
    }

    @Override
    public void release() {
        super.release();
        // Resetting the id to -1 makes a second release skip the delete.
        if (textureId != -1) {
            int[] buffer = new int[]{this.textureId};
            GLES20.glDeleteTextures(1, buffer, 0);
            textureId = -1;
        }
    }
}
