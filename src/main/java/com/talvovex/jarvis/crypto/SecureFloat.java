/*
 * Holds a float only in masked form. store rotates the value's raw bits by an amount taken from
 * the key and XORs in the key, and reveal undoes that. A checker kept beside the data lets reveal
 * throw if data, key and checker no longer agree. The add and subtract methods read through reveal
 * and write through store, so each change re-checks the old value. Keys come from
 * SecureInt.nextKey and are replaced once every eleven stores.
 */
package com.talvovex.jarvis.crypto;

import com.talvovex.jarvis.crypto.model.JEncryptedFloatModel;

import java.util.Random;

/**
 * Float which is randomly stored in memory then you cannot find it using Cheat Engine
 * 
 * plus - verify value is not changed accidentally
 */
public class SecureFloat extends JEncryptedFloatModel {

    /**
     * Number of stores between key changes; store counts countdown down from this value to zero.
     */
    protected final transient int refreshInterval;

    protected transient int countdown;

    public void subtract(float value) {
        store(reveal() - value);
    }

    public float subtractAndGet(float value) {
        subtract(value);
        return reveal();
    }

    public void verify() {
        reveal();
    }

    public float reveal() {

        int safeKeyTemp = key;
        if (safeKeyTemp == 0) {
            throw new RuntimeException(
                    "Safe key is Zero. Safe key must be a non-zero and absolute large enough number");
        }

        // The int key is passed as a float, so the seed is the raw bits of that float value, not
        // of the int. store widens the key the same way, which keeps both sides in step.
        float obsuredValue = unmaskFloat(this.data, safeKeyTemp);

        // checker was built as value bits ^ key ^ data bits. XORing out the data bits here and
        // then the key below leaves the stored value's bits, which must match the unmasked bits
        // exactly.
        int knownValue = checker ^ Float.floatToRawIntBits(data);
        if (Float.floatToRawIntBits(obsuredValue) != (knownValue ^ key)) {
            throw new RuntimeException(
                    "Encrypted float is modified without authentication");
        }

        return obsuredValue;
    }

    public float getAndSubtract(float value) {
        float result = reveal();
        subtract(value);
        return result;
    }

    public float getAndAdd(float value) {
        float result = reveal();
        add(value);
        return result;
    }

    public void add(float value) {
        store(reveal() + value);
    }

    public float addAndGet(float value) {
        add(value);
        return reveal();
    }

    /**
     * Inverse of maskFloat: XOR removes the seed bits, then a right rotation by seed bits % 32
     * undoes the left rotation. Java uses only the low five bits of a shift count, so a negative
     * remainder or a shift of 32 still pairs up correctly.
     */
    public static float unmaskFloat(final float p_data, final float seed) {
        final int obsuredFloat = Float.floatToRawIntBits(p_data)
                ^ Float.floatToRawIntBits(seed);

        return Float.intBitsToFloat((obsuredFloat << ((32 - (Float
                .floatToRawIntBits(seed) % 32)))) |

        (obsuredFloat >>> (Float.floatToRawIntBits(seed) % 32)));
    }

    /**
     * Raw bits are used throughout, so NaN payloads pass through unchanged.
     */
    public static float maskFloat(final float p_data, final float seed) {
        return Float
                .intBitsToFloat(((Float.floatToRawIntBits(p_data) << (Float
                        .floatToRawIntBits(seed) % 32)) |

                (Float.floatToRawIntBits(p_data) >>> (32 - Float
                        .floatToRawIntBits(seed) % 32)))
                        ^ Float.floatToRawIntBits(seed));
    }

    public static int nextKey() {
        return SecureInt.nextKey();
    }

    public void store(float value) {

        // With refreshInterval 10, the first store sees 0, draws a key and sets the count to 10.
        // The next ten stores count it down to 0, and the twelfth store draws a new key.
        if (countdown == 0) {
            countdown = refreshInterval;
            key = nextKey();
        } else {
            --countdown;
        }

        data = maskFloat(value, key);
        // Ties value, key and masked data together, so changing any one of them alone makes reveal
        // throw.
        checker = Float.floatToRawIntBits(value) ^ key
                ^ Float.floatToRawIntBits(data);
    }

    /**
     * Stores 0 so that key, data and checker are valid before any reveal, since reveal throws on a
     * zero key.
     */
    public SecureFloat() {
        this.refreshInterval = 10;
        this.countdown = 0;
        this.store(0.0F);
    }

    public SecureFloat(final float p_value) {
        // The value stored next is the second store, so countdown is already 9 afterwards.
        this();

        store(p_value);
    }

    public static void benchmark(String[] args) {

        Random random = new Random(System.currentTimeMillis());

        SecureFloat safeFloat = new SecureFloat(0);
        System.out.println(Float.intBitsToFloat(Float.floatToIntBits(9.9f)));
        System.out.println(Float.intBitsToFloat(Float.floatToRawIntBits(9.9f)));

        for (int i = 0; i < 1000000; i++) {
            float orgFloat = random.nextFloat() * random.nextInt()
                    * (random.nextBoolean() ? 1 : -1);

            float addFloat = random.nextFloat() * random.nextInt()
                    * (random.nextBoolean() ? 1 : -1);

            safeFloat.store(orgFloat);

            float orgResult;
            if (random.nextBoolean()) {
                orgResult = orgFloat - addFloat;
                safeFloat.subtract(addFloat);
            } else {
                orgResult = orgFloat + addFloat;
                safeFloat.add(addFloat);
            }

            float encResult = safeFloat.reveal();

            if (encResult != orgResult) {
                throw new RuntimeException("Invalid decrypt");
            }
        }
        System.out.println("correct");

        // NaN never compares equal under ==, not even to itself, so this prints false even though
        // the bits round-trip.
        System.out.println("NaN: "
                + (Float.NaN == new SecureFloat(Float.NaN).reveal()) + ""); // false
        System.out.println("NaN: " + (Float.NaN == Float.NaN));

        // Test performance

        long t;
        t = System.currentTimeMillis();
        for (int i = 0; i < 1000000; i++) {
            safeFloat.store((float) i);
            safeFloat.reveal();
        }
        System.out.println("take: " + (System.currentTimeMillis() - t));
    }

}
