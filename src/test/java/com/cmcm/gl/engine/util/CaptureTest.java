/*
 * Robolectric tests for capturing a view's recorded drawing into a bitmap, for converting pixels
 * read back from GL into an Android bitmap, and for WeakHashSet. The capture test records a 60x30
 * display list holding one bitmap and starts the capture through TextureTest.onGl. It then waits
 * on a latch that the end callback releases through a task it posts to Engine3D. The readback test
 * swaps in ShadowReadPixels, so GLBitmapCapture.readBitmap receives a known pixel pattern it can
 * check.
 */
package com.cmcm.gl.engine.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.cmcm.gl.bitmap.GLBitmap;
import com.cmcm.gl.engine.c.drawing.BitmapDrawer;
import com.cmcm.gl.engine.c3dengine.Engine3D;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.texture.TextureTest;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * Stands in for GLES20.glReadPixels and fills the buffer with a pattern derived from each
     * pixel index i; it casts the buffer to IntBuffer and writes with absolute puts, so the
     * buffer's position never moves.
     */
    @Implements(GLES20.class)
    public static class ShadowReadPixels {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            // Since * binds before << and << before |, the value is 0xff008000 | (i*3)<<16 | i;
            // with little-endian bytes that reads as R=i, G=0x80, B=i*3, A=0xff, so i=1 gives
            // 0xff038001.
            for (int i = 0; i < width * height; i++) {
                ((IntBuffer) pixels).put(i, 0xff008000 | i * 3 << 16 | i);
            }
        }
    }

    @Test
    public void buildBitmapCacheHandsOverTheView() throws Throwable {
        GLView view = new GLView();
        // Bounds 10..70 by 20..50 give a 60x30 node, matching the recording size and the expected
        // "60x30" bitmap.
        view.getRenderNode().setBounds(10, 20, 70, 50);
        GLES20RecordingCanvas canvas = (GLES20RecordingCanvas) view.getRenderNode().beginRecording(60, 30);
        // Draws a 4x4 bitmap so that the recording holds a texture that the released count can
        // measure.
        BitmapDrawer.drawImage(canvas, new GLBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        view.getRenderNode().endRecording(canvas);
        List<String> events = new ArrayList<>();
        // One-element arrays and the latch let the anonymous listener and lambda hand results back
        // to the test thread.
        int[] released = new int[1];
        CountDownLatch done = new CountDownLatch(1);
        GLView.OnBuildBitmapCacheListener listener = new GLView.OnBuildBitmapCacheListener() {
            public Bitmap.Config getPreferredConfig() {
                return Bitmap.Config.RGB_565;
            }

            public void onBuildBitmap(Bitmap bitmap) {
                events.add(bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getConfig());
            }

            public void onBuildBitmapStart() {
                events.add("start");
            }

            public void onBuildBitmapEnd() {
                events.add("end");
                // The texture count is sampled at end time and compared inside a posted task, so
                // released[0] is the number of textures gone by the time Engine3D runs that task;
                // the test expects exactly 1.
                int count = TextureManager.getTextureCount();
                Engine3D.getInstance().post(() -> {
                    released[0] = count - TextureManager.getTextureCount();
                    done.countDown();
                });
            }
        };
        TextureTest.onGl(() -> GLBitmapCapture.buildBitmapCache(view, listener));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Callbacks must come in this order, with the bitmap sized to the node and using the
        // listener's preferred RGB_565 config.
        assertEquals(Arrays.asList("start", "60x30 RGB_565", "end"), events);
        assertEquals(1, released[0]);
        // Replays the node after capture to check that the view's recording can still be replayed
        // on the GL side.
        TextureTest.onGl(view.getRenderNode()::replay);
        view.getRenderNode().setBounds(0, 0, 8, 8);
    }

    @Test
    @Config(shadows = ShadowReadPixels.class)
    public void readBitmapFlipsRowsAndSwapsRedAndBlue() {
        // Heights 2 and 3 cover an even and an odd row count; with 3 rows the middle row maps onto
        // itself.
        for (int height = 2; height <= 3; height++) {
            Bitmap bitmap = GLBitmapCapture.readBitmap(0, 0, 3, height, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < 3; x++) {
                    // Bitmap row y must come from source row height-1-y; for height 3, y=0, x=1
                    // that is i=7, expected argb(255, 7, 128, 21).
                    int i = (height - 1 - y) * 3 + x;
                    assertEquals(Color.argb(255, i, 128, i * 3), bitmap.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void weakHashSetForgetsCollectedElements() throws Throwable {
        WeakHashSet set = new WeakHashSet();
        // new String gives distinct, non-interned objects, so equal copies test equality lookups
        // and the originals can actually be collected.
        String[] items = {new String("a"), new String("b")};
        assertTrue(set.add(items[0]));
        // An equal but distinct string is rejected, so membership goes by equals rather than
        // identity.
        assertFalse(set.add(new String("a")));
        assertTrue(set.add(items[1]));
        assertTrue(set.contains(new String("b")));
        assertTrue(set.remove(new String("b")));
        assertFalse(set.contains(items[1]));
        assertEquals(items[0], set.iterator().next());
        // Drops the only strong reference to "a"; the set must then empty once
        // TextureTest.collect's condition holds.
        items[0] = null;
        TextureTest.collect(() -> !set.iterator().hasNext());
    }
}
