package com.talvovex.slark.scenes;

import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;

/**
 * Result handler for HeroSelectScene2, bound to the team slot whose HeroSlotListener opened the
 * picker.
 */
class HeroPickCallback2 implements Listener2<String> {

    final HeroSlotListener outer;

    HeroPickCallback2(HeroSlotListener outer) {
        this.outer = outer;
    }

    @Override
    public void accept(Object sender, String arg) {

        // No hero was picked
        if (arg == null)
            return;

        // Picking the hero already in this slot clears the slot,
        // otherwise the picked hero is put into this slot
        if (this.outer.slot.getUnit() != null && ((Hero) this.outer.slot.getUnit()).lid.equals(arg)) {
            this.outer.slot.setUnit(null);
        } else {
            // Loads the hero's icon before showing it.
            this.outer.scene.setSlotHero(this.outer.slot, arg);
        }
    }
}
