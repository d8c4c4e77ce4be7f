/*
 * Checks that SuitOrder packs four suits into one int as 2-bit fields, high pair first, repairs
 * repeated or missing suits, and moves one suit to a new position.
 */
package com.telsafen.android.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuitOrderTest {
    @Test
    public void packedOrderRoundTripsAndFillsMissingSuits() {
        SuitOrder order = new SuitOrder();
        // 54 is 00 11 01 10, suits 0, 3, 1, 2, shown as spades, hearts, clubs, diamonds.
        assertEquals(54, order.getValue());
        assertEquals("\u2660 \u2665 \u2663 \u2666", order.getText());

        // 0x1B: 0,1,2,3; a repeated suit is skipped and the missing one appended
        assertEquals("\u2660 \u2663 \u2666 \u2665", new SuitOrder(0x1B).getText());
        SuitOrder repeated = new SuitOrder(0x05); // 0,0,1,1
        assertEquals(4, repeated.getSize());
        assertEquals(0x1B, repeated.getValue());
        assertEquals(54, new SuitOrder(54).getValue());
    }

    @Test
    public void setMovesASuit() {
        SuitOrder order = new SuitOrder(0x1B);
        // Moves suit 3 to position 0, giving 3, 0, 1, 2. Position 9 is past the end and puts suit
        // 3 last again; the unknown suit 7 changes nothing.
        order.set(3, 0);
        assertEquals("\u2665 \u2660 \u2663 \u2666", order.getText());
        order.set(3, 9);
        assertEquals(0x1B, order.getValue());
        order.set(7, 0);
        assertEquals(0x1B, order.getValue());
    }
}
