package com.talvovex.jarvis.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Checks that the secure number types give back what they stored and throw when their fields are
 * changed from outside.
 */
public class SecureValuesTest {

    @Test
    public void secureIntKeepsValuesThroughArithmetic() {
        // Covers a negative value, Integer.MIN_VALUE and the arithmetic helpers: getAndAdd returns
        // 100 and leaves 105, and subtractAndGet of 30 then gives 75.
        SecureInt value = new SecureInt(-1234567);
        assertEquals(-1234567, value.reveal());
        value.store(Integer.MIN_VALUE);
        assertEquals(Integer.MIN_VALUE, value.reveal());
        value.store(100);
        assertEquals(100, value.getAndAdd(5));
        assertEquals(75, value.subtractAndGet(30));
        assertEquals(42, new SimpleSecureInt(42).reveal());
        assertEquals(-3.5f, new SecureFloat(-3.5f).reveal(), 0f);
        assertEquals(Long.MAX_VALUE, new SecureLong(Long.MAX_VALUE).reveal());
    }

    @Test
    public void secureIntMovesTheSingleFieldFormIntoTheSplitForm() {
        // Writes the fields by hand into the single-field form. The test expects reveal to rewrite
        // the fields it read from and to give 900 both times.
        SecureInt value = new SecureInt(7);
        value.key = SecureInt.nextKey();
        value.data = SecureInt.maskInt(900, value.key);
        assertEquals(900, value.reveal());
        assertEquals(0, value.key);
        assertEquals(900, value.reveal());
    }

    @Test
    public void changedFieldsAreDetected() {
        SecureInt i = new SecureInt(500);
        // Flipping one bit of a checker must make reveal throw, for both SecureInt and
        // SecureFloat.
        i.checker1 ^= 1;
        expectModified(i);

        SecureFloat f = new SecureFloat(2.5f);
        f.checker ^= 1;
        try {
            f.reveal();
            fail("a changed checker must be detected");
        } catch (RuntimeException expected) {
        }
    }

    private static void expectModified(SecureInt value) {
        try {
            value.reveal();
            fail("a changed field must be detected");
        } catch (RuntimeException expected) {
        }
    }
}
