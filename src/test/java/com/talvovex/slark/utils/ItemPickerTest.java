/*
 * Checks ItemPicker's draws: a whole pass over the pool comes before any repeat, the caller's list
 * keeps its size after drawing, and an empty pool yields an empty list.
 */
package com.talvovex.slark.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ItemPickerTest {

    @Test
    public void everyItemComesUpOnceBeforeAnyRepeats() {
        ArrayList<String> pool = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
        ItemPicker<String> picker = new ItemPicker<String>(pool);

        // Six draws from four items: drawn.subList(0, 4) must hold all four items, and the last
        // two may be any of them.
        ArrayList<String> drawn = picker.ReceiveAmount(6);
        assertEquals(6, drawn.size());
        assertEquals(new HashSet<String>(pool), new HashSet<String>(drawn.subList(0, 4)));
        assertTrue(pool.containsAll(drawn.subList(4, 6)));
        assertEquals(4, pool.size());
    }

    @Test
    public void anEmptyPoolGivesNothing() {
        assertTrue(new ItemPicker<String>(new ArrayList<String>()).ReceiveAmount(6).isEmpty());
    }
}
