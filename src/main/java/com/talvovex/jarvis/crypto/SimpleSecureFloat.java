/*
 * Lighter float holder with one key, drawn at construction and kept for the object's lifetime.
 * Data is masked with SecureFloat.maskFloat and read back with unmaskFloat, with no checker and no
 * split. The benchmark throws if any random value does not read back equal.
 */
package com.talvovex.jarvis.crypto;

import com.talvovex.jarvis.crypto.model.JSimpleEncryptedFloatModel;

import java.util.Random;

public class SimpleSecureFloat extends JSimpleEncryptedFloatModel {

    public float reveal() {
        return SecureFloat.unmaskFloat(this.data, key);
    }

    public void store(float p_data) {
        data = SecureFloat.maskFloat(p_data, key);
    }

    public SimpleSecureFloat(final float p_value) {

        // The key must be set before store, because maskFloat reads it; nextKey never returns
        // zero.
        key = SecureFloat.nextKey();
        store(p_value);
    }

    public static void benchmark(String[] args) {

        Random random = new Random(System.currentTimeMillis());
        SimpleSecureFloat floatVar = new SimpleSecureFloat(0);
        for (int i = 0; i < 1000000; i++) {
            float orgNum = random.nextFloat() * random.nextInt()
                    * (random.nextBoolean() ? 1 : -1);

            floatVar.store(orgNum);

            float encResult = floatVar.reveal();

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

}
