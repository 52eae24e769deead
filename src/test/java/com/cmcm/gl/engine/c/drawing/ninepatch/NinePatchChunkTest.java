/*
 * Checks NinePatchChunk.decode on chunks built here: four header bytes (flag, x count, y count,
 * one color) in native order, then the ints 1, 2, 3 and so on filling the rest.
 */
package com.cmcm.gl.engine.c.drawing.ninepatch;

import static org.junit.Assert.*;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class NinePatchChunkTest {

    private static byte[] chunk(int flag, int xCount, int yCount, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.nativeOrder());
        buffer.put((byte) flag).put((byte) xCount).put((byte) yCount).put((byte) 1);
        for (int i = 1; buffer.remaining() >= 4; i++) {
            buffer.putInt(i);
        }
        return buffer.array();
    }

    @Test
    public void decodesChunk() {
        // 52 bytes hold twelve ints; padding comes from ints 3 to 6, the divs and color from 8 to
        // 12, so ints 1, 2 and 7 land in no field.
        NinePatchChunk chunk = NinePatchChunk.decode(chunk(1, 2, 2, 52));
        assertEquals("Rect(3, 5 - 4, 6)", chunk.padding.toString());
        assertArrayEquals(new int[] {8, 9}, chunk.xDivs);
        assertArrayEquals(new int[] {10, 11}, chunk.yDivs);
        assertArrayEquals(new int[] {12}, chunk.colors);
    }

    @Test
    public void rejectsBadChunks() {
        // A zero flag yields null, a zero or odd div count throws naming that count, and 48 bytes
        // leave no room for the color int.
        assertNull(NinePatchChunk.decode(chunk(0, 2, 2, 52)));
        assertEquals("invalid nine-patch: 0", assertThrows(RuntimeException.class,
                () -> NinePatchChunk.decode(chunk(1, 0, 2, 52))).getMessage());
        assertEquals("invalid nine-patch: 3", assertThrows(RuntimeException.class,
                () -> NinePatchChunk.decode(chunk(1, 2, 3, 52))).getMessage());
        assertThrows(BufferUnderflowException.class,
                () -> NinePatchChunk.decode(chunk(1, 2, 2, 48)));
    }
}
