/*
 * Checks clip layout, per-op clipping against a node's clip, and where an image op lands inside an
 * alpha layer. onGl runs GL-bound work on the engine thread and waits for it, while clip puts an
 * op on a rectangle and calls the applyClipBounds overload for its runtime type. Assertions depend
 * on node properties left by earlier steps.
 */
package com.cmcm.gl.engine.c.drawing.clip;

import android.graphics.RectF;

import com.cmcm.gl.engine.c3dengine.Engine3D;
import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.framebuffer.SizedTexture;
import com.cmcm.gl.engine.matrix.ViewMatrix;
import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.recording.ops.ImageOp;
import com.cmcm.gl.engine.recording.ops.ShapeDrawOp;
import com.cmcm.gl.engine.render.AlphaLayer;
import com.cmcm.gl.engine.render.ClipBounds;
import com.cmcm.gl.engine.render.DisplayList;
import com.cmcm.gl.engine.render.RenderProperties;
import com.cmcm.gl.engine.shader.program.QuadShader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ClipTest {

    /**
     * FutureTask.get blocks until the posted job has run; an assertion error thrown inside it
     * comes back wrapped in an ExecutionException, which fails the test.
     */
    private static void onGl(Runnable job) throws Exception {
        FutureTask<Void> task = new FutureTask<>(job, null);
        Engine3D.getInstance().post(task);
        task.get();
    }

    private static boolean clip(DrawOp op, RenderProperties node, float left, float top, float right, float bottom) {
        MatrixUtils.setRectMatrix(op.matrix, left, top, right, bottom);
        op.width = op.matrix[0];
        op.height = op.matrix[5];
        // Overloads are chosen at compile time from the DrawOp parameter type, so the instanceof
        // check and cast are what reach the ShapeDrawOp version.
        return op instanceof ShapeDrawOp ? ClipUtils.applyClipBounds((ShapeDrawOp) op, node) : ClipUtils.applyClipBounds(op, node);
    }

    @Test
    public void clipBounds() {
        RenderProperties parent = DisplayList.createLayerParams(100, 100);
        parent.clip.position = new float[]{10, 20};
        parent.clip.scaleX = parent.clip.scaleY = 2;
        RenderProperties node = DisplayList.createLayerParams(1, 1);
        ClipBounds clip = node.clip;
        float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 5, -5, 0, 1};
        clip.setOffset(matrix);
        clip.layoutClip(node, parent, 100, 100);
        // The expected left 20 and top 30 match the offset (5, -5) scaled by 2, with y negated,
        // added to the parent position (10, 20); right and bottom stop at the 100 by 100 size.
        assertEquals(new RectF(20, 30, 100, 100), clip.rect);
        // An x offset of 500 leaves nothing inside the parent, so intersects goes false.
        matrix[12] = 500;
        clip.setOffset(matrix);
        clip.layoutClip(node, parent, 100, 100);
        assertFalse(clip.intersects);

        clip.layoutClip(node, null, 30, 40);
        assertEquals(new RectF(0, 0, 30, 40), clip.rect);
        assertTrue(clip.intersects);
        node.modelMatrix[0] = ViewMatrix.values[0] * 2;
        node.modelMatrix[5] = ViewMatrix.values[5] * 3;
        // Expected scale 2 and 3 follow from the model scale entries set to twice and three times
        // the view's; position (6, 12) matches the offset (3, -4) times those scales with y
        // negated.
        clip.updateFromNode(3, -4, node);
        assertArrayEquals(new float[]{2, 3, 6, 12}, new float[]{clip.scaleX, clip.scaleY, clip.position[0], clip.position[1]}, 0);
    }

    @Test
    public void applyClipBounds() throws Exception {
        RenderProperties node = DisplayList.createLayerParams(100, 100);
        node.clip.position[0] = 5;
        node.clip.scaleY = 2;
        node.alpha = 0.5f;
        onGl(() -> {
            for (DrawOp op : new DrawOp[]{ImageOp.obtain(), ShapeDrawOp.obtain()}) {
                op.baseAlpha = 0.5f;
                // With x offset 5 and y scale 2, the rectangle 10..20 becomes (15, 20, 25, 40);
                // alpha is 0.5 times 0.5.
                assertTrue(clip(op, node, 10, 10, 20, 20));
                assertEquals(new RectF(15, 20, 25, 40), op.bounds);
                assertEquals(0.25f, op.alpha, 0);
                assertFalse(op.clipped);
                // Mapped to (95, 80, 125, 120) it crosses the 100 edge, so bounds are cut and
                // clipped is set, yet the call still returns true.
                assertTrue(clip(op, node, 90, 40, 120, 60));
                assertTrue(op.clipped);
                assertEquals(new RectF(95, 80, 100, 100), op.bounds);
                node.cullFace = true;
                // With cullFace on, an op wholly outside is still accepted, with clipped cleared
                // and bounds left from the previous call.
                assertTrue(clip(op, node, 150, 150, 160, 160));
                assertFalse(op.clipped);
                assertEquals(new RectF(95, 80, 100, 100), op.bounds);
                node.cullFace = false;
                assertFalse(clip(op, node, 150, 150, 160, 160));
                op.baseAlpha = 0;
                assertFalse(clip(op, node, 10, 10, 20, 20));
            }
            // expandBounds with skipClip leaves the bounds uncut past the 100 edge and grows them
            // by the screen padding on every side.
            ShapeDrawOp shape = ShapeDrawOp.obtain();
            shape.expandBounds = true;
            shape.skipClip = true;
            assertTrue(clip(shape, node, 90, 40, 120, 60));
            int padding = ScreenMetrics.paddingX;
            assertEquals(new RectF(95 - padding, 80 - padding, 125 + padding, 120 + padding), shape.bounds);
        });
    }

    @Test
    public void opPlacement() throws Exception {
        SizedTexture texture = new SizedTexture();
        AlphaLayer layer = AlphaLayer.obtain();
        layer.setSource(texture);
        float[] canvas = new float[32];
        System.arraycopy(new float[]{2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0, 3, -4, 0, 1}, 0, canvas, 16, 16);
        ImageOp op = ImageOp.obtain();
        onGl(() -> {
            texture.create(100, 40);
            MatrixUtils.setupTransform(layer, canvas, 16, op, 10, 20, 60, 30);
            // These match the layer canvas's scale 2 and offset (3, -4): 23 = 3 + 10 × 2, -44 = -4
            // - 20 × 2, size (60 - 10) × 2 by (30 - 20) × 2, and scale entries as that size over
            // the 100 by 40 texture.
            assertArrayEquals(new float[]{1, 0.5f, 23, -44, 100, 20},
                    new float[]{op.matrix[0], op.matrix[5], op.matrix[12], op.matrix[13], op.width, op.height}, 0);
            MatrixUtils.uploadMvpMatrix(op.matrix, new QuadShader("", ""));
            texture.release();
        });
        assertSame(layer, op.layer);
        // Read after the GL job ends: uploading rewrote op.matrix in place with the view matrix
        // applied, so its x translation became the view's x scale times 23 plus the view's x
        // offset.
        assertEquals(ViewMatrix.values[0] * 23 + ViewMatrix.values[12], op.matrix[12], 1e-6f);
    }
}
