/*
 * Cycles through at most four unit slots of a PlayerController: once the current slot reports a
 * cast result of OK, a random delay of 3 to 5 starts, and when it runs out that slot's unit is
 * generated and the next slot, wrapping to 0, becomes current.
 */
package com.talvovex.slark.ingame.ai;

import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.slark.ingame.PlayerController;

public class SlotTimerAi implements AiBehavior {

    private static final SimpleSecureFloat minDelay = new SimpleSecureFloat(3.0f);
    private static final SimpleSecureFloat maxDelay = new SimpleSecureFloat(5.0f);

    private final PlayerController level;
    private final int slotCount;

    private int index;
    private float timer;

    public SlotTimerAi(PlayerController level) {
        this.level = level;
        this.slotCount = Math.min(level.getUnitCount(), 4);
        this.index = 0;
        this.timer = 0;
    }

    @Override
    public void update(float dt) {
        // The modulo keeps index below slotCount, so this guard only stops a controller with no
        // units.
        if (index < slotCount) {
            // After firing, timer sits at or below zero, so later updates poll the new slot until
            // it reports OK.
            if (timer > 0) {
                if ((timer -= dt) <= 0) {
                    level.generateUnit(index);
                    index = (index + 1) % slotCount;
                }
            } else if (level.getUnitCastResult(index) == PlayerController.UnitCastResult.OK) {
                timer = MathUtils.random(minDelay.reveal(), maxDelay.reveal());
            }
        }
    }

}
