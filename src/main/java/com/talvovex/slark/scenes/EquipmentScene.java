/*
 * Lets a player move items between one hero's equipment slots and the profile inventory, while
 * making sure no item is created in the process. loadSlots records the profile, builds item
 * arrays, keeps copies of both name lists and tallies every item in beforeCounts. onExit acts only
 * if the profile is still the same object. It recounts what the slots now hold and, only if no
 * item is new or more numerous, writes the slots back into the hero and inventory and rehashes the
 * hero's equipment. A failed check restores the saved copies and throws.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.uinew.UpgradeDetailPanel;
import com.talvovex.slark.utils.GameDataUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * This modifies equipment slots of a hero in-place.
 */
public class EquipmentScene extends InventoryScene {
    
    private int cityIndex;
    private int teamIndex;
    private NwUserData.NwHero hero;
    /**
     * List taken from the hero: onExit refills it from the equipped slots, and commitEquipments
     * refills it from originalUnits.
     */
    private ArrayList<String> equipment;
    
    public EquipmentScene(int firstSlot, int cityIndex, int teamIndex) {
        super(UpgradeDetailPanel.ItemKind2.Equip, firstSlot);
        this.cityIndex = cityIndex;
        this.teamIndex = teamIndex;
        // cityIndex picks an id from NwUserData.cityIds, and teamIndex picks the hero from that
        // city's team list.
        this.hero = Game.profile.nwData.GetCity(NwUserData.cityIds[cityIndex]).team.get(teamIndex);
        this.equipment = hero.getEquipment();
        // Equipment mode offers exactly five slots, with no extra slots and no consumables.
        allowExtraSlots = false;
        initialSlotCount = 5;
        allowConsumables = false;
        hero.checkHashEquipments();
    }
    
    private void commitEquipments() {
        Game.profile.triedtomodifyinventory = true;
        // With a null or empty saved copy nothing is written and the profile is not saved.
        if (originalUnits != null && originalUnits.size() > 0) {
            switch (mode) {
                case Equip: {
                    equipment.clear();
                    equipment.addAll(originalUnits);
                    Game.profileStore.save();
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    private void commitInventory() {
        Game.profile.triedtomodifyinventory = true;
        if (stashCopy != null && stashCopy.size() > 0) {
            switch (mode) {
                case Equip: {
                    Game.profile.inventory.clear();
                    Game.profile.inventory.addAll(stashCopy);
                    Game.profileStore.save();
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    /**
     * Rebuilds afterCounts from fresh lists of equipped and stash names, then compares it with
     * beforeCounts. The map is cleared before tallying, so an earlier run leaves nothing behind,
     * and cleared again afterwards.
     */
    private void checkModifications() {
        ArrayList<String> army;
        ArrayList<String> equiment;
        
        equiment = new ArrayList<String>();
        army = new ArrayList<String>();
        collectUnitNames(equippedSlots, equiment);
        collectArmyNames(stashSlots, army);
        
        afterCounts.clear();
        countItems(afterCounts, equiment);
        countItems(afterCounts, army);
        verifyNoExtraItems();
        
        army.clear();
        equiment.clear();
        
        afterCounts.clear();
    }
    
    // Restores the saved lists and fails if an item appeared or its count grew.
    private void verifyNoExtraItems() {
        for (Map.Entry<String, Integer> entry : afterCounts.entrySet()) {
            if (entry != null) {
                Integer countBefore = beforeCounts.get(entry.getKey());
                if (countBefore == null) {
                    commitInventory();
                    commitEquipments();
                    throw new RuntimeException("new item found when closing DataManagerScene");
                }
                // Only growth fails: with beforeCounts {sword:1, shield:2}, an after-count of
                // shield 3 throws, while shield 1 passes.
                if (entry.getValue() > countBefore) {
                    commitInventory();
                    commitEquipments();
                    throw new RuntimeException("items are changed");
                }
            }
        }
    }
    
    @Override
    public void onExit() {
        // If Game.profile was replaced since loadSlots, nothing is checked or written, so slots
        // built from an old profile never reach a new one.
        if (profileSnapshot == Game.profile) {
            switch (mode) {
                case Equip: {
                    // The check runs before the lists are overwritten, so a throw leaves the hero
                    // and inventory with their saved contents.
                    checkModifications();
                    collectUnitNames(equippedSlots, equipment);
                    collectArmyNames(stashSlots, Game.profile.inventory);
                    hero.makeHashEquipments();
                    Game.profile.compare_map_before_and_after2();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void loadSlots() {
        this.profileSnapshot = Game.profile;
        switch (mode) {
            case Equip:
                equipments = GameDataUtils.toItemArrayChecked(equipment);
                inventory = GameDataUtils.toItemArrayChecked(Game.profile.inventory);
                for (int i = 0; i < inventory.length; i++) {
                    Equipment e = inventory[i];
                    // Each distinct lid gets one entry in equipItems and a running count in
                    // equipCounts; inventory lids A, B, A give two items and counts {A:2, B:1}.
                    if (!equipCounts.containsKey(e.lid)) {
                        equipCounts.put(e.lid, 1);
                        equipItems.add(e);
                    } else {
                        int c = equipCounts.get(e.lid);
                        c++;
                        equipCounts.put(e.lid, c);
                    }
                } 
                originalUnits = new ArrayList<String>(equipment);
                stashCopy = new ArrayList<String>(Game.profile.inventory);
                
                // Both lists feed the same map, so a count is the total across equipped and
                // inventory, matching how afterCounts is built on exit.
                countItems(beforeCounts, equipment);
                countItems(beforeCounts, Game.profile.inventory);
                Game.profile.compare_map_before_and_after2();
                break;
            default:
                break;
        }
    }

}
