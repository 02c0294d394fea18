/*
 * Holds a long as two parts that sum to the value. Each part is XORed with its own key and paired
 * with a checker, and reveal follows the same read, check and sum steps as SecureInt but with
 * plain XOR masking and no rotation. storeSplit draws two new keys on the first store, then once
 * every eleven stores, and on every forced refresh. The arithmetic helpers read through reveal and
 * write through store, so every change re-checks both parts.
 */
package com.talvovex.jarvis.crypto;

import com.talvovex.jarvis.crypto.model.JEncryptedLongModel;

import java.util.Random;

public class SecureLong extends JEncryptedLongModel {

    protected final transient int refreshInterval;

    protected transient int countdown;

    public void subtract(long value) {
        store(reveal() - value);
    }

    public long subtractAndGet(long value) {
        subtract(value);
        return reveal();
    }

    public void verify() {
        reveal();
    }

    public long reveal() {

        long safeKeyTemp = this.key;
        // Same one-time move from the model's single fields into the split form as in
        // SecureInt.reveal, with the old fields cleared afterwards.
        if (safeKeyTemp != 0) {
            long temObsuredValue = unmaskLong(this.data, safeKeyTemp);
            // revert
            storeSplit(temObsuredValue, true);
            this.key = 0;
            this.data = 0;
            this.checker = 0;
        }

        long safeKey1Temp = this.key1;
        if (safeKey1Temp == 0) {
            throw new RuntimeException(
                    "Safe key is Zero. Safe key must be a non-zero and absolute large enough number");
        }

        long safeKey2Temp = this.key2;
        if (safeKey2Temp == 0) {
            throw new RuntimeException(
                    "Safe key is Zero. Safe key must be a non-zero and absolute large enough number");
        }

        long obsuredValue1 = unmaskLong(this.data1, safeKey1Temp);
        {
            // Recovers part 1 as storeSplit recorded it; it must equal the unmasked data1, or
            // data1, key1 or checker1 changed alone.
            long knownValue1 = checker1 ^ data1 ^ this.key1;

            if (obsuredValue1 != knownValue1) {

                throw new RuntimeException(
                        "Encrypted int is modified without authentication");
            }
        }

        long obsuredValue2 = unmaskLong(this.data2, safeKey2Temp);

        {
            long knownValue2 = checker2 ^ data2 ^ this.key2;

            if (obsuredValue2 != knownValue2) {
                throw new RuntimeException(
                        "Encrypted int is modified without authentication");
            }
        }

        // long addition wraps, so the sum returns the stored value even if the split overflowed.
        return obsuredValue1 + obsuredValue2;
    }

    public long getAndSubtract(long value) {
        long result = reveal();
        subtract(value);
        return result;
    }

    public long getAndAdd(long value) {
        long result = reveal();
        add(value);
        return result;
    }

    public void add(long value) {
        store(reveal() + value);
    }

    public long addAndGet(long value) {
        add(value);
        return reveal();
    }

    /**
     * Masking and unmasking are the same XOR, so each is the other's inverse.
     */
    public static long unmaskLong(final long p_data, final long seed) {
        long obsuredLong = p_data ^ seed;
        return obsuredLong;
    }

    public static long maskLong(final long val, final long seed) {

        long obsuredLong = val ^ seed;
        return obsuredLong;
    }

    /**
     * Keys are int values widened to long, so the upper 32 bits are all copies of the sign bit.
     */
    public static long nextKey() {
        return SecureInt.nextKey();
    }

    public void store(long value) {
        storeSplit(value, false);
    }

    public void storeSplit(long value, boolean forceRefresh) {
        // forceRefresh is set by reveal's one-time move and draws new keys whatever the countdown.
        if (countdown == 0 || forceRefresh) {

            countdown = refreshInterval;

            key1 = nextKey();
            key2 = nextKey();
        } else {
            --countdown;
        }

        // Part 1
        long splitenPartValue1 = (HashCrypto.random.nextInt() % 7 + 1)
                * value / 10L;
        // The factor, in -5..7, is computed as an int and then multiplied by the long value. Value
        // 1000 with factor 7 gives part 1 = 700 and part 2 = 300, and taking part 2 as the
        // remainder keeps the sum exact.
        data1 = maskLong(splitenPartValue1, key1);
        checker1 = splitenPartValue1 ^ key1 ^ data1;

        // Part 2
        long splitenPartValue2 = value - splitenPartValue1;
        data2 = maskLong(splitenPartValue2, key2);
        checker2 = splitenPartValue2 ^ key2 ^ data2;
    }

    /**
     * The first store of 0 draws both keys and sets countdown to 10.
     */
    public SecureLong() {
        this.refreshInterval = 10;
        this.countdown = 0;
        this.store(0L);
    }

    public SecureLong(final long p_value) {
        this();

        store(p_value);
    }

    public static void benchmark(String[] args) {
        Random random = new Random(System.currentTimeMillis());
        SecureLong safeInt = new SecureLong(0);
        for (int i = 0; i < 1000000; i++) {
            long orgInt = random.nextLong() * (random.nextBoolean() ? 1 : -1);

            safeInt.store(orgInt);

            long encResult = safeInt.reveal();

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
