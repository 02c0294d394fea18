package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureInt;

/**
 * A cosmetic the player owns: how many uses are left and the hero wearing it.
 */
public class CosmeticUserData {

    public String lid;
    public String on_hero;
    public SecureInt use_count = new SecureInt(0);

    public CosmeticUserData() {
    }

    public CosmeticUserData(String lid) {
        this.lid = lid;
    }
}
