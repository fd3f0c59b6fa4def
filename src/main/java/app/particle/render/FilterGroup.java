/*
 * Runs a list of filters as a chain. Every enabled filter before the last enabled one renders into
 * its own framebuffer, and that framebuffer's texture becomes the next filter's input. The last
 * enabled filter then draws into whatever framebuffer is bound afterwards, which is the default
 * one. currentTexture carries the running texture id between steps. The list is locked while the
 * chain runs, so other code that changes it should synchronize on the same list.
 */
package app.particle.render;

import android.opengl.GLES20;

import app.ui.Prefs;
import glkit.image.android.render.filter.base.BaseFilter;
import glkit.image.android.render.filter.base.BaseFilterGroup;

import java.nio.FloatBuffer;
import java.util.List;

public class FilterGroup extends BaseFilterGroup {
    public int currentTexture;

    public FilterGroup(List<BaseFilter> filters) {
        super(filters);
    }

    @Override
    public void renderTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The plain filter entry point renders as on-screen, passing -1 for delta and frameTime
        // and false for offScreen.
        renderGroup(textureId, cubeBuffer, textureBuffer, -1, -1, false);
    }

    public void renderGroup(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, float delta, float frameTime, boolean offScreen) {
        runPendingOnDraw();
        // Pending runnables run first, so a queued change to the group applies to this frame;
        // without framebuffers or their textures, nothing is drawn.
        if (!initialized || frameBuffers == null || frameTextures == null) {
            return;
        }
        if (filters != null) {

            //currentTexture值存放的是纹理值
            currentTexture = textureId;
            rendering = true;
            synchronized (filters) {
                if (filters == null || filters.size() == 0) {
                    return;
                }
                // last becomes the index of the highest enabled filter; it stays -1 when none is
                // enabled, which skips the final draw.
                int last = -1;
                if (filters != null) {
                    for (int i = filters.size() - 1; i >= 0; i--) {
                        BaseFilter filter = filters.get(i);
                        if (filter != null && filter.enabled) {
                            last = i;
                            break;
                        }

                    }
                }
                // Set once the filter at index 0 has been drawn with the input buffers
                boolean firstDrawn = false;
                // The bound stops before the final list element, which can only be drawn as last.
                // Example with A, B and C all enabled: A draws the input into framebuffer 0, B
                // draws texture 0 into framebuffer 1, and C draws texture 1 as last.
                for (int i = 0; i < filters.size() - 1; i++) {
                    BaseFilter filter = filters.get(i);
                    filters.get(i);
                    // Records offScreen under is_video_rendering before each step.
                    Prefs.putBoolean("is_video_rendering", offScreen);

                    if (i != last && filter != null && filter.enabled) {
                        // A list longer than the framebuffer array stops the whole chain here,
                        // including the final draw.
                        if (i >= frameBuffers.length) {
                            return;
                        }

                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                        filter.renderContext = renderContext;
                        filter.flipX = flipX;
                        filter.flipY = flipY;
                        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        // Only the first filter receives the caller's vertex and texture
                        // coordinates; later ones sample full-frame framebuffer textures, so the
                        // default buffers apply.
                        if (i == 0) {
                            //将currentTexture的纹理索引，cubeBuffer坐标，textureBuffer内容，绘制到filter上
                            filter.renderTexture(currentTexture, cubeBuffer, textureBuffer);
                            firstDrawn = true;
                        } else {
                            //默认显示内容
                            filter.renderTexture(currentTexture, defaultCubeBuffer, defaultTextureBuffer);
                        }
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        //将filter绑定的纹理
                        currentTexture = frameTextures[i];
                    }
                }

                if (last >= 0 && last < filters.size()) {

                    BaseFilter filter = filters.get(last);
                    Prefs.putBoolean("is_video_rendering", offScreen);
                    if (filter != null) {


                        filter.renderContext = renderContext;
                        filter.flipX = flipX;
                        filter.flipY = flipY;

                        // Clears both colour and depth of the final target with the previous clear
                        // colour, before the group's own clear colour is applied.
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        if (clearColor != null && clearColor.length >= 4) {
                            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                            // currentTexture still equals the input only when no earlier filter
                            // ran; in that case the caller's coordinates are kept.
                            if (currentTexture == textureId) {
                                filter.renderTexture(currentTexture, cubeBuffer, textureBuffer);
                            } else {
                                filter.renderTexture(currentTexture, defaultCubeBuffer, defaultTextureBuffer);
                            }
                        }
                        // Setting the clear colour does not clear anything by itself, so the draw
                        // below lands on top of any draw above; black remains the clear colour for
                        // later clears.
                        GLES20.glClearColor(0f, 0f, 0f, 1.0f);
                        if (currentTexture == textureId) {
                            filter.renderTexture(currentTexture, cubeBuffer, textureBuffer);
                        } else {
                            filter.renderTexture(currentTexture, defaultCubeBuffer, defaultTextureBuffer);
                        }
                    }
                }

            }
        }
    }
}
