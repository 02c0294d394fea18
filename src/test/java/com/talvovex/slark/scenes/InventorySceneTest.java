package com.talvovex.slark.scenes;

import static org.junit.Assert.assertEquals;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.uinew.UpgradeDetailPanel.ItemKind2;
import com.talvovex.warcry.DesktopGame;

import java.util.List;

import org.junit.Test;

/**
 * The unit inventory in a real LWJGL3 window (under Xvfb), on the test run's profile.
 */
public class InventorySceneTest {

    @Test
    @SuppressWarnings("unchecked")
    public void equippingARegularUnitWhenTheThreeFirstSlotsAreFullIsRefused() {
        DesktopGame.play(() -> new InventoryScene(ItemKind2.Unit, 0), scene -> {
            // a new profile has three unit slots (player_first_unit_slots)
            List<SlotCell> equipped = (List<SlotCell>) DesktopGame.get(scene, "equippedSlots");
            assertEquals(3, equipped.size());
            DynamicIndex.UnitData unit = Game.dynamicData.getUnit("u001");
            SlotCell<DynamicIndex.UnitData> stashSlot = new SlotCell<DynamicIndex.UnitData>(unit, 1);
            Object[] before = new Object[equipped.size()];
            try {
                for (int i = 0; i < before.length; i++) {
                    before[i] = equipped.get(i).getUnit();
                    equipped.get(i).setUnit(unit);
                }
                // the player's tap that equips a unit from the stash
                DesktopGame.call(scene, "onSlotClick", stashSlot, 2, false);
                assertEquals(unit, stashSlot.getUnit());
            } finally {
                // the saved profile stays as the other tests find it
                for (int i = 0; i < before.length; i++)
                    equipped.get(i).setUnit((DynamicIndex.UnitData) before[i]);
            }
        });
    }
}
