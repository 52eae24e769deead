/*
 * Checks recording onto a node's canvas and replaying it, the node's transform properties, and z
 * ordering of children. Recording runs on the test thread between beginRecording and endRecording;
 * replay posts node.replay to the engine thread and waits. The freshly recorded list is read with
 * getNextDisplayList, the list in use after replay with getCurrentDisplayList.
 */
package com.cmcm.gl.engine.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cmcm.gl.bitmap.GLBitmap;
import com.cmcm.gl.engine.c.drawing.BitmapDrawer;
import com.cmcm.gl.engine.c.drawing.ClipOps;
import com.cmcm.gl.engine.c.drawing.RoundRectDrawer;
import com.cmcm.gl.engine.c.drawing.TextDrawer;
import com.cmcm.gl.engine.c3dengine.Engine3D;
import com.cmcm.gl.engine.matrix.ViewMatrix;
import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.recording.ops.ImageOp;
import com.cmcm.gl.engine.recording.ops.RenderNodeDrawOp;
import com.cmcm.gl.engine.texture.TextTexture;
import com.cmcm.gl.engine.texture.TextTextureCache;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RenderNodeTest {

    private static void replay(RenderNode node) throws Exception {
        FutureTask<Void> task = new FutureTask<>(node::replay, null);
        Engine3D.getInstance().post(task);
        task.get();
    }

    private static GLES20RecordingCanvas begin(RenderNode node) {
        return (GLES20RecordingCanvas) node.beginRecording(200, 100);
    }

    /**
     * Turns the op's translation and size into edges, negating y: top is -m13 and bottom is height
     * - m13.
     */
    private static void assertPlaced(DrawOp op, float left, float top, float right, float bottom) {
        assertArrayEquals(new float[]{left, top, right, bottom},
                new float[]{op.matrix[12], -op.matrix[13], op.matrix[12] + op.width, op.height - op.matrix[13]}, 0);
    }

    @Test
    public void recordAndReplay() throws Exception {
        RenderNode child = new GLView().getRenderNode();
        child.setBounds(10, 20, 60, 70);
        child.endRecording(child.beginRecording(50, 50));
        RenderNode node = new GLView().getRenderNode();
        node.setTranslationY(5);
        Paint paint = new Paint();
        // 51/255 = 0.2, the alpha the fill op carries after replay.
        paint.setAlpha(51);
        TextTexture text = TextTextureCache.get("ab", paint, null);
        TextTexture low = TextTextureCache.get("q", paint, null);
        int lowOffset = low.offsetY;
        GLES20RecordingCanvas canvas = begin(node);
        canvas.save();
        canvas.translate(7, 3);
        ClipOps.recordMatrix(canvas);
        canvas.restore();
        BitmapDrawer.drawImage(canvas, new GLBitmap(Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888)));
        paint.setTextAlign(Paint.Align.CENTER);
        // Positions come as x, y pairs per character; the test expects a and b in one op using the
        // "ab" texture, centered on x 5, and q in its own op with the "q" texture.
        TextDrawer.drawText(canvas, "aqb".toCharArray(), 0, 3, new float[]{5, 50, 9, 101 - low.getHeight() + lowOffset, 30, 50}, paint);
        RoundRectDrawer.drawRoundRect(canvas, 0, 0, 100, 40, 4, 4, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        RoundRectDrawer.drawRoundRect(canvas, 0, 0, 100, 40, 4, 4, paint);
        ClipOps.recordClip(canvas, child, null, 0);
        node.endRecording(canvas);
        DisplayList list = node.getNextDisplayList();
        // 23 entries in all; the round rects are drawn as several ops, checked here at corners and
        // the center.
        assertEquals(23, list.size());
        assertSame(text, ((ImageOp) list.get(2).op).image);
        assertSame(low, ((ImageOp) list.get(3).op).image);
        assertEquals(5 - text.getWidth() / 2f, list.get(2).op.matrix[12], 0);
        assertEquals(lowOffset + 1, low.offsetY);
        assertPlaced(list.get(4).op, 0, 0, 4, 4);
        assertPlaced(list.get(8).op, 4, 4, 96, 36);
        // The stroke of 4 reaches 2 outside the 0..100 by 0..40 rectangle, giving corners from -2
        // and out to 102 and 42.
        assertPlaced(list.get(13).op, -2, -2, 4, 4);
        assertPlaced(list.get(21).op, 96, 36, 102, 42);

        replay(node);
        // The 16x8 bitmap ends up at (7, 3), the translation recorded by recordMatrix.
        assertEquals(new RectF(7, 3, 23, 11), list.get(1).op.bounds);
        assertEquals(0.2f, list.get(4).op.alpha, 1e-6f);
        RenderProperties props = child.getRenderProperties();
        // The child's bounds 10..60 by 20..70, shifted by (7, 3).
        assertEquals(new RectF(17, 23, 67, 73), props.clip.rect);
        // -25 matches the child's top of 20 plus the parent's translationY of 5, negated.
        assertEquals(ViewMatrix.values[5] * -25 + ViewMatrix.values[13], props.modelMatrix[13], 1e-6f);

        DisplayList childList = child.getCurrentDisplayList();
        child.endRecording(child.beginRecording(50, 50));
        node.endRecording(begin(node));
        replay(node);
        // Re-recording the parent without the child, then replaying, invalidates the child's old
        // list and leaves it none current.
        assertFalse(childList.isValid());
        assertNull(child.getCurrentDisplayList());
    }

    @Test
    public void propertiesAndMatrix() throws Exception {
        RenderNode node = new GLView().getRenderNode();
        node.setBounds(0, 0, 100, 50);
        assertTrue(node.hasIdentityMatrix());
        node.setTranslationX(5);
        node.setTranslationY(7);
        node.setScaleX(2);
        node.setRotationZ(90);
        assertFalse(node.hasIdentityMatrix());
        Matrix expected = new Matrix();
        expected.setScale(2, 1, 50, 25);
        // Expected matrix: scale about the pivot, here the bounds' center (50, 25), then rotation
        // by the negated rotationZ, then translation.
        expected.postRotate(-90, 50, 25);
        expected.postTranslate(5, 7);
        Matrix actual = new Matrix();
        node.getMatrix(actual);
        assertMatrix(expected, actual);
        node.getInverseMatrix(actual);
        expected.invert(expected);
        assertMatrix(expected, actual);
        node.setPivotX(10);
        node.setPivotY(0);
        expected.setScale(2, 1, 10, 0);
        expected.postRotate(-90, 10, 0);
        expected.postTranslate(5, 7);
        node.getMatrix(actual);
        assertMatrix(expected, actual);

        node.setCameraDistance(2);
        node.setRadius(3);
        // Offsets move edges: left 0 becomes 6 and bottom 50 becomes 58.
        node.offsetHorizontal(6);
        node.offsetVertical(8);
        node.setAlpha(2);
        // Alpha 2 is stored as 1, while -1 is stored unchanged.
        assertArrayEquals(new float[]{2, 3, 6, 58, 90, 1}, new float[]{node.getCameraDistance(), node.getRadius(),
                node.getLeft(), node.getBottom(), node.getRotationZ(), node.stagingProperties.alpha}, 0);
        node.setAlpha(-1);
        assertEquals(-1, node.stagingProperties.alpha, 0);
        // setLayerType reports true only when the type changes.
        assertTrue(node.setLayerType(1));
        assertFalse(node.setLayerType(1));

        RenderNode moved = new GLView().getRenderNode();
        moved.endRecording(begin(moved));
        expected.setTranslate(5, 6);
        moved.setTransform(expected);
        replay(moved);
        // The transform's y translation is stored negated after replay; null resets it to 0.
        assertEquals(-6, moved.renderProperties.transform[13], 0);
        moved.setTransform(null);
        replay(moved);
        assertEquals(0, moved.renderProperties.transform[13], 0);

        node.reset();
        // After reset the staging properties are gone and setters throw.
        assertEquals("RenderNode StagingProperties is null :false",
                assertThrows(RuntimeException.class, () -> node.setBounds(0, 0, 1, 1)).getMessage());
    }

    private static void assertMatrix(Matrix expected, Matrix actual) {
        float[] values = new float[9];
        float[] actualValues = new float[9];
        expected.getValues(values);
        actual.getValues(actualValues);
        // The 1e-4 tolerance absorbs rounding from the 90-degree rotation and the inversion.
        assertArrayEquals(values, actualValues, 1e-4f);
    }

    @Test
    public void zOrder() throws Exception {
        RenderNode a = new GLView().getRenderNode();
        RenderNode b = new GLView().getRenderNode();
        RenderNode c = new GLView().getRenderNode();
        // Total z, elevation plus translation z: a 1, b 3, c 1.
        a.setTranslationZ(1);
        b.setElevation(1);
        b.setTranslationZ(2);
        c.setElevation(1);
        GLViewGroup group = new GLViewGroup();
        RenderNode node = group.getRenderNode();
        for (boolean on : new boolean[]{true, false}) {
            group.setRendererOrderStatus(on);
            GLES20RecordingCanvas canvas = begin(node);
            ClipOps.recordClip(canvas, a, null, 0);
            ClipOps.recordMatrix(canvas);
            ClipOps.recordClip(canvas, b, null, 0);
            ClipOps.recordClip(canvas, c, null, 0);
            node.endRecording(canvas);
            replay(node);
            RenderNode[] drawn = new RenderNode[4];
            for (int i = 0; i < 4; i++) {
                drawn[i] = ((RenderNodeDrawOp) node.getCurrentDisplayList().get(i).op).node;
            }
            // With ordering on, b (highest z) comes first and a stays before c at equal z; entry
            // 1, from recordMatrix, holds no node and keeps its slot. With ordering off, recording
            // order holds.
            assertArrayEquals(on ? new RenderNode[]{b, null, a, c} : new RenderNode[]{a, null, b, c}, drawn);
        }
    }
}
