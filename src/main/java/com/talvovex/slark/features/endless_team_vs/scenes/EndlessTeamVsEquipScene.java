/*
 * Lets the player re-equip one member of their endless team-vs roster from the shared profile
 * inventory. loadSlots turns the member's equipment and the inventory into item arrays, counts the
 * inventory by lid, keeps copies of both lists and records per-name counts. onExit, in Equip mode,
 * recounts the slot contents. If any name is new or has grown in number, the non-empty saved
 * copies are written back, the profile is saved and an exception is thrown. Otherwise the slots
 * are written into the member's equipment and the inventory, and the member's hash is rebuilt.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.scenes.InventoryScene;
import com.talvovex.slark.uinew.UpgradeDetailPanel.ItemKind2;
import com.talvovex.slark.utils.GameDataUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class EndlessTeamVsEquipScene extends InventoryScene {

    private final EndlessTeamVSUserData teamData;
    private final int teamIndex;
    private ArrayList<String> memberEquipments;

    /**
     * Equip mode with six fixed slots and no consumables. memberEquipments is the member's own
     * list object, so edits go straight into profile data. teamIndex must be a valid index of
     * MyTeam.
     */
    public EndlessTeamVsEquipScene(int teamIndex) {
        super(ItemKind2.Equip, 0);
        this.teamData = Game.profile.endlessTeamVsUserData;
        this.allowExtraSlots = false;
        this.initialSlotCount = 6;
        this.allowConsumables = false;
        this.teamIndex = teamIndex;
        this.memberEquipments = teamData.MyTeam.get(teamIndex).Equipments;
        teamData.MyTeam.get(teamIndex).checkHashEquipments();
    }

    /**
     * Used for undo change equipments
     */
    private void commitEquipments() {
        Game.profile.triedtomodifyinventory = true;
        // Restores only when a non-empty snapshot exists and the mode is Equip. With an empty
        // snapshot the member list and the stored profile stay untouched.
        if (originalUnits != null && originalUnits.size() > 0) {
            ItemKind2 currentMode = mode;
            if (currentMode == ItemKind2.Equip) {
                memberEquipments.clear();
                memberEquipments.addAll(originalUnits);
                Game.profileStore.save();
            }
        }
    }

    /**
     * Same restore rule as commitEquipments, applied to the profile inventory and its stash copy.
     */
    private void commitInventory() {
        Game.profile.triedtomodifyinventory = true;
        if (stashCopy != null && stashCopy.size() > 0) {
            ItemKind2 currentMode = mode;
            if (currentMode == ItemKind2.Equip) {
                Game.profile.inventory.clear();
                Game.profile.inventory.addAll(stashCopy);
                Game.profileStore.save();
            }
        }
    }

    /**
     * Gathers the names now in the equipped and stash slots into temporary lists and counts both
     * into afterCounts. It then compares the result against beforeCounts and clears everything, so
     * the next call starts from empty maps.
     */
    private void checkModifications() {
        final ArrayList<String> newArmy;
        final ArrayList<String> newUnits;

        newArmy = new ArrayList<String>();
        newUnits = new ArrayList<String>();

        collectUnitNames(equippedSlots, newUnits);
        collectArmyNames(stashSlots, newArmy);

        afterCounts.clear();
        countItems(afterCounts, newUnits);
        countItems(afterCounts, newArmy);

        verifyNoExtraItems();

        newArmy.clear();
        newUnits.clear();
        afterCounts.clear();
    }

    /**
     * Only new names or higher counts fail, so removing items passes. With before {a:1, b:2},
     * after {a:1, b:1} passes, {a:2} throws "items are changed", and {c:1} throws the new-item
     * error. Both commits run before each throw.
     */
    private void verifyNoExtraItems() {
        Iterator<Map.Entry<String, Integer>> itEntries = afterCounts.entrySet()
                .iterator();
        while (itEntries.hasNext()) {
            Map.Entry<String, Integer> entry = itEntries.next();
            if (entry != null) {
                Integer oldCount = beforeCounts.get(entry.getKey());
                if (oldCount == null) {
                    commitInventory();
                    commitEquipments();
                    throw new RuntimeException(
                            "new item found when closing DataManagerScene");
                } else {
                    if (entry.getValue() > oldCount) {
                        commitInventory();
                        commitEquipments();
                        throw new RuntimeException("items are changed");
                    }
                }
            }
        }
    }

    @Override
    public void onExit() {
        // Writes back only if the profile is still the object captured in loadSlots. A replaced
        // profile leaves this scene's edits unapplied.
        if (profileSnapshot == Game.profile) {
            switch (mode) {
                case Equip: {
                    // The check runs before the slots overwrite the lists, so a failed check
                    // restores the snapshots instead of saving altered contents.
                    checkModifications();
                    collectUnitNames(equippedSlots, memberEquipments);
                    collectArmyNames(stashSlots, Game.profile.inventory);
                    // The hash is rebuilt only after the new equipment is in place.
                    teamData.MyTeam.get(teamIndex).makeHashEquipments();
                    Game.profile.compare_map_before_and_after2();
                    break;
                }
                default: {
                    // do nothing
                }
            }
        }
    }

    @Override
    protected void loadSlots() {
        final ArrayList<String> newUnits = memberEquipments;
        profileSnapshot = Game.profile;

        switch (mode) {
            case Equip: {
                equipments = GameDataUtils.toItemArrayChecked(newUnits);
                inventory = GameDataUtils.toItemArrayChecked(Game.profile.inventory);

                // The first occurrence of a lid adds the item to equipItems, so equipItems holds
                // one entry per distinct lid. Inventory [a, a, b] gives counts {a:2, b:1} and
                // equipItems [a, b].
                for (int i = 0, len = inventory.length; i < len; i++) {
                    Equipment item = inventory[i];
                    if (!equipCounts.containsKey(item.lid)) {
                        equipCounts.put(item.lid, 1);
                        equipItems.add(item);
                    } else {
                        int c = equipCounts.get(item.lid) + 1;
                        equipCounts.put(item.lid, c);
                    }
                }
                // Snapshots taken before any edit, used by the commit methods to roll back.
                originalUnits = new ArrayList<String>(newUnits);
                stashCopy = new ArrayList<String>(Game.profile.inventory);
                // Both lists count into one map, so moving an item between the equipped and stash
                // slots keeps its total and passes the exit check.
                countItems(beforeCounts, newUnits);
                countItems(beforeCounts, Game.profile.inventory);
                Game.profile.compare_map_before_and_after2();
                break;
            }
            default:
                break;
        }
    }
}
