/*
 * Single-key int holder: the key from SecureInt.nextKey is fixed at construction, and each store
 * masks the value with SecureInt.maskInt, with no checker or split.
 */
package com.talvovex.jarvis.crypto;

import com.talvovex.jarvis.crypto.model.JSimpleEncryptedIntegerModel;

public class SimpleSecureInt extends JSimpleEncryptedIntegerModel {

    public int reveal() {
        return SecureInt.unmaskInt(this.data, key);
    }

    public void store(int p_data) {
        this.data = SecureInt.maskInt(p_data, key);
    }

    public SimpleSecureInt(final int p_value) {
        // Set before store, because maskInt uses it.
        key = SecureInt.nextKey();

        store(p_value);
    }

    public static void benchmark(String[] args) {

        SimpleSecureInt safeInt = new SimpleSecureInt(0);
        long t;
        t = System.currentTimeMillis();
        for (int i = 0; i < 1000000; i++) {
            safeInt.store(i);
            safeInt.reveal();
        }
        System.out.println("take: " + (System.currentTimeMillis() - t));
    }

}
