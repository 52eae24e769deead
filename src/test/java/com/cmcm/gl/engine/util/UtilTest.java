/*
 * Checks the pool classes and small helpers by their observable contracts. ObjectPool hands back
 * released objects last-in first-out, falls back to create() when empty, and rejects null with an
 * Error. SimplePool and SynchronizedPool return null when empty, refuse a second release of the
 * same instance, and report false once full. SynchronizedPool must also accept a release made on
 * another thread.
 */
package com.cmcm.gl.engine.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void objectPool() {
        ObjectPool<Object> pool = new ObjectPool<Object>() {
            public Object create() {
                return "new";
            }
        };
        Object first = new Object();
        Object second = new Object();
        pool.release(first);
        pool.release(second);
        assertSame(second, pool.acquire());
        assertSame(first, pool.acquire());
        // The pool is empty here, so acquire falls through to create().
        assertEquals("new", pool.acquire());
        assertThrows(Error.class, () -> pool.release(null));
    }

    @Test
    public void simplePool() {
        SimplePool<Object> pool = new SimplePool<>(1);
        Object first = new Object();
        assertNull(pool.acquire());
        assertTrue(pool.release(first));
        // Re-releasing an instance already in the pool throws, while a new object only gets false
        // because capacity 1 is used up.
        assertThrows(IllegalStateException.class, () -> pool.release(first));
        assertFalse(pool.release(new Object()));
        assertSame(first, pool.acquire());
        assertNull(pool.acquire());
        assertThrows(IllegalArgumentException.class, () -> new SimplePool<>(0));
    }

    @Test
    public void synchronizedPool() throws Exception {
        SynchronizedPool<Object> pool = new SynchronizedPool<>(1);
        Object first = new Object();
        // Releases on a separate thread, joined before the checks, so that the later acquire sees
        // an object pooled from elsewhere.
        Thread thread = new Thread(() -> pool.release(first));
        thread.start();
        thread.join();
        assertThrows(IllegalStateException.class, () -> pool.release(first));
        assertFalse(pool.release(new Object()));
        assertSame(first, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    public void smallUtilities() {
        assertEquals(1.5f, MemoryUtils.bytesToMegabytes(1572864), 0f);
        // With zero tolerance, 1200000 bytes (about 1.144 MiB) must come back as exactly 1.1f, so
        // the result is reduced to one decimal place; 1572864 is exactly 1.5 MiB.
        assertEquals(1.1f, MemoryUtils.bytesToMegabytes(1200000), 0f);
        assertTrue(StatusBarUtils.getStatusBarHeight(RuntimeEnvironment.getApplication()) > 0);
        Error error = assertThrows(Error.class, () -> Preconditions.fail(null, "bad"));
        assertEquals("bad", error.getMessage());
        // Only checks that null tag and message do not throw.
        DebugLog.log(null, null);
    }
}
