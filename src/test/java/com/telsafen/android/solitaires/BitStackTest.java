/*
 * Checks BitStack as a bit-level writer and reader. Fields written with given widths read back
 * through the hex text form, the byte array grows past its first 16 bytes, and the two-width
 * readInt and getIntF forms decode a hand-made rules block. Fields carry no tags, so reads must
 * follow the writer's order and widths.
 */
package com.telsafen.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitStackTest {
    @Test
    public void writtenFieldsReadBackThroughText() {
        BitStack stack = new BitStack();
        stack.writeInt(3, 2);
        stack.writeInt(12, 4);
        stack.writeFlag(true);
        stack.writeInt(300, 9);
        stack.writeFlag(false);
        stack.writeInt(5, 3);
        assertEquals("f32c50", stack.toString());

        BitStack read = new BitStack(stack.toString());
        read.resetPos();
        // Java evaluates the left operand first, so the 2-bit field (3) is read before the 4-bit
        // one (12): 3 << 4 | 12 = 0x3C.
        assertEquals(0x3C, (read.readInt(2) << 4) | read.readInt(4));
        assertTrue(read.readFlag());
        assertEquals(300, read.readInt(9));
        assertFalse(read.readFlag());
        assertEquals(5, read.readInt(3));

        // past the first 16 bytes the array grows
        BitStack big = new BitStack();
        // 40 fields of 17 bits make 680 bits, or 85 bytes; 0x1ABCD + 39 still fits in 17 bits.
        for (int i = 0; i < 40; i++)
            big.writeInt(0x1ABCD + i, 17);
        BitStack bigRead = new BitStack(big.toString());
        for (int i = 0; i < 40; i++)
            assertEquals(0x1ABCD + i, bigRead.readInt(17));
    }

    @Test
    public void rulesBlockReadsAsBuildinGameInfoReadsIt() {
        // purpose 5; 1 section: flag, ids 300 (escaped) and 7; 2 items: 1 and 254
        BitStack stack = new BitStack(new byte[] {(byte) 0x05, (byte) 0x1F, (byte) 0xF8, (byte) 0x96,
                (byte) 0x03, (byte) 0xC0, (byte) 0x80, (byte) 0x7F, (byte) 0x80});
        // Small values and the escaped 300 all come back through the same readInt(8, 12) call, so
        // the reader needs no separate width for large ids.
        assertEquals(5, stack.readInt(8, 12));
        assertEquals(1, stack.getIntF(3, 8));
        assertTrue(stack.readFlag());
        assertEquals(300, stack.readInt(8, 12));
        assertEquals(7, stack.readInt(8, 12));
        assertEquals(2, stack.getIntF(3, 8));
        assertEquals(1, stack.readInt(8, 12));
        assertEquals(254, stack.readInt(8, 12));
    }
}
