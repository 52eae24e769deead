package com.cmcm.gl.engine.buffer.texture;

import android.opengl.GLES20;

import com.cmcm.gl.engine.context.GLContext;
import com.cmcm.gl.engine.framebuffer.SizedTexture;
import com.cmcm.gl.engine.render.DisplayList;
import com.cmcm.gl.engine.render.QuadRenderer;
import com.cmcm.gl.engine.render.RenderProperties;
import com.cmcm.gl.engine.shader.program.QuadShader;

/**
 * A texture rendered from another in two passes: down to a small texture, then back up to the
 * source's size.
 */
public class TextureBuffer {
    /**
     * Maps QuadRenderer's unit quad, (0, 0) to (1, -1), onto the whole target.
     */
    private static final float[] FILL = {2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0, -1, 1, 0, 1};
    private static QuadRenderer quad;
    private static RenderProperties params;

    private SizedTexture small;
    private SizedTexture result;

    /**
     * Draws the source through first into a dstW x dstH texture, and that through second into
     * the result, then gives the framebuffer back to the current context's target. GL thread only.
     */
    public void render(QuadShader first, QuadShader second, int sourceTextureId, int srcW, int srcH, int dstW, int dstH) {
        if (quad == null) {
            quad = new QuadRenderer();
            params = DisplayList.createLayerParams(1, 1);
        }
        if (small == null) {
            small = new SizedTexture();
            small.create(dstW, dstH);
            result = new SizedTexture();
            result.create(srcW, srcH);
        }
        drawInto(small, first, sourceTextureId);
        drawInto(result, second, small.getTextureId());
        GLContext context = GLContext.getCurrent();
        if (context != null && context.getTarget() != null) {
            context.bind();
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    private static void drawInto(SizedTexture target, QuadShader shader, int textureId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebufferId());
        GLES20.glViewport(0, 0, target.getWidth(), target.getHeight());
        quad.drawWithShader(params, textureId, shader, FILL);
    }

    /**
     * The result, 0 before render.
     */
    public int getTextureId() {
        return result == null ? 0 : result.getTextureId();
    }

    public void release() {
        if (small != null) {
            small.release();
            result.release();
            small = null;
            result = null;
        }
    }
}
