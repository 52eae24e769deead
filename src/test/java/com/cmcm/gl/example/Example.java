/*
 * Builds a two-level view tree: a 200x100 group and a 100x50 child at (20,10). It records a
 * rounded rectangle into the child and records text, a bitmap and the child's node into the group.
 * It replays the group on Engine3D, prints the recorded item counts and clip rectangles, then
 * builds a bitmap cache of the group and prints its size together with TextureManager's debug
 * info.
 */
package com.cmcm.gl.example;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.cmcm.gl.bitmap.GLBitmap;
import com.cmcm.gl.engine.c.drawing.BitmapDrawer;
import com.cmcm.gl.engine.c.drawing.ClipOps;
import com.cmcm.gl.engine.c.drawing.RoundRectDrawer;
import com.cmcm.gl.engine.c.drawing.TextDrawer;
import com.cmcm.gl.engine.c3dengine.Engine3D;
import com.cmcm.gl.engine.render.DisplayList;
import com.cmcm.gl.engine.render.RenderNode;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.util.GLBitmapCapture;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What a caller does: records a group and its child, replays them, and builds a bitmap of the
 * group. Run with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        GLViewGroup group = new GLViewGroup();
        GLView child = new GLView();
        group.getRenderNode().setBounds(0, 0, 200, 100);
        // Child bounds 20..120 by 10..60 are 100x50, the size passed to the child's
        // beginRecording.
        child.getRenderNode().setBounds(20, 10, 120, 60);

        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAlpha(255);
        GLES20RecordingCanvas childCanvas = (GLES20RecordingCanvas) child.getRenderNode().beginRecording(100, 50);
        ClipOps.recordMatrix(childCanvas);
        RoundRectDrawer.drawRoundRect(childCanvas, 0, 0, 100, 50, 8, 8, paint);
        child.getRenderNode().endRecording(childCanvas);

        // The same paint carries on, so the text is drawn in the blue already set, now at size 24.
        paint.setTextSize(24);
        GLES20RecordingCanvas canvas = (GLES20RecordingCanvas) group.getRenderNode().beginRecording(200, 100);
        ClipOps.recordMatrix(canvas);
        TextDrawer.drawTextLine(canvas, "Hello GL", 10, 30, paint);
        BitmapDrawer.drawImage(canvas, new GLBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        // Records the child's render node into the group's list so that it replays as part of the
        // group.
        ClipOps.recordClip(canvas, child.getRenderNode(), null, 0);
        group.getRenderNode().endRecording(canvas);

        RenderNode node = group.getRenderNode();
        Engine3D.getInstance().post(node::replay);
        // Flushes right after posting so that the replay has been handled before the display lists
        // and clips are read.
        Engine3D.getInstance().flush();
        DisplayList list = node.getCurrentDisplayList();
        System.out.println("group items recorded: " + list.size() + ", child items: "
                + child.getRenderNode().getCurrentDisplayList().size());
        System.out.println("group clip: " + node.getRenderProperties().clip.rect
                + ", child clip: " + child.getRenderNode().getRenderProperties().clip.rect);

        CountDownLatch built = new CountDownLatch(1);
        // One-element array so the anonymous listener can pass the bitmap back to this method.
        final Bitmap[] result = new Bitmap[1];
        GLBitmapCapture.buildBitmapCache(group, new GLView.OnBuildBitmapCacheListener() {
            public Bitmap.Config getPreferredConfig() {
                return Bitmap.Config.ARGB_8888;
            }

            public void onBuildBitmap(Bitmap bitmap) {
                result[0] = bitmap;
            }

            public void onBuildBitmapStart() {
            }

            public void onBuildBitmapEnd() {
                built.countDown();
            }
        });
        // Waits up to ten seconds for the end callback; the flush then lets pending engine work
        // finish before the results are printed.
        built.await(10, TimeUnit.SECONDS);
        Engine3D.getInstance().flush();
        System.out.println("bitmap: " + result[0].getWidth() + "x" + result[0].getHeight());
        System.out.print(TextureManager.debugInfo());
    }
}
