/*
 * Checks TextureManager's texture count and memory tally, that releasing needs the GL thread, that
 * TextureResource draws its node into a layer texture, and that weakly held keys drop out of
 * TextureCache and WeakEntryMap. onGl runs a job on the engine thread and rethrows its failure;
 * collect keeps requesting garbage collection until a condition holds.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cmcm.gl.bitmap.GLBitmap;
import com.cmcm.gl.engine.c3dengine.Engine3D;
import com.cmcm.gl.engine.cache.TextureCache;
import com.cmcm.gl.engine.model.Texture;
import com.cmcm.gl.engine.render.RenderNode;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {

    public static void onGl(ThrowingRunnable job) throws Throwable {
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Engine3D.getInstance().post(() -> {
            try {
                job.run();
            } catch (Throwable t) {
                error.set(t);
            }
            done.countDown();
        });
        // The 10-second wait fails the test instead of hanging if the engine thread never runs the
        // job.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (error.get() != null) {
            throw error.get();
        }
    }

    public static void collect(BooleanSupplier gone) throws InterruptedException {
        // Up to 50 rounds of 20 ms, about a second; System.gc is only a request, hence the
        // retries.
        for (int i = 0; i < 50 && !gone.getAsBoolean(); i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertTrue(gone.getAsBoolean());
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static int errors() {
        // Reads the number between "error:" and the next space in the debug text.
        return Integer.parseInt(TextureManager.debugInfo().split("error:")[1].split(" ")[0]);
    }

    @Test
    public void countsCreatesAndReloadsTextures() throws Throwable {
        onGl(() -> {
            int count = TextureManager.getTextureCount();
            float mb = TextureManager.getMemoryMb();
            TextureManager.createTexture(512, 512, GLES20.GL_RGBA, false);
            Texture alloc = TextureManager.allocTexture(512, 256);
            assertEquals(count + 2, TextureManager.getTextureCount());
            // Memory is tallied in MiB at 4 bytes per pixel: 512×512 is 1 and 512×256 is 0.5, so
            // 1.5.
            assertEquals(mb + 1.5f, TextureManager.getMemoryMb(), 1e-3);
            Texture texture = new Texture(0);
            TextureManager.loadBitmap(texture, bitmap(512, 512));
            int id = texture.getId();
            assertNotEquals(0, id);
            TextureManager.loadBitmap(texture, bitmap(512, 512));
            // A same-sized bitmap keeps the texture id and adds no memory: 2.5 after two loads.
            assertEquals(id, texture.getId());
            assertEquals(mb + 2.5f, TextureManager.getMemoryMb(), 1e-3);
            TextureManager.loadBitmap(texture, bitmap(256, 512));
            assertNotEquals(id, texture.getId());
            assertEquals(count + 3, TextureManager.getTextureCount());
            // A different size swaps in a new texture: 256×512 is 0.5, so 1.5 + 0.5 = 2. Count is
            // up 3: createTexture, alloc and this one.
            assertEquals(mb + 2f, TextureManager.getMemoryMb(), 1e-3);
            id = texture.getId();
            Bitmap recycled = bitmap(8, 8);
            recycled.recycle();
            // Neither a recycled nor a null bitmap throws here; the id still matches after the
            // next load.
            TextureManager.loadBitmap(texture, recycled);
            TextureManager.loadBitmap(texture, null);
            Bitmap same = bitmap(256, 512);
            TextureManager.loadBitmapRecycling(texture, same, true);
            // With true the passed bitmap ends up recycled.
            assertTrue(same.isRecycled());
            assertEquals(id, texture.getId());
            TextureManager.releaseTexture(texture);
            // A second release of the same texture leaves the tallies alone; the createTexture
            // result is never released, so 1 MiB remains.
            TextureManager.releaseTexture(texture);
            TextureManager.releaseTexture(alloc);
            assertEquals(0, texture.getId());
            assertEquals(count + 1, TextureManager.getTextureCount());
            assertEquals(mb + 1f, TextureManager.getMemoryMb(), 1e-3);
        });
    }

    @Test
    public void releasesOnlyOnTheGlThread() throws Throwable {
        Texture texture = new Texture(0);
        onGl(() -> TextureManager.loadBitmap(texture, bitmap(4, 4)));
        int count = TextureManager.getTextureCount();
        int errors = errors();
        // Off the GL thread, release only bumps the error count and leaves the id.
        TextureManager.releaseTexture(texture);
        assertEquals(errors + 1, errors());
        assertNotEquals(0, texture.getId());
        // queueForRecycle defers the release, so nothing changes until releasePending runs on the
        // GL thread.
        TextureManager.queueForRecycle(texture);
        assertEquals(count, TextureManager.getTextureCount());
        onGl(TextureManager::releasePending);
        assertEquals(0, texture.getId());
        String info = TextureManager.debugInfo();
        assertTrue(info.contains("count:" + (count - 1) + "  memory:" + TextureManager.getMemoryMb()));
        assertTrue(info.contains("texture:" + TextureCache.size() + " \n  trace matrix:"));
    }

    private static RenderNode recorded(int width, int height) {
        RenderNode node = RenderNode.create("node", null);
        node.endRecording(node.beginRecording(width, height));
        return node;
    }

    @Test
    public void textureResourceDrawsItsNodeIntoALayer() throws Throwable {
        int count = TextureManager.getTextureCount();
        RenderNode node = recorded(512, 512);
        TextureResource resource = TextureResource.create(node);
        TextureResource none = TextureResource.create(recorded(0, 0));
        // An empty job as a barrier: the assertions rely on work posted earlier having run.
        onGl(() -> { });
        assertEquals(count + 1, TextureManager.getTextureCount());
        assertNotEquals(0, resource.getTextureId());
        // The resource uses the node's layer-renderer texture; a 0x0 node gets none.
        assertEquals(node.getAnimator().getTextureId(), resource.getTextureId());
        assertEquals(0, none.getTextureId());
        float mb = TextureManager.getMemoryMb();
        onGl(() -> {
            node.getAnimator().prepare(8, 8, node.getRenderProperties());
            resource.refresh();
            none.refresh();
        });
        // Refresh after preparing at 8x8 changes neither memory nor count.
        assertEquals(mb, TextureManager.getMemoryMb(), 1e-3);
        assertEquals(count + 1, TextureManager.getTextureCount());
        resource.recycle();
        resource.recycle();
        // Recycle twice, then wait: the node's properties are gone and its texture freed.
        onGl(() -> { });
        assertNull(node.getRenderProperties());
        assertEquals(0, resource.getTextureId());
        assertEquals(count, TextureManager.getTextureCount());
    }

    @Test
    public void collectedKeysDropOut() throws Throwable {
        int settled = -1;
        // Waits until the cache size holds steady across a collection, so leftovers from earlier
        // tests don't skew the count.
        while (settled != TextureCache.size()) {
            settled = TextureCache.size();
            System.gc();
            Thread.sleep(50);
        }
        int size = settled;
        GLBitmap[] image = {new GLBitmap(bitmap(4, 4))};
        // Asking for the texture id on the GL thread adds the bitmap to the cache.
        onGl(() -> assertEquals(image[0].getTextureId(), image[0].getTextureId()));
        assertEquals(size + 1, TextureCache.size());
        image[0] = null;
        collect(() -> TextureCache.size() == size);

        WeakEntryMap<Object, String> map = new WeakEntryMap<>();
        Object[] keys = {new Object(), new Object()};
        map.put(keys[0], "a");
        map.put(keys[1], "b");
        // The null key stays: the size settles at 2, counting it.
        map.put(null, "n");
        keys[1] = null;
        collect(() -> map.size() == 2);
        assertEquals("a", map.get(keys[0]));
        // Clearing every non-null entry's reference drops it from iteration, leaving only the null
        // key's value.
        for (Map.Entry<Object, String> entry : map.entrySet()) {
            if (entry.getKey() != null) {
                ((WeakEntry<Object, String>) entry).clear();
            }
        }
        Set<String> values = new HashSet<>();
        for (Map.Entry<Object, String> entry : map.entrySet()) {
            values.add(entry.getValue());
        }
        assertEquals(Set.of("n"), values);
    }
}
