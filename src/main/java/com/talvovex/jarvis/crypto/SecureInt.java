/*
 * Holds an int split into two parts whose sum is the value. Each part is masked by rotating it by
 * its key % 32 and XORing in that key, and each has its own checker. reveal unmasks both parts,
 * checks each against its checker and adds them, while store goes through storeSplit, which picks
 * a fresh random split every time. The arithmetic helpers read through reveal and write through
 * store. nextKey, maskInt and unmaskInt are shared with the other classes here.
 */
package com.talvovex.jarvis.crypto;

import com.talvovex.jarvis.crypto.model.JEncryptedIntegerModel;

import java.util.Random;

/**
 * Integer which is randomly stored in memory then you cannot find it using Cheat Engine
 * <p>
 * Advanced - value is stored in 2 part - sum of 2 parts is actual value - attacker has to find all 2
 * trunk - verify value is not changed accidently
 * </p>
 * 
 * p_data = obsuredValue ^ encryption_key
 * 
 */
public class SecureInt extends JEncryptedIntegerModel {

    protected final transient int refreshInterval;

    protected transient int countdown;

    public void subtract(int value) {
        store(reveal() - value);
    }

    public int subtractAndGet(int value) {
        subtract(value);
        return reveal();
    }

    public void verify() {
        reveal();
    }

    public int reveal() {

        int safeKeyTemp = this.key;
        // A value held in the model's single key, data and checker fields is first moved into the
        // two-part form. Those fields are then zeroed, so later reads skip this step.
        if (safeKeyTemp != 0) {
            int temObsuredValue = unmaskInt(this.data, safeKeyTemp);
            // revert
            storeSplit(temObsuredValue, true);
            this.key = 0;
            this.data = 0;
            this.checker = 0;
        }

        int safeKey1Temp = this.key1;
        if (safeKey1Temp == 0) {
            throw new RuntimeException(
                    "Safe key is Zero. Safe key must be a non-zero and absolute large enough number");
        }

        int safeKey2Temp = this.key2;
        if (safeKey2Temp == 0) {
            throw new RuntimeException(
                    "Safe key is Zero. Safe key must be a non-zero and absolute large enough number");
        }

        int obsuredValue1 = unmaskInt(this.data1, safeKey1Temp);
        {
            // checker1 was set to part ^ key1 ^ data1, so this recovers the part as stored. A
            // mismatch with the unmasked data means data1, key1 or checker1 changed on its own.
            int knownValue1 = checker1 ^ data1 ^ this.key1;

            if (obsuredValue1 != knownValue1) {

                throw new RuntimeException(
                        "Encrypted int is modified without authentication");
            }
        }

        int obsuredValue2 = unmaskInt(this.data2, safeKey2Temp);

        {
            int knownValue2 = checker2 ^ data2 ^ this.key2;

            if (obsuredValue2 != knownValue2) {
                throw new RuntimeException(
                        "Encrypted int is modified without authentication");
            }
        }

        // int addition wraps, so the sum gives back the stored value even when a part overflowed
        // during the split.
        return obsuredValue1 + obsuredValue2;
    }

    public int getAndSubtract(int value) {
        int result = reveal();
        subtract(value);
        return result;
    }

    public int getAndAdd(int value) {
        int result = reveal();
        add(value);
        return result;
    }

    public void add(int value) {
        store(reveal() + value);
    }

    public int addAndGet(int value) {
        add(value);
        return reveal();
    }

    /**
     * Example with seed 35 (shift 3) and value 1: maskInt gives 8 ^ 35 = 43. Here 43 ^ 35 = 8, and
     * 8 << 29 | 8 >>> 3 = 1. Since only the low five bits of a shift count are used, a negative
     * seed's negative remainder still matches maskInt's rotation.
     */
    public static int unmaskInt(final int p_data, final int p_seed) {
        final int obsuredInt = p_data ^ p_seed;

        final int shift = p_seed % 32;
        return (obsuredInt << ((32 - shift))) | obsuredInt >>> shift;
    }

    public static int maskInt(final int val, final int seed) {

        final int shift = seed % 32;
        final int obsuredInt = (val << shift) | (val >>> (32 - shift));
        return obsuredInt ^ seed;
    }

    /**
     * nextInt gives 0..MAX_VALUE-1000, and adding 999 gives 999..MAX_VALUE-1 before a random sign
     * is applied. The result is therefore never zero, which reveal requires.
     */
    public static int nextKey() {
        Random rnd = HashCrypto.random;
        int key = (rnd.nextInt(Integer.MAX_VALUE - 999) + 999)
                * (rnd.nextBoolean() ? 1 : -1);
        return key;
    }

    public void store(int value) {
        storeSplit(value, false);
    }

    public void storeSplit(int value, boolean forceRefresh) {
        if (countdown == 0 || forceRefresh) {

            countdown = refreshInterval;

            // Keys are drawn only while still zero, so once set they are reused by every later
            // split.
            if (key1 == 0) {
                key1 = nextKey();
            }

            if (key2 == 0) {
                key2 = nextKey();
            }
        }

        // Part 1
        int splitenPartValue1 = (HashCrypto.random.nextInt() % 7 + 1)
                * value / 10;
        // The factor nextInt() % 7 + 1 lies in -5..7. With value 100 and factor 3, part 1 is 30
        // and part 2 is 70. Part 2 is the remainder, so the two always sum back to the value, even
        // if the product overflowed.
        data1 = maskInt(splitenPartValue1, key1);
        checker1 = splitenPartValue1 ^ key1 ^ data1;

        // Part 2
        int splitenPartValue2 = value - splitenPartValue1;
        data2 = maskInt(splitenPartValue2, key2);
        checker2 = splitenPartValue2 ^ key2 ^ data2;
    }

    /**
     * Storing 0 first gives key1 and key2 non-zero values before any reveal.
     */
    public SecureInt() {
        this.refreshInterval = 10;
        this.countdown = 0;
        this.store(0);
    }

    public SecureInt(final int p_value) {
        this();

        store(p_value);
    }

    public static void benchmark(String[] args) {

        Random random = new Random(System.currentTimeMillis());
        SecureInt safeInt = new SecureInt(0);

        for (int i = 0; i < 10; i++) {
            System.out.println(nextKey());
        }

        for (int i = 0; i < 1000000; i++) {
            int orgInt = random.nextInt() * (random.nextBoolean() ? 1 : -1);

            safeInt.store(orgInt);

            int encResult = safeInt.reveal();

            if (encResult != orgInt) {
                throw new RuntimeException("Invalid decrypt");
            }
        }
        System.out.println("correct");

        // Test performance
        long t;
        t = System.currentTimeMillis();
        for (int i = 0; i < 1000000; i++) {
            safeInt.store(i);
            safeInt.reveal();
        }
        System.out.println("take: " + (System.currentTimeMillis() - t));
    }

}
