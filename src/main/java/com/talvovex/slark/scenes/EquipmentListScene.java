/*
 * Inventory screen for solo equipment. loadSlots captures the current profile store and reads the
 * equipped list and the inventory into arrays. It also collapses duplicate inventory items by lid
 * into a count. onExit writes the equipped and stash slots back only if the profile store is still
 * the one captured in loadSlots.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.uinew.UpgradeDetailPanel;
import com.talvovex.slark.utils.GameDataUtils;

import java.util.ArrayList;

public class EquipmentListScene extends InventoryScene {

    private final ArrayList<String> soloEquipments;

    public EquipmentListScene(int tab) {
        super(UpgradeDetailPanel.ItemKind2.Equip, tab);
        // This screen allows no extra slots and no consumables, and starts with six slots.
        allowExtraSlots = false;
        initialSlotCount = 6;
        allowConsumables = false;

        soloEquipments = Game.profile.dummyUserData.soloEquipmentsList;
    }

    @Override
    public void onExit() {
        // If the profile store was replaced while the screen was open, the slot changes are not
        // written back.
        if (profileSnapshot == Game.profileStore) {
            switch (mode) {
                case Equip:
                    collectUnitNames(equippedSlots, this.soloEquipments);
                    collectArmyNames(stashSlots, Game.profile.inventory);

                    Game.profile.compare_map_before_and_after2();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void loadSlots() {
        profileSnapshot = Game.profileStore;
        switch (mode) {
            case Equip:
                this.equipments = GameDataUtils.toItemArrayChecked(this.soloEquipments);
                this.inventory = GameDataUtils.toItemArrayChecked(Game.profile.inventory);

                // Keeps one item per lid and counts its copies. For example, an inventory of A, B,
                // A gives the items A and B with counts of 2 and 1.
                for (int i = 0; i < this.inventory.length; i++) {
                    Equipment equip = this.inventory[i];
                    if (!equipCounts.containsKey(equip.lid)) {
                        equipCounts.put(equip.lid, 1);
                        equipItems.add(equip);
                    } else {
                        int nc = equipCounts.get(equip.lid) + 1;
                        equipCounts.put(equip.lid, nc);
                    }
                }

                Game.profile.compare_map_before_and_after2();

                break;
            default:
                break;
        }
    }
}
