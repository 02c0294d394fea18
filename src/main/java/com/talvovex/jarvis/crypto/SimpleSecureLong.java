/*
 * Single-key long holder using SecureLong's XOR masking. The key is drawn once in the constructor,
 * and store is private, so outside code sets the value only through the constructor. reveal XORs
 * the key back out, and no checker guards the data.
 */
package com.talvovex.jarvis.crypto;

import com.talvovex.jarvis.crypto.model.JSimpleEncryptedLongModel;

import java.util.Random;

public class SimpleSecureLong extends JSimpleEncryptedLongModel {

    public SimpleSecureLong(final long p_value) {
        // The widened int key leaves the upper half all sign bits, so the value's upper 32 bits
        // are XORed with either all zeros or all ones.
        key = SecureLong.nextKey();

        store(p_value);
    }

    public static void benchmark(String[] args) {

        Random random = new Random(System.currentTimeMillis());
        SimpleSecureLong floatVar = new SimpleSecureLong(0);
        for (int i = 0; i < 1000000; i++) {
            long orgNum = random.nextLong()
                    * (random.nextBoolean() ? 1 : -1);

            floatVar.store(orgNum);

            long encResult = floatVar.reveal();

            if (encResult != orgNum) {
                throw new RuntimeException("Invalid decrypt");
            }
        }
        System.out.println("correct");

        // Test performance
        long t;
        t = System.currentTimeMillis();
        for (int i = 0; i < 1000000; i++) {
            floatVar.store(i);
            floatVar.reveal();
        }
        System.out.println("take: " + (System.currentTimeMillis() - t));
    }

    private void store(long p_data) {
        this.data = SecureLong.maskLong(p_data, key);
    }

    public long reveal() {
        return SecureLong.unmaskLong(this.data, key);
    }
}
