/*
 * A BossPartyScene subclass that always passes true to the parent constructor.
 */
package com.talvovex.slark.scenes;

public class DefaultScene2 extends BossPartyScene {

    public DefaultScene2() {
        super(true);
    }
}
