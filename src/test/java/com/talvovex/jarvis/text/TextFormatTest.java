/*
 * Checks that TextFormat.format groups digits in threes with commas, for positive, negative, short
 * and zero values, the sign staying in front.
 */
package com.talvovex.jarvis.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextFormatTest {

    @Test
    public void groupsDigitsInThousands() {
        assertEquals("1,234,567", TextFormat.format(1234567));
        assertEquals("-1,234,567", TextFormat.format(-1234567));
        assertEquals("-123", TextFormat.format(-123));
        assertEquals("0", TextFormat.format(0));
    }
}
