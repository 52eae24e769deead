/*
 * Works out where a recorded op lands in clip space and whether it should be drawn. Both overloads
 * set the op's alpha from the node and the op, and reject fully transparent ops. They accept ops
 * unchanged when the node culls faces. Otherwise they build bounds from the op's translation and
 * size, scaled and offset by the node's clip, and intersect those bounds with the clip rect. A GL
 * clip is applied only when the op is partly inside.
 */
package com.cmcm.gl.engine.c.drawing.clip;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.context.GLContext;
import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.recording.ops.ShapeDrawOp;
import com.cmcm.gl.engine.render.RenderProperties;

public class ClipUtils {

    /**
     * @return false if the op is fully transparent or lies outside the node's clip rect
     */
    public static boolean applyClipBounds(ShapeDrawOp op, RenderProperties node) {
        // clipped is reset first because callers read it after a true result to decide whether to
        // undo the clip.
        op.clipped = false;
        op.alpha = node.alpha * op.baseAlpha;
        if (op.alpha == 0.0f) {
            return false;
        }
        // With cullFace set, no bounds are computed and clipped stays false.
        if (node.cullFace) {
            return true;
        }

        // Slots 12 and 13 hold the op's translation, with y stored negated. Example: translation
        // (10,-20), clip scale 2 and position (5,5) give left 25 and top 45.
        float left = (op.matrix[12] * node.clip.scaleX) + node.clip.position[0];
        float top = (-op.matrix[13] * node.clip.scaleY) + node.clip.position[1];
        // Expanded bounds grow by the screen padding on every side, and unclippedBounds keeps the
        // padded rect.
        if (op.expandBounds) {
            op.bounds.set(left, top, (op.width * node.clip.scaleX) + left, (op.height * node.clip.scaleY) + top);
            op.bounds.left -= ScreenMetrics.paddingX;
            op.bounds.right += ScreenMetrics.paddingX;
            op.bounds.top -= ScreenMetrics.paddingY;
            op.bounds.bottom += ScreenMetrics.paddingY;

            op.unclippedBounds.set(op.bounds);
        } else {
            op.bounds.set(left, top, (op.width * node.clip.scaleX) + left, (op.height * node.clip.scaleY) + top);
            op.unclippedBounds.set(op.bounds);
        }
        // Ops that lie fully inside the clip rect, or that set skipClip, need no clip. Otherwise
        // the bounds shrink to the overlap, and an op with no overlap is dropped.
        if (!(op.skipClip || node.clip.rect.contains(op.bounds))) {
            op.clipped = op.bounds.intersect(node.clip.rect);
            if (!op.clipped) {
                return false;
            }
            GLContext.applyClip(op);
        }
        return true;
    }

    /**
     * Same steps as the shape overload, without padding or skipClip.
     */
    public static boolean applyClipBounds(DrawOp op, RenderProperties node) {
        op.clipped = false;
        op.alpha = node.alpha * op.baseAlpha;
        if (op.alpha == 0.0f) {
            return false;
        }
        if (node.cullFace) {
            return true;
        }

        float left = (op.matrix[12] * node.clip.scaleX) + node.clip.position[0];
        float top = (-op.matrix[13] * node.clip.scaleY) + node.clip.position[1];
        op.bounds.set(left, top, (op.width * node.clip.scaleX) + left, (op.height * node.clip.scaleY) + top);
        op.unclippedBounds.set(op.bounds);
        if (!node.clip.rect.contains(op.bounds)) {
            op.clipped = op.bounds.intersect(node.clip.rect);
            if (!op.clipped) {
                return false;
            }
            GLContext.applyClip(op);
        }
        return true;
    }
}
