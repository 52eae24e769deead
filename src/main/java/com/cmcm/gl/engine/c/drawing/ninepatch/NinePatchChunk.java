/*
 * Parses a serialized nine-patch chunk in native byte order. It reads a flag byte and three byte
 * counts, then fixed int fields that include the padding, then the x divisions, y divisions and
 * colors.
 */
package com.cmcm.gl.engine.c.drawing.ninepatch;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public int[] colors;
    public Rect padding = new Rect();
    public int[] xDivs;
    public int[] yDivs;

    public static NinePatchChunk decode(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        // A zero first byte returns null.
        if (buffer.get() == (byte) 0) {
            return null;
        }
        NinePatchChunk chunk = new NinePatchChunk();
        // Counts are signed bytes, so any count above 127 reads as negative and the array
        // allocation throws.
        chunk.xDivs = new int[buffer.get()];
        chunk.yDivs = new int[buffer.get()];
        chunk.colors = new int[buffer.get()];
        // Division lists must have a positive, even length, and 0 or an odd count throws.
        checkDivision(chunk.xDivs.length);
        checkDivision(chunk.yDivs.length);
        // These two ints, and the one after the padding, are read only to advance the buffer.
        buffer.getInt();
        buffer.getInt();
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        buffer.getInt();
        readInts(chunk.xDivs, buffer);
        readInts(chunk.yDivs, buffer);
        readInts(chunk.colors, buffer);
        return chunk;
    }

    private static void checkDivision(int length) {
        if (length == 0 || (length & 1) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    /**
     * Fills every slot of out. A buffer that runs short throws BufferUnderflowException.
     */
    private static void readInts(int[] out, ByteBuffer buffer) {
        int count = out.length;
        for (int i = 0; i < count; i++) {
            out[i] = buffer.getInt();
        }
    }
}
