package com.cmcm.gl.engine.context;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.cmcm.gl.engine.c3dengine.Engine3D;
import com.cmcm.gl.engine.framebuffer.SizedTexture;
import com.cmcm.gl.engine.matrix.ViewMatrix;
import com.cmcm.gl.engine.recording.ops.DrawOp;

import java.util.ArrayList;

/**
 * A drawing context of the GL thread: the target it draws into. One context is current at a
 * time; a display list drawn into a layer pushes a nested one.
 */
public class GLContext {
    private static GLContext current;
    private static final ArrayList<GLContext> outer = new ArrayList<>();

    private SizedTexture target;

    public static void makeCurrent() {
        current = new GLContext();
    }

    public static GLContext getCurrent() {
        return current;
    }

    /**
     * Leaves no context current.
     */
    public static void release() {
        current = null;
    }

    public static void pushContext() {
        outer.add(current);
        current = new GLContext();
    }

    /**
     * Returns the nested context and makes the outer one current again.
     */
    public static GLContext popContext() {
        GLContext nested = current;
        current = outer.remove(outer.size() - 1);
        if (current != null) {
            current.bind();
        }
        return nested;
    }

    /**
     * The current context draws into the texture from now on.
     */
    public static void setRenderTarget(SizedTexture target) {
        if (current != null) {
            current.target = target;
            current.bind();
        }
    }

    /**
     * Scissors drawing to the op's bounds, which run top-down from the viewport's top.
     */
    public static void applyClip(DrawOp op) {
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        RectF bounds = op.bounds;
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor((int) bounds.left, viewport[1] + viewport[3] - (int) bounds.bottom, (int) bounds.width(), (int) bounds.height());
    }

    /**
     * Runs the task as the GL thread's next job.
     */
    public void addTask(final GLTask task) {
        Engine3D.getInstance().post(task::execute);
    }

    /**
     * Draws into the target's framebuffer, the screen mapped one to one onto it from its top-left.
     */
    public void bind() {
        if (target != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebufferId());
            GLES20.glViewport(0, target.getHeight() - ViewMatrix.screenHeight, ViewMatrix.screenWidth, ViewMatrix.screenHeight);
        }
    }

    public SizedTexture getTarget() {
        return target;
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void detach() {
        target = null;
    }
}
