/*
 * Checks that Profile builds its user pass token by hashing the lower-cased user name with
 * HashCrypto.md5String, after a RunConfig built from empty arguments is installed as the session.
 */
package com.talvovex.slark.common.model;

import static org.junit.Assert.assertEquals;

import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.warcry.WarCryDesktop;

import org.junit.Test;

public class ProfileTest {

    @Test
    public void theUserPassTokenIsTheMd5OfTheLowerCasedUserName() {
        Game.sessionApi = new RunConfig(WarCryDesktop.createRunData(new String[0]));
        Profile profile = new Profile();
        profile.setUserName("Alice");
        assertEquals(HashCrypto.md5String("alice"), profile.getUserPassToken());
    }
}
