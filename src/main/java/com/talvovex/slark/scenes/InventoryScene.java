/*
 * Runs a popup where the player moves units or equipment between a row of equipped slots and a
 * scrollable stash grid, sells them and unlocks more slots. getLoadProgress calls loadSlots first,
 * which turns the profile's id lists into entry arrays, per-id stash counts and load-time copies;
 * create then builds the slot widgets from those fields. A double tap, or the detail panel's equip
 * button, which passes a tap count of 2, moves an item between row and stash, and a single tap
 * shows it in the detail panel. The stash shows each id once with its count as the slot level, and
 * every move or sale checks these counts against the load-time totals, ending the process on a
 * mismatch. onExit, also run on pause, writes the slot contents back into the profile lists.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.TutorialStep;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.ActorGestureHandler;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.uinew.UpgradeDetailPanel;
import com.talvovex.slark.uinew.UpgradeDetailPanel.DisplayMode;
import com.talvovex.slark.uinew.UpgradeDetailPanel.ItemKind2;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Popup scene for managing units and equipment.
 */
public class InventoryScene extends TablePopupScene {

    /**
     * Selects which profile lists the scene edits: Unit works on units and army, Equip on
     * equipments and inventory, and other values leave most branches doing nothing.
     */
    protected ItemKind2 mode;
    /**
     * Equipped unit entries, padded in loadSlots to at least six entries so create can read
     * units[i] for each of the first six positions.
     */
    private DynamicIndex.UnitData[] units;
    /**
     * Stash unit entries, one per occurrence in the profile list; used to count duplicates and to
     * collect resources.
     */
    private DynamicIndex.UnitData[] army;
    /**
     * Equipped equipment entries; also loaded in Unit mode because the detail panel receives them
     * when it shows a unit.
     */
    protected DynamicIndex.Equipment[] equipments;
    /**
     * Stash equipment entries, one per occurrence in the profile's inventory list.
     */
    protected DynamicIndex.Equipment[] inventory;

    /**
     * Sizes the popup to 92% by 85% of the scaled screen and creates the empty slot lists and
     * count maps; no profile data is read until getLoadProgress runs loadSlots. focusIndex names
     * the row slot whose details open first, and -1 matches none.
     */
    public InventoryScene(ItemKind2 mode, int focusIndex) {
        super(GameConfig.scaledWidth * 0.92f, GameConfig.scaledHeight * 0.85f);
        this.mode = mode;
        this.focusIndex = focusIndex;
        equippedSlots = new ArrayList<SlotCell>();
        allSlots = new ArrayList<SlotCell>();
        equipItems = new ArrayList<DynamicIndex.Equipment>();
        unitItems = new ArrayList<DynamicIndex.UnitData>();
        stashSlots = new ArrayList<SlotCell>();
        equipCounts = new XorIntMap();
        unitCounts = new XorIntMap();
    }

    public static InventoryScene forMode(ItemKind2 mode, int focusIndex) {
        return new InventoryScene(mode, focusIndex);
    }

    /**
     * Map from item id to count that never holds a count as given: put stores value XOR
     * creationKey and get XORs again, which restores it because x ^ k ^ k equals x. containsKey,
     * remove and iteration work on the keys as usual but see the stored values. Example with a key
     * of 123456: put 3 stores 123459 and get returns 3.
     */
    public static class XorIntMap extends HashMap<CharSequence, Integer> {

        private static final long serialVersionUID = 1L;

        /**
         * Clock milliseconds modulo 1,000,000 taken when the map is built, so each map gets its
         * own key in the range 0 to 999,999.
         */
        private final int creationKey = (int) (System.currentTimeMillis() % 1000000);

        @Override
        public Integer get(Object key) {
            // A missing key gives null, so callers check containsKey before unboxing to int, as
            // the four getters below do.
            Integer stored = super.get(key);
            if (stored == null) {
                return null;
            } else {
                return stored.intValue() ^ creationKey;
            }
        }

        @Override
        public Integer put(CharSequence key, Integer value) {
            // Null is stored unchanged so that get still reads it back as null.
            if (value != null) {
                return super.put(key, Integer.valueOf(value.intValue() ^ creationKey));
            } else {
                return super.put(key, null);
            }
        }
    }

    /**
     * Compared against each row position in create; the string constructor sets -1, which matches
     * no slot.
     */
    private int focusIndex = 0;

    /**
     * Stash count for an equipment id, or -1 when the id has no entry; callers use -1 to tell "not
     * in the stash" apart from a real count.
     */
    private int getEquipCountOrNone(CharSequence equip) {
        if (equipCounts.containsKey(equip)) {
            return equipCounts.get(equip);
        } else {
            return -1;
        }
    }

    /**
     * Same lookup but an absent id counts as 0, which lets the delayed check add the result
     * straight into a total.
     */
    private int getEquipCount(CharSequence equip) {
        if (equipCounts.containsKey(equip)) {
            return equipCounts.get(equip);
        } else {
            return 0;
        }
    }

    /**
     * Unit-mode counterpart of getEquipCountOrNone: -1 when the unit id has no stash entry.
     */
    private int getUnitCountOrNone(CharSequence unit) {
        if (unitCounts.containsKey(unit)) {
            return unitCounts.get(unit);
        } else {
            return -1;
        }
    }

    /**
     * Unit-mode counterpart of getEquipCount: 0 when the unit id has no stash entry.
     */
    private int getUnitCount(CharSequence unit) {
        if (unitCounts.containsKey(unit)) {
            return unitCounts.get(unit);
        } else {
            return 0;
        }
    }

    /**
     * Returns one item taken off the row to the stash: a new id claims the first empty stash cell
     * at count 1, and a known id raises its count and the level shown on its cell. Callers clear
     * the row slot before calling, so the delayed check's expected total is the remaining row
     * copies plus the new stash count. Example: the stash shows 2 of an item, one more is
     * unequipped, the count becomes 3, the cell shows 3 and the check expects row copies plus 3.
     */
    private void addItemToSlots(DynamicIndex.CommonEntry equip) {
        if (equip == null) {
            return;
        }
        if (mode == ItemKind2.Unit) {
            int equipCount = getUnitCountOrNone(equip.lid);

            for (int i = 0; i < stashSlots.size(); i++) {
                SlotCell slot = stashSlots.get(i);
                // Cells are scanned in grid order; with no count yet the first empty cell is
                // taken, otherwise only the cell already showing this id is updated, so a known id
                // never gets a second cell.
                if (equipCount <= 0 && slot.getUnit() == null) {
                    unitCounts.put(equip.lid, Integer.valueOf(1));
                    slot.setUnit(equip);
                    slot.setLevel(1);
                    break;
                } else if (equipCount > 0 && (slot.getUnit() != null) && slot.getUnit().lid.equals(equip.lid)) {
                    equipCount += 1;
                    unitCounts.put(equip.lid, Integer.valueOf(equipCount));
                    slot.setLevel(equipCount);
                    break;
                }
            }

            // For a new id the local count is still -1 here while the map holds 1, so 1 is passed
            // as the expected stash count.
            verifyUnitCountAsync(countEquippedUnit(equipCount >= 0 ? equipCount : 1, equip.lid), equip.lid);
        } else if (mode == ItemKind2.Equip) {
            int equipCount = getEquipCountOrNone(equip.lid);
            // A new id gets count 1 before the scan, so the count is recorded even when no empty
            // cell is found.
            if (-1 == equipCount) {
                equipCounts.put(equip.lid, Integer.valueOf(1));

                for (int i = 0; i < stashSlots.size(); i++) {
                    SlotCell slot = stashSlots.get(i);
                    if (slot.getUnit() == null) {
                        slot.setUnit(equip);
                        slot.setLevel(1);
                        break;
                    }
                }
            } else {
                // Known id: the count rises by one and the single cell showing this id displays
                // the new total.
                equipCount += 1;
                equipCounts.put(equip.lid, Integer.valueOf(equipCount));

                for (int i = 0; i < stashSlots.size(); i++) {
                    SlotCell slot = stashSlots.get(i);
                    if (slot.getUnit() != null && slot.getUnit().lid.equals(equip.lid)) {
                        slot.setLevel(equipCount);
                        break;
                    }
                }
            }

            verifyEquipCountAsync(countEquippedEquip(equipCount >= 0 ? equipCount : 1, equip.lid), equip.lid);
        }
    }

    /**
     * Picks the most frequent qualifying id from counts and sends its count to the server in the
     * background. Called from initDetailPanel in Equip mode with the counts taken at load.
     */
    public static void reportFrequentItem(final HashMap<String, Integer> counts) {
        long now = System.currentTimeMillis();
        // Runs at most once per five minutes per session, because Game.SessionState.lastTime is
        // static and is set before the work is queued.
        if (now - Game.SessionState.lastTime < 1000 * 60 * 5) {
            return;
        }

        Game.SessionState.lastTime = now;

        // The scan and the server call run on Game.executor, so the calling scene returns at once.
        Game.executor.execute(new Runnable() {
            @Override
            public void run() {
                String biggestKey = "";
                int biggest = 0;

                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    // An id qualifies only if seen more than four times and at least six
                    // characters long, with "crh" as its first three characters and its last three
                    // parsing to a number above 34; a non-numeric ending becomes 0 and is skipped.
                    // Example: an id ending in "041" with a count of 7 qualifies, since 41 > 34
                    // and 7 > 4.
                    if (e != null && e.getValue() > 4 && e.getKey().length() >= 6) {
                        String start = e.getKey().substring(0, 3);
                        String end = e.getKey().substring(e.getKey().length() - 3, e.getKey().length());
                        int endInt = 0;
                        try {
                            endInt = Integer.valueOf(end);
                        } catch (NumberFormatException ex) {
                        }
                        if (start.equals("crh") && endInt > 34) {
                            // The strict comparison keeps the first entry met on a tie, and map
                            // iteration order decides which entry that is.
                            if (e.getValue() > biggest) {
                                biggestKey = e.getKey();
                                biggest = e.getValue();
                            }
                        }
                    }
                }

                // Only the single highest count and its id are sent; every other report field is
                // zero or null.
                if (biggest > 0) {
                    GameServerApi.reportVipPoints(null, 0, 0, 0, 0, 0, biggest, biggestKey);
                }
            }
        });
    }

    /**
     * Stash cell chosen as the quick-sell target by a single tap in Equip mode; any hiding of the
     * quick-sell button clears it.
     */
    private SlotCell<DynamicIndex.Equipment> selectedSlot;
    /**
     * Resource batch created in getLoadProgress, handed to every slot and to the detail panel, and
     * disposed in dispose.
     */
    private ResourceBag loadedResources;

    /**
     * Sells every stash copy of the selected equipment after confirmation. It acts only for a
     * sellable item with more than one copy, the same case in which onSlotClick shows the button.
     */
    private void quickSellSelectedEquipment() {
        if (selectedSlot != null) {
            DynamicIndex.Equipment unit = selectedSlot.getUnit();

            if (unit != null) {
                DynamicIndex.Equipment2 equipData = unit.getDetails();
                // This count, read before the dialog, sets the dialog text and the payout; the
                // removal loop below uses a fresh read taken when the player confirms.
                final int cnt = equipCounts.get(unit.lid);
                if (equipData.sellable && cnt > 1) {
                    // Runs the full load-time comparison first, which ends the process if the
                    // slots now hold more of any id than at load.
                    checkModifications();

                    // A unit sell price above 1,000,000 ends the process before anything is sold.
                    if (GameDataUtils.getItemSellPrice(unit) > 1000000) {
                        System.out.println("talvovex DataManagerScene.quickSellSelectedEquipment ============================== ");
                        System.exit(0);
                    }

                    Game.sceneManager.pushResultScene(new YesNoDialogScene(Game.tModel.quick_sell_items_tmp(cnt), Game.tModel.are_you_sure_question),
                        new Listener2<Boolean>() {
                            @Override
                            public void accept(Object source, Boolean yes) {
                                if (yes) {
                                    int equipCount = equipCounts.get(unit.lid);
                                    // After remove the id must be gone; reading back the same
                                    // count means the entry is still there, and the process ends.
                                    equipCounts.remove(unit.lid);
                                    Integer countAfterRemove = equipCounts.get(unit.lid);
                                    if (countAfterRemove != null && countAfterRemove.intValue() == equipCount) {
                                        System.out.println("talvovex DataManagerScene.quickSellSelectedEquipment ============================== ");
                                        System.exit(0);
                                    }
                                    // The expected total is just the row copies, since the stash
                                    // now holds none of this id.
                                    verifyEquipCountAsync(countEquippedEquip(0, unit.lid), unit.lid);
                                    // The profile loses one copy per counted item, the currency
                                    // gains the unit price times the earlier count, and the
                                    // profile is saved.
                                    for (int i = 0; i < equipCount; i++) {
                                        RewardUtils.removeEquipment(unit.lid);
                                    }
                                    CostUtils.add(GameDataUtils.getItemSellPrice(unit) * cnt);
                                    Game.profileStore.save();

                                    // The emptied cell can take this id again through
                                    // addItemToSlots if a copy is later unequipped.
                                    selectedSlot.setUnit(null);
                                    selectedSlot.setLevel(0);
                                    selectedSlot = null;
                                    detailPanel.clearContent();
                                    setQuickSellVisible(false);
                                }
                            }
                        });
                }
            }
        }
    }

    /**
     * Per-id occurrence counts across the equipped and stash lists, filled once in loadSlots;
     * every later comparison uses them as the limit.
     */
    protected HashMap<String, Integer> beforeCounts = new HashMap<String, Integer>();
    /**
     * Scratch map that checkModifications rebuilds and clears on each call.
     */
    protected HashMap<String, Integer> afterCounts = new HashMap<String, Integer>();
    /**
     * Copy of the profile's stash list at load, put back by commitInventory.
     */
    protected ArrayList<String> stashCopy = null;
    /**
     * Copy of the profile's equipped list at load, put back by commitEquipments.
     */
    protected ArrayList<String> originalUnits = null;
    /**
     * When false, each of the slotCount row positions becomes a usable slot regardless of how many
     * the profile has unlocked.
     */
    protected boolean allowExtraSlots = true;
    /**
     * Number of row positions; 0 means the default of 6.
     */
    protected int initialSlotCount = 0;
    /**
     * When false, addEquipToSlot refuses consumable equipment.
     */
    protected boolean allowConsumables = true;
    /**
     * Usable row slots in row order; usable positions are a prefix of the row, so list index i is
     * the slot whose user object is i.
     */
    protected ArrayList<SlotCell> equippedSlots;
    /**
     * Row slots followed by stash cells; a slot's position here is the index passed to sellItem
     * and matched in showSlotDetail.
     */
    protected ArrayList<SlotCell> allSlots;
    /**
     * Distinct stash units in order of first appearance, one stash cell each.
     */
    private ArrayList<DynamicIndex.UnitData> unitItems;
    /**
     * Distinct stash equipment in order of first appearance, one stash cell each.
     */
    protected ArrayList<DynamicIndex.Equipment> equipItems;
    /**
     * Stash cells in grid order, including the empty ones that returned items can fill.
     */
    protected ArrayList<SlotCell> stashSlots;
    /**
     * Stash count per equipment id; ids are removed when their count reaches 0.
     */
    protected XorIntMap equipCounts;
    protected XorIntMap unitCounts;
    /**
     * First stash cell, handed to the unit tutorial as its target.
     */
    private Actor firstSlot;

    /**
     * Shows the tapped item and owns the sell and equip buttons whose listeners showSlotDetail
     * rebuilds on each selection.
     */
    UpgradeDetailPanel detailPanel;
    /**
     * The same object as detailPanel, read later by the tutorial suppliers.
     */
    private UpgradeDetailPanel actionPanel;

    /**
     * Hidden until showSlotDetail shows equipment whose id starts with "ece"; the share listener
     * hides it again.
     */
    Button captureButton;

    /**
     * Sells one item from the slot at position index in allSlots after confirmation. A row slot is
     * emptied and the items after it in its group shift left; a stash cell loses one from its
     * count and clears at zero. In both cases the profile loses one copy and the detail panel's
     * sell value is credited.
     */
    protected void sellItem(final int index) {
        checkModifications();

        String title = "";
        // The title depends on mode; any other mode leaves it empty.
        switch (mode) {
            case Equip:
                title = Game.tModel.sell_equip;
                break;
            case Hero:
                title = Game.tModel.sell_hero;
                break;
            case Unit:
                title = Game.tModel.sell_unit;
                break;
            default:
                break;
        }

        Game.sceneManager.pushResultScene(new YesNoDialogScene(title, Game.tModel.are_you_sure_question),
            new Listener2<Boolean>() {
                @Override
                public void accept(Object source, Boolean yes) {
                    // Runs on both answers: a sell value above 1,000,000 ends the process before
                    // the choice is checked.
                    if (detailPanel.getSellValue() > 1000000) {
                        System.out.println("talvovex DataManagerScene ============================== ");
                        System.exit(0);
                    }
                    if (yes) {
                        SlotCell slot = allSlots.get(index);
                        // The cell may have been emptied while the dialog was open; nothing is
                        // sold then.
                        if (slot.getUnit() == null) {
                            return;
                        }
                        String unitId = slot.getUnit().lid;
                        Game.profile.upgradeData.getLevelIndexOf(unitId);
                        // Row slots carry their row position as user object and stash cells carry
                        // -1, so this tests for a row slot.
                        boolean isSelected = (-1 != ((Integer) slot.getUserObject()).intValue());

                        if (isSelected) {
                            slot.setLevel(0);
                            slot.setUnit(null);
                            for (int i = 0; i < allSlots.size(); i++) {
                                SlotCell otherSlot = allSlots.get(i);
                                otherSlot.setSelected(false);
                            }

                            int cnt = (Integer) slot.getUserObject();
                            int start = cnt;
                            // Row positions form two groups, 0 to 3 and 4 to 5, and shifting stays
                            // inside the group. Example: selling slot 1 with A, B, C, D in slots 0
                            // to 3 leaves A, C, D and an empty slot 3, while slots 4 and 5 do not
                            // move.
                            int end = (cnt < 4 ? 4 : 6);
                            end = Math.min(end, equippedSlots.size());

                            for (int i = start; i < end; i++) {
                                SlotCell s = equippedSlots.get(i);
                                if (i < end - 1) {
                                    SlotCell nextSlot = equippedSlots.get(i + 1);
                                    s.setUnit(nextSlot.getUnit());
                                } else {
                                    s.setUnit(null);
                                }
                            }
                            detailPanel.clearContent();
                            setQuickSellVisible(false);

                        } else if (mode == ItemKind2.Equip) {
                            DynamicIndex.Equipment unit = (DynamicIndex.Equipment) slot.getUnit();
                            // -1 means the id has no stash entry, so nothing is sold.
                            int equipCount = getEquipCountOrNone(unit.lid);
                            if (equipCount == -1) {
                                return;
                            }
                            equipCount -= 1;
                            // Expected total after the sale: row copies plus the lowered count.
                            verifyEquipCountAsync(countEquippedEquip(equipCount, unit.lid), unit.lid);

                            equipCounts.put(unit.lid, Integer.valueOf(equipCount));
                            // At zero the id leaves the map and its cell is emptied; the process
                            // ends if the key is still present.
                            if (equipCount == 0) {
                                equipCounts.remove(unit.lid);
                                if (equipCounts.containsKey(unit.lid)) {
                                    System.out.println("talvovex DataManagerScene ============================== ");
                                    System.exit(0);
                                }
                                slot.setLevel(0);
                                slot.setUnit(null);
                                detailPanel.clearContent();
                                for (int i = 0; i < allSlots.size(); i++) {
                                    SlotCell otherSlot = allSlots.get(i);
                                    otherSlot.setSelected(false);
                                }
                            } else {
                                slot.setLevel(equipCount);
                                // Reading back the old count means the new one was not stored, and
                                // the process ends.
                                if (getEquipCountOrNone(slot.getUnit().lid) == equipCount + 1) {
                                    System.out.println("talvovex DataManagerScene ============================== ");
                                    System.exit(0);
                                }
                            }

                            // The quick-sell button stays shown only while more than one copy
                            // remains.
                            updateQuickSell(equipCount);

                        } else {
                            DynamicIndex.UnitData unit = (DynamicIndex.UnitData) slot.getUnit();

                            // The unit's upgrade record is removed before its count is looked up
                            // or lowered.
                            Game.profile.upgradeData.removeUpgrade(unit.lid);

                            int unitCount = getUnitCountOrNone(unit.lid);
                            if (unitCount == -1) {
                                return;
                            }
                            unitCount -= 1;
                            verifyUnitCountAsync(countEquippedUnit(unitCount, unit.lid), unit.lid);

                            unitCounts.put(unit.lid, Integer.valueOf(unitCount));
                            if (unitCount == 0) {
                                unitCounts.remove(unit.lid);
                                if (unitCounts.containsKey(unit.lid)) {
                                    System.out.println("talvovex DataManagerScene ============================== ");
                                    System.exit(0);
                                }
                                slot.setLevel(0);
                                slot.setUnit(null);
                                detailPanel.clearContent();
                                for (int i = 0; i < allSlots.size(); i++) {
                                    SlotCell otherSlot = allSlots.get(i);
                                    otherSlot.setSelected(false);
                                }
                            } else {
                                slot.setLevel(unitCount);
                                DynamicIndex.UnitData data = (DynamicIndex.UnitData) slot.getUnit();
                                if (getUnitCountOrNone(data.lid) == unitCount + 1) {
                                    System.out.println("talvovex DataManagerScene.pushSceneReturnResult ============================== ");
                                    System.exit(0);
                                }
                            }

                            updateQuickSell(unitCount);
                        }

                        // Removes exactly one copy from the profile, for row slots as well as
                        // stash cells.
                        if (mode == ItemKind2.Equip) {
                            RewardUtils.removeEquipment(unitId);
                        } else {
                            RewardUtils.removeUnit(unitId);
                        }
                        // Credits the value the detail panel showed for the sold item.
                        CostUtils.add(detailPanel.getSellValue());
                    }
                }
            });
    }

    /**
     * Opens the unlock prompt after a quarter-second delay.
     */
    public void unlockSlotMenu() {
        showUnlockSlotPrompt(0.25f);
    }

    /**
     * Shows the quick-sell button only when more than one copy is held, with text built from the
     * count; a count of 0 or 1 hides it.
     */
    private void updateQuickSell(int cnt) {
        boolean visible = (cnt > 1);
        setQuickSellVisible(visible);
        if (visible && quickSellButton != null) {
            quickSellButton.setText(Game.tModel.quick_sell_items_tmp(cnt));
        }
    }

    private Cell<TextButton> quickSellCell;
    private TextButton quickSellButton;

    /**
     * Puts the button into its table cell or takes it out; the cell exists only in Equip mode.
     * Hiding also drops selectedSlot, so a quick-sell target is kept only while the button can be
     * shown.
     */
    private void setQuickSellVisible(boolean visible) {
        if (quickSellCell != null) {
            quickSellCell.setActor(visible ? quickSellButton : null);
        }
        if (!visible) {
            selectedSlot = null;
        }
    }

    /**
     * The price is read at the current slot count, which is the price of the next slot: with 4
     * unit slots unlocked it is unitSlotPrices[4]. A null entry, or a mode other than Unit and
     * Equip, shows a price of zero. The dialog appears after the given delay, and a yes calls
     * unlockSlot.
     */
    private void showUnlockSlotPrompt(float seconds) {
        DynamicIndex.ConstantsData constants = Game.dynamicData.constants;
        DynamicIndex.PriceData cost = null;
        if (mode == ItemKind2.Unit) {
            cost = constants.unitSlotPrices[Game.profile.getUnitSlots()];
        } else if (mode == ItemKind2.Equip) {
            cost = constants.equipmentSlotPrices[Game.profile.getEquipmentSlots()];
        }
        if (cost == null) {
            cost = new DynamicIndex.PriceData(0, 0);
        }

        Game.sceneManager.pushResultSceneAfter(new YesNoDialogScene(Game.tModel.unlock_new_slot, Game.tModel.unlock_new_slot_description, cost),
            seconds,
            new Listener2<Boolean>() {
                @Override
                public void accept(Object source, Boolean yes) {
                    if (yes)
                        unlockSlot();
                }
            });
    }

    /**
     * Raises the profile's slot count for the mode by one, then closes this scene and opens a new
     * one with the same mode and focusIndex, because the row layout is built in create from the
     * slot count.
     */
    private void unlockSlot() {
        Profile profile = Game.profile;
        if (mode == ItemKind2.Unit) {
            profile.setUnitSlots(profile.getUnitSlots() + 1);
        } else if (mode == ItemKind2.Equip) {
            profile.setEquipmentSlots(profile.getEquipmentSlots() + 1);
        }

        close();

        Game.sceneManager.pushScene(new InventoryScene(mode, focusIndex));

        if (mode == ItemKind2.Unit) {
            AnalyticsLogger.logUnitUnlockSlotOk();
        } else if (mode == ItemKind2.Equip) {
            AnalyticsLogger.logItemUnlockSlotOk();
        }

    }

    /**
     * Last step of create: clears the new-item flag for the mode, starts the unit tutorial,
     * focuses a slot chosen by id, and in Equip mode sends the frequent-item report.
     */
    private void initDetailPanel() {

        switch (mode) {
            case Equip:
                Game.profile.hasNewEquipment = false;
                break;
            case Unit:
                Game.profile.hasNewUnit = false;
                break;
            default:
                break;
        }

        // These suppliers read the panel and its equip button only when the tutorial asks for
        // them.
        TutorialStep.ActorSupplier killTutorialTarget = new TutorialStep.ActorSupplier() {
            @Override
            public Actor getActor() {
                return actionPanel;
            }
        };
        TutorialStep.ActorSupplier earnTutorialTarget = new TutorialStep.ActorSupplier() {
            @Override
            public Actor getActor() {
                return actionPanel.getEquipButton();
            }
        };
        if (mode == ItemKind2.Unit) {
            Tutorials.showUnitManageTutorial(navigator, stage, firstSlot, killTutorialTarget, earnTutorialTarget);
        } else if (mode == ItemKind2.Equip) {
        }

        // Focus by id: the first slot in allSlots holding that id, row first and then stash, gets
        // an ActorFocusGroup, and the id is cleared so it is used once.
        if (focusItemId != null) {
            for (int i = 0; i < allSlots.size(); i++) {
                final SlotCell slot = allSlots.get(i);
                if (slot.getUnit() != null) {
                    if (focusItemId.equals(slot.getUnit().lid)) {
                        focusItemId = null;

                        new ActorFocusGroup(stage, slot, false);

                        break;
                    }
                }
            }
        }

        if (mode == ItemKind2.Equip) {
            // Passes the counts taken at load, not the current slot contents.
            reportFrequentItem(beforeCounts);
        }

    }

    /**
     * Delayed check on Game.executor: after one second it counts row slots holding the id, adds
     * the stash count stored at that moment, and ends the process if the sum exceeds count.
     * Callers compute count as the expected total right after their move. Example: equipping one
     * of three stored copies passes 1 row copy plus 2 in the stash, 3; a stash count of 3 with 1
     * row copy would give 4 > 3. An interrupted sleep prints the trace and skips the check.
     */
    private void verifyEquipCountAsync(final int count, final CharSequence equip) {
        Game.executor.execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                    int shown = 0;
                    for (int i = 0; i < equippedSlots.size(); i++) {
                        SlotCell slot = equippedSlots.get(i);
                        if (slot != null && slot.getUnit() != null && ((DynamicIndex.Equipment) slot.getUnit()).lid.equals(equip)) {
                            shown++;
                        }
                    }

                    int currentCount = getEquipCount(equip);
                    if (currentCount + shown > count) {
                        System.out.println("talvovex DataManagerScene item ============================== ");
                        System.exit(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unit-mode counterpart of verifyEquipCountAsync, counting row slots holding the unit id plus
     * the unit's current stash count.
     */
    private void verifyUnitCountAsync(final int count, final CharSequence unit) {
        Game.executor.execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                    int shown = 0;
                    for (int i = 0; i < equippedSlots.size(); i++) {
                        SlotCell slot = equippedSlots.get(i);
                        if (slot != null && slot.getUnit() != null && ((DynamicIndex.UnitData) slot.getUnit()).lid.equals(unit)) {
                            shown++;
                        }
                    }

                    int currentCount = getUnitCount(unit);
                    if (currentCount + shown > count) {
                        System.out.println("talvovex DataManagerScene unit ============================== ");
                        System.exit(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the current per-id totals, row ids once each plus stash ids repeated by their
     * counts, and compares them with the load-time totals. Both local lists and afterCounts are
     * cleared afterwards, so nothing carries over between calls. Callers run it before a sale or a
     * write-back so either starts only from no more items than were loaded.
     */
    private void checkModifications() {

        ArrayList<String> slots = new ArrayList<String>();
        ArrayList<String> stashSlots = new ArrayList<String>();

        // The local list named stashSlots receives the row ids and the list named slots receives
        // the stash ids; only their combined counts are used.
        collectUnitNames(equippedSlots, stashSlots);
        collectArmyNames(this.stashSlots, slots);

        afterCounts.clear();
        countItems(afterCounts, stashSlots);
        countItems(afterCounts, slots);

        verifyNoExtraItems();

        slots.clear();
        stashSlots.clear();
        afterCounts.clear();
    }

    /**
     * Any id absent at load, or now counted more often than at load, puts both load-time copies
     * back into the profile, marks it, and ends the process. Fewer copies than at load, as after a
     * sale, pass. Example: an id counted 3 at load and 4 now ends the process.
     */
    private void verifyNoExtraItems() {
        for (Map.Entry<String, Integer> e : afterCounts.entrySet()) {
            if (e != null) {
                Integer old = beforeCounts.get(e.getKey());
                if (old == null) {
                    commitInventory();
                    commitEquipments();
                    System.out.println("talvovex DataManagerScene.compare_map_before_and_after ============================== ");
                    System.exit(0);
                }
                if (old != null && e.getValue() > old.intValue()) {
                    commitInventory();
                    commitEquipments();
                    System.out.println("talvovex DataManagerScene ============================== ");
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Expected total for the delayed check: row slots holding the id plus selectedCount, the stash
     * count the caller expects; a negative count, such as -1 for no entry, counts as 0. Example:
     * two row copies and a selectedCount of 3 give 5.
     */
    private int countEquippedEquip(int selectedCount, CharSequence key) {
        selectedCount = selectedCount < 0 ? 0 : selectedCount;
        int cnt = 0;
        for (int i = 0; i < equippedSlots.size(); i++) {
            SlotCell slot = equippedSlots.get(i);
            if (slot != null && slot.getUnit() != null && ((DynamicIndex.Equipment) slot.getUnit()).lid.equals(key)) {
                cnt++;
            }
        }
        cnt += selectedCount;
        return cnt;
    }

    /**
     * Unit-mode counterpart of countEquippedEquip with the same clamping of negative counts to 0.
     */
    private int countEquippedUnit(int selectedCount, CharSequence key) {
        selectedCount = selectedCount < 0 ? 0 : selectedCount;
        int cnt = 0;
        for (int i = 0; i < equippedSlots.size(); i++) {
            SlotCell slot = equippedSlots.get(i);
            if (slot != null && slot.getUnit() != null && ((DynamicIndex.UnitData) slot.getUnit()).lid.equals(key)) {
                cnt++;
            }
        }
        cnt += selectedCount;
        return cnt;
    }

    /**
     * Adds a hidden share button as a plain child of the popup table, outside its cell layout,
     * places it at the right edge and registers it for controller focus.
     */
    private void addCaptureButton() {
        captureButton = Game.uiController.createTextButtonLarge(Game.tModel.capture_screen);
        captureButton.setVisible(false);
        captureButton.addListener(new ShareScreenshotListener(this));
        navigator.addFocusable(captureButton);
        table.addActor(captureButton);
        ActorLayout.alignRightAt(captureButton, table, 15f, 20f);
    }

    /**
     * Replaces names with the id of each non-empty slot in slot order, so empty row slots leave no
     * gap; equipment entries are refreshed first. onExit passes the profile's own list, which is
     * rewritten in place.
     */
    protected void collectUnitNames(ArrayList<SlotCell> slots, ArrayList<String> names) {
        names.clear();
        for (int i = 0; i < slots.size(); i++) {
            SlotCell s = slots.get(i);
            DynamicIndex.CommonEntry item = s.getUnit();
            if (item != null) {
                if (item instanceof DynamicIndex.Equipment) {
                    ((DynamicIndex.Equipment) item).refresh();
                }
                names.add(item.lid);
            }
        }
    }

    /**
     * Adds one per occurrence into result without clearing it, so two calls sum the counts of two
     * lists.
     */
    protected void countItems(HashMap<String, Integer> result, ArrayList<String> items) {
        for (String s : items) {
            if (result.containsKey(s)) {
                result.put(s, result.get(s) + 1);
            } else {
                result.put(s, 1);
            }
        }
    }

    /**
     * Replaces names with each stash id repeated by its stored count; an id without an entry (-1)
     * adds nothing. Example: a cell showing count 3 adds its id three times. In modes other than
     * Unit and Equip each id is added once.
     */
    protected void collectArmyNames(ArrayList<SlotCell> slots, ArrayList<String> names) {
        names.clear();
        for (int i = 0; i < slots.size(); i++) {
            SlotCell s = slots.get(i);
            if (s.getUnit() != null) {
                int count = 1;
                if (mode == ItemKind2.Equip) {
                    if (s.getUnit() instanceof DynamicIndex.Equipment) {
                        ((DynamicIndex.Equipment) s.getUnit()).refresh();
                    }
                    count = getEquipCountOrNone(s.getUnit().lid);
                } else if (mode == ItemKind2.Unit) {
                    count = getUnitCountOrNone(s.getUnit().lid);
                }
                for (int j = 0; j < count; j++) {
                    names.add(s.getUnit().lid);
                }
            }
        }
    }

    /**
     * Marks the profile and puts the load-time stash copy back into the mode's stash list, then
     * saves; a missing or empty copy leaves the list as it is, though the mark is still set.
     */
    private void commitInventory() {
        Game.profile.triedtomodifyinventory = true;
        if (stashCopy != null && stashCopy.size() > 0) {
            if (mode == ItemKind2.Equip) {
                Game.profile.inventory.clear();
                Game.profile.inventory.addAll(stashCopy);
                Game.profileStore.save();
            } else if (mode == ItemKind2.Unit) {
                Game.profile.army.clear();
                Game.profile.army.addAll(stashCopy);
                Game.profileStore.save();
            }
        }
    }

    /**
     * Marks the profile and puts the load-time equipped copy back into the mode's equipped list,
     * then saves; a missing or empty copy leaves the list as it is.
     */
    private void commitEquipments() {
        Game.profile.triedtomodifyinventory = true;
        if (originalUnits != null && originalUnits.size() > 0) {
            if (mode == ItemKind2.Equip) {
                Game.profile.equipments.clear();
                Game.profile.equipments.addAll(originalUnits);
                Game.profileStore.save();
            } else if (mode == ItemKind2.Unit) {
                Game.profile.units.clear();
                Game.profile.units.addAll(originalUnits);
                Game.profileStore.save();
            }
        }
    }

    /**
     * Places the equipment in the first empty row slot and reports whether it did; a full row
     * returns false with no message, while a refused consumable shows a toast.
     */
    private boolean addEquipToSlot(DynamicIndex.Equipment entry) {
        boolean added = false;
        if (!allowConsumables) {
            if (entry.getDetails().consumable) {
                Toast2.showToast("Consumable items are not allowed!");
                return false;
            }
        }

        for (int i = 0; i < equippedSlots.size(); i++) {
            SlotCell s = equippedSlots.get(i);
            if (s.getUnit() == null) {
                s.setUnit(entry);
                added = true;
                break;
            }
        }
        return added;
    }

    /**
     * Non-portable units may use only row slots 0 to 3 and portable ones only slots from 4 on,
     * capped by how many row slots exist; a full group shows a toast for its kind and returns
     * false. Example: with three usable slots a non-portable unit searches 0 to 2 and a portable
     * one finds no slot.
     */
    private boolean addUnitToSlot(DynamicIndex.UnitData entry) {
        boolean portable = entry.portable;
        boolean added = false;
        int start = (portable ? 4 : 0);
        int end = (portable ? equippedSlots.size() : Math.min(4, equippedSlots.size()));

        for (int i = start; i < end; i++) {
            SlotCell s = equippedSlots.get(i);
            if (s.getUnit() == null) {
                s.setUnit(entry);
                added = true;
                break;
            }
        }
        if (!added) {
            if (entry.portable) {
                Toast2.showToast(Game.tModel.not_have_slot_for_support_skill);
            } else {
                Toast2.showToast(Game.tModel.not_have_slot_for_unit);
            }
        }

        return added;
    }

    /**
     * The profile object current at load; onExit writes back only while Game.profile is still that
     * same object.
     */
    protected Object profileSnapshot;

    /**
     * Handles taps on row slots. An even tap count unequips: the slot is cleared, later slots
     * shift left and the item returns to the stash through addItemToSlots. An odd count shows the
     * item's details in the equipped state. The detail panel's equip button calls this with a
     * count of 2.
     */
    private void onSlotTap(Actor listenerActor, int count) {
        int remainder = count % 2;
        if (remainder == 0) {
            if (mode == ItemKind2.Unit) {
                SlotCell slot = (SlotCell) listenerActor;
                DynamicIndex.UnitData unit = (DynamicIndex.UnitData) slot.getUnit();
                slot.setUnit(null);
                int cnt = (Integer) listenerActor.getUserObject();

                // Unit mode shifts only inside slots 0 to 3, since the loop stops at index 3,
                // while a tap from slot 4 on shifts the rest of the row. Example: with A, B, C, D
                // in slots 0 to 3, tapping B leaves A, C, D and an empty slot 3.
                while (cnt < equippedSlots.size() - 1) {
                    SlotCell s = equippedSlots.get(cnt);
                    if (cnt == 3) {
                        break;
                    }
                    SlotCell nextSlot = equippedSlots.get(cnt + 1);
                    s.setUnit(nextSlot.getUnit());
                    nextSlot.setUnit(null);
                    cnt++;
                }

                // Tapping an empty slot gives a null unit, which addItemToSlots ignores.
                addItemToSlots(unit);

                if (unit != null) {
                    AnalyticsLogger.logUnitEquip(unit.lid);
                }
            } else if (mode == ItemKind2.Equip) {
                SlotCell slot = (SlotCell) listenerActor;
                DynamicIndex.Equipment unit = (DynamicIndex.Equipment) slot.getUnit();
                slot.setUnit(null);
                int cnt = (Integer) listenerActor.getUserObject();

                // Equip mode shifts every later row slot left by one and empties the last slot.
                for (int i = cnt; i < equippedSlots.size(); i++) {
                    SlotCell s = equippedSlots.get(i);
                    if (i < equippedSlots.size() - 1) {
                        SlotCell nextSlot = equippedSlots.get(i + 1);
                        s.setUnit(nextSlot.getUnit());
                    } else {
                        s.setUnit(null);
                    }
                }

                addItemToSlots(unit);

                if (unit != null) {
                    AnalyticsLogger.logItemEquip(unit.lid);
                }
            }

            // After any move the detail view and the quick-sell target are dropped.
            detailPanel.clearContent();
            setQuickSellVisible(false);

        } else if (remainder == 1) {
            if (mode == ItemKind2.Unit) {
                showSlotDetail(listenerActor, true);

            } else if (mode == ItemKind2.Equip) {
                showSlotDetail(listenerActor, true);

            }
        }
    }

    /**
     * Handles taps on stash cells. An even count equips one copy into the row and lowers the
     * cell's count, emptying the cell when none remain. An odd count shows the item's details and,
     * for equipment, may set up quick sell.
     */
    private void onSlotClick(Actor listenerActor, final int count, final boolean useEquipInsteadOfAwake) {
        int remainder = count % 2;
        if (remainder == 0) {
            if (mode == ItemKind2.Unit) {
                SlotCell slot = (SlotCell) listenerActor;
                DynamicIndex.UnitData unit = (DynamicIndex.UnitData) slot.getUnit();
                if (unit != null && addUnitToSlot(unit)) {

                    // Example: a unit stored 3 times drops to 2, and the delayed check expects the
                    // row copies, now including the one just placed, plus 2.
                    int unitCount = getUnitCountOrNone(unit.lid);
                    int nextUnitCount = unitCount - 1;
                    GameCommonUtil.onEventStub(unitCount, nextUnitCount, "DataManagerScene");
                    verifyUnitCountAsync(countEquippedUnit(nextUnitCount, unit.lid), unit.lid);

                    // At zero the cell is emptied and the id removed, so unequipping this id later
                    // takes an empty cell as a new entry.
                    if (nextUnitCount <= 0) {// Reset now
                        slot.setUnit(null);
                        unitCounts.remove(unit.lid);
                        detailPanel.clearContent();
                    } else {
                        unitCounts.put(unit.lid, Integer.valueOf(nextUnitCount));
                    }

                    // A negative result means the cell had no count entry (-1 minus 1), which ends
                    // the process.
                    if (nextUnitCount < 0) {
                        System.out.println("talvovex DataManagerScene.selectBtn ============================== ");
                        System.exit(0);
                    }
                    slot.setLevel(nextUnitCount);
                    slot.setShowLevel(unit.portable);

                    updateQuickSell(nextUnitCount);
                    
                }
            } else if (mode == ItemKind2.Equip) {
                SlotCell slot = (SlotCell) listenerActor;
                DynamicIndex.Equipment unit = (DynamicIndex.Equipment) slot.getUnit();
                if (unit == null) {
                    return;
                }
                DynamicIndex.Equipment2 equipData = unit.getDetails();
                // Equipment whose kind is not equipable stays in the stash, with a toast and the
                // cancel sound.
                if (!equipData.kind.equipable) {
                    Toast2.showToast(Game.tModel.equipment_is_not_equipable);
                    Game.uiController.soundCancel.play();
                    return;
                }
                if (addEquipToSlot(unit)) {
                    int equipCount = getEquipCountOrNone(unit.lid);
                    int nextEquipCount = equipCount - 1;
                    GameCommonUtil.onEventStub(equipCount, nextEquipCount, "DataManagerScene");
                    verifyEquipCountAsync(countEquippedEquip(nextEquipCount, unit.lid), unit.lid);

                    if (nextEquipCount <= 0) {// Reset now
                        slot.setUnit(null);
                        equipCounts.remove(unit.lid);
                        detailPanel.clearContent();
                    } else {
                        equipCounts.put(unit.lid, Integer.valueOf(nextEquipCount));
                    }

                    if (nextEquipCount < 0) {
                        System.out.println("talvovex DataManagerScene.selectBtn ============================== ");
                        System.exit(0);
                    }
                    slot.setLevel(nextEquipCount);

                    // Quick sell stays hidden for items with border level 7 or more; otherwise it
                    // is shown while more than one copy remains.
                    if (unit.getDetails().borderLevel >= 7) {
                        setQuickSellVisible(false);
                    } else {
                        updateQuickSell(nextEquipCount);
                    }
                    
                }
            }
        } else if (remainder == 1) {
            if (mode == ItemKind2.Unit) {
                showSlotDetail(listenerActor, false);

            } else if (mode == ItemKind2.Equip) {
                showSlotDetail(listenerActor, false);
                SlotCell slot = (SlotCell) listenerActor;
                DynamicIndex.Equipment unit = (DynamicIndex.Equipment) slot.getUnit();
                int equipCount = 0;
                if (unit != null) {
                    equipCount = getEquipCountOrNone(unit.lid);
                }
                // A single tap sets up quick sell only for sellable items with more than one copy,
                // except equipable items with border level 7 or more.
                if (unit != null && unit.getDetails().sellable && equipCount > 1) {
                    selectedSlot = slot;
                    if (unit.getDetails().kind.equipable && unit.getDetails().borderLevel >= 7) {
                        setQuickSellVisible(false);
                    } else {
                        updateQuickSell(equipCount);
                    }
                }
            }
        }

    }

    /**
     * Selects the tapped slot, clears every other selection and rebuilds the detail panel for its
     * item; an empty slot, or an actor not in allSlots, leaves the panel hidden.
     * useEquipInsteadOfAwake is true for row slots and makes the equip button unequip through
     * onSlotTap instead of equipping through onSlotClick.
     */
    private void showSlotDetail(Actor listenerActor, final boolean useEquipInsteadOfAwake) {
        detailPanel.setVisible(false);

        setQuickSellVisible(false);

        int index = allSlots.indexOf(listenerActor);

        // Select now
        for (int i = 0; i < allSlots.size(); i++) {
            final SlotCell slot = allSlots.get(i);
            slot.setSelected(false);

            if (i == index) {
                if (slot.getUnit() != null) {
                    slot.setSelected(true);
                    detailPanel.setVisible(true);
                    if (mode == ItemKind2.Unit) {
                        final DynamicIndex.UnitData unit = (DynamicIndex.UnitData) slot.getUnit();
                        detailPanel //
                            .setUnitItem(unit, Game.profile.upgradeData, equipments, true, true, 0) //
                            .setEquipped(useEquipInsteadOfAwake) //
                            .build(DisplayMode.Shortcut);
                        // clearListeners also removes the button's own click listener, which is
                        // what turns clicks into change events, so it is added back before the new
                        // ChangeListener.
                        detailPanel.getSellButton().clearListeners();
                        detailPanel.getSellButton().addListener(detailPanel.getSellButton().getClickListener());
                        detailPanel.getSellButton().setDisabled(false);
                        detailPanel.getSellButton().setTouchable(Touchable.enabled);

                        // Non-portable units with border level 7 or more cannot be sold; portable
                        // units get the sell action in every case.
                        if (!unit.portable) {
                            DynamicIndex.UnitDetails details = unit.getDetails();
                            if (details.borderLevel >= 7) {
                                detailPanel.getSellButton().setDisabled(true);
                                detailPanel.getSellButton().setTouchable(Touchable.disabled);
                            } else {
                                detailPanel.getSellButton().addListener(new ChangeListener() {
                                    @Override
                                    public void changed(ChangeEvent event, Actor actor) {
                                        sellItem(index);
                                    }
                                });
                            }
                        } else {
                            detailPanel.getSellButton().addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {
                                    sellItem(index);
                                }
                            });
                        }

                        detailPanel.getEquipButton().clearListeners();
                        detailPanel.getEquipButton().addListener(detailPanel.getEquipButton().getClickListener());

                        detailPanel.getEquipButton().addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                // A count of 2 takes the even branch, so the panel button moves
                                // the item exactly as a double tap would.
                                if (useEquipInsteadOfAwake) {
                                    onSlotTap(slot, 2);
                                } else {
                                    onSlotClick(slot, 2, useEquipInsteadOfAwake);
                                }
                            }
                        });

                    } else if (mode == ItemKind2.Equip) {
                        DynamicIndex.Equipment equip = (DynamicIndex.Equipment) slot.getUnit();
                        detailPanel.setEquipItem(equip, true, 0).setEquipped(useEquipInsteadOfAwake).build(DisplayMode.Shortcut);
                        detailPanel.getSellButton().clearListeners();
                        detailPanel.getSellButton().addListener(detailPanel.getSellButton().getClickListener());
                        detailPanel.getSellButton().setDisabled(false);
                        detailPanel.getSellButton().setTouchable(Touchable.enabled);
                        // Equipable equipment with border level 7 or more cannot be sold.
                        if (equip.getDetails().kind.equipable && equip.getDetails().borderLevel >= 7) {
                            detailPanel.getSellButton().setDisabled(true);
                            detailPanel.getSellButton().setTouchable(Touchable.disabled);
                        } else {
                            detailPanel.getSellButton().addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    sellItem(index);
                                }
                            });
                        }

                        detailPanel.getEquipButton().clearListeners();
                        detailPanel.getEquipButton().addListener(detailPanel.getEquipButton().getClickListener());

                        detailPanel.getEquipButton().addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                if (useEquipInsteadOfAwake) {
                                    onSlotTap(slot, 2);
                                } else {
                                    onSlotClick(slot, 2, useEquipInsteadOfAwake);
                                }
                            }
                        });

                        // The share button appears only for equipment ids with the prefix "ece".
                        if (equip.lid.startsWith("ece")) {
                            captureButton.setVisible(true);
                        } else {
                            captureButton.setVisible(false);
                        }

                    }
                }
            }
        }
    }

    /**
     * Reads the profile's id lists for the mode into entry arrays, counts stash duplicates into
     * the count map with one listing per distinct id, and takes the load-time copies and counts
     * used by the checks. Runs once from getLoadProgress before create, which builds every slot
     * from these fields.
     */
    protected void loadSlots() {
        profileSnapshot = Game.profile;

        if (mode == ItemKind2.Unit) {
            units = GameDataUtils.toUnitArrayFromStrings(Game.profile.units);
            army = GameDataUtils.toUnitArrayFromStrings(Game.profile.army);

            // The first occurrence of an id adds it to unitItems with count 1, and repeats only
            // raise the count. Example: army A, B, A gives A=2, B=1 and two stash cells.
            for (int j = 0; j < army.length; j++) {
                DynamicIndex.UnitData entry = army[j];
                if (!unitCounts.containsKey(entry.lid)) {
                    unitCounts.put(entry.lid, Integer.valueOf(1));
                    unitItems.add(entry);
                } else {
                    int equipCount = unitCounts.get(entry.lid);
                    equipCount += 1;
                    unitCounts.put(entry.lid, Integer.valueOf(equipCount));
                }
            }

            // Padding makes indexes 0 to 5 exist for the shuffle below and for create.
            if (units.length <= 6) {
                DynamicIndex.UnitData[] array = new DynamicIndex.UnitData[6];
                System.arraycopy(units, 0, array, 0, units.length);
                units = array;
            }

            int cnt = 0;

            // Support units move from the first four slots into the support slots
            for (int i = 0; i < 4; i++) {
                // Example: units A, S, B with S portable become A, empty, B in slots 0 to 2 and S
                // in slot 4; a second portable unit in slots 0 to 3 would go to slot 5.
                DynamicIndex.UnitData entry = units[i];
                if (entry != null) {
                    if (entry.portable) {
                        while (units[4 + cnt] != null) {
                            cnt++;
                        }

                        units[4 + cnt] = units[i];
                        units[i] = null;
                    }
                }
            }

            equipments = GameDataUtils.toItemArrayChecked(Game.profile.equipments);
            // These copies and counts come from the profile lists themselves, so the portable
            // shuffle above, which only changes the local array, does not affect them.
            originalUnits = new ArrayList<String>(Game.profile.units);
            stashCopy = new ArrayList<String>(Game.profile.army);
            countItems(beforeCounts, Game.profile.units);
            countItems(beforeCounts, Game.profile.army);

            Game.profile.compare_map_before_and_after2();

        } else if (mode == ItemKind2.Equip) {
            equipments = GameDataUtils.toItemArrayChecked(Game.profile.equipments);
            inventory = GameDataUtils.toItemArrayChecked(Game.profile.inventory);

            for (int j = 0; j < inventory.length; j++) {
                DynamicIndex.Equipment entry = inventory[j];
                // Same counting as in Unit mode: the first occurrence lists the equipment once and
                // repeats raise its count.
                if (!equipCounts.containsKey(entry.lid)) {
                    equipCounts.put(entry.lid, Integer.valueOf(1));
                    equipItems.add(entry);
                } else {
                    int equipCount = equipCounts.get(entry.lid);
                    equipCount += 1;
                    equipCounts.put(entry.lid, Integer.valueOf(equipCount));
                }
            }

            originalUnits = new ArrayList<String>(Game.profile.equipments);
            stashCopy = new ArrayList<String>(Game.profile.inventory);
            countItems(beforeCounts, Game.profile.equipments);
            countItems(beforeCounts, Game.profile.inventory);
            Game.profile.compare_map_before_and_after2();

        }

    }

    /**
     * The first call, with startedLoading true, reads the profile and queues resource loading for
     * the entries found; later calls advance the batch, and the result is the batch's progress.
     * loadSlots has to come before loadResources, which reads the arrays it fills.
     */
    @Override
    public float getLoadProgress(boolean startedLoading) {
        if (startedLoading) {
            loadSlots();
            loadedResources = Game.sharedResources.newBatch();
            loadResources(false);
        } else {
            loadedResources.update();
        }

        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    /**
     * Adds an empty pointer group to the parent's resource bag through Game.resources.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag newBag = super.getResources();
        PointerGroup g = new PointerGroup();

        return Game.resources.addGroupToBatch(newBag, g);
    }

    /**
     * Gathers resources for the mode's equipped and stash arrays into the shared batch; join true
     * blocks until loaded, while false leaves the loading to later getLoadProgress calls.
     */
    private void loadResources(boolean join) {
        PointerGroup g = new PointerGroup();

        switch (mode) {
            case Equip:
                ResourceCollector.addItemArrayResources(g, equipments);
                ResourceCollector.addItemArrayResources(g, inventory);
                break;
            case Unit:
                ResourceCollector.addItemArrayResources(g, units);
                ResourceCollector.addItemArrayResources(g, army);
                break;
            default:
                break;
        }

        Game.sharedResources.addGroupToBatch(loadedResources, g);

        if (join) {
            loadedResources.waitUntilLoaded();
        }
    }

    /**
     * Writes the slots back into the profile only while Game.profile is still the object seen at
     * load. checkModifications runs first, so more items than at load end the process before
     * anything is written. The equipped list gets the row ids in order without gaps, and the stash
     * list gets each stash id repeated by its count.
     */
    @Override
    public void onExit() {
        if (profileSnapshot == Game.profile) {
            switch (mode) {
                case Equip: {
                    checkModifications();
                    collectUnitNames(equippedSlots, Game.profile.equipments);
                    collectArmyNames(stashSlots, Game.profile.inventory);
                    Game.profile.compare_map_before_and_after2();
                    Game.profile.nwData.checkHashAllEquipments();
                    break;
                }
                case Unit: {
                    checkModifications();
                    collectUnitNames(equippedSlots, Game.profile.units);
                    collectArmyNames(stashSlots, Game.profile.army);
                    Game.profile.compare_map_before_and_after2();
                    break;
                }
                default:
                    break;
            }

        }

    }

    @Override
    public void create() {
        super.create();

        table.moveBy(-25, -25);
        clearDecorations();

        // Create units slots
        Table children = Game.uiController.createTable();
        Actor focusedActor = null;
        Actor focusedActorShortcut = null;
        {
            // Master layout
            children.top().left();
            children.setSize(480, height);
            children.defaults().left().top();

            // Add headers
            Label label_1 = Game.uiController.createNormalLabel("");
            Label label_2 = Game.uiController.createNormalLabel("");
            Label stockLabel = Game.uiController.createNormalLabel("");

            switch (mode) {
                case Equip:
                    label_1.setText(Game.tModel.equipments);
                    stockLabel.setText(Game.tModel.inventory);
                    break;
                case Unit:
                    label_1.setText(Game.tModel.units);
                    label_2.setText(Game.tModel.support);
                    stockLabel.setText(Game.tModel.armies);
                    break;
                default:
                    break;
            }

            children.add(label_1).spaceBottom(10);
            children.add(label_2).spaceBottom(10).right();
            children.row().spaceBottom(10);

            // Create slots
            Table slotsTable = Game.uiController.createTable();
            // Each position is either a usable slot, when below the unlocked count or when extra
            // slots are off, or a locked slot with an unlock button. Example: 6 positions with 4
            // unlocked give usable slots 0 to 3 and locked positions 4 and 5.
            int slotCount = (initialSlotCount == 0 ? 6 : initialSlotCount);
            int usable = 0;
            if (mode == ItemKind2.Unit) {
                usable = Game.profile.getUnitSlots();
            } else if (mode == ItemKind2.Equip) {
                usable = Game.profile.getEquipmentSlots();
            }
            for (int i = 0; i < slotCount; i++) {
                Stack container = null;
                if (i < usable || !allowExtraSlots) {
                    SlotCell slot = null;
                    if (mode == ItemKind2.Unit) {
                        slot = new SlotCell<DynamicIndex.UnitData>(i < units.length ? units[i] : null, 1);
                        container = slot;
                        // The slot at focusIndex has its details opened at the end of create.
                        if (focusIndex == i) {
                            focusedActor = slot;
                            focusedActorShortcut = slot;
                        }
                    } else if (mode == ItemKind2.Equip) {
                        slot = new SlotCell<DynamicIndex.Equipment>(i < equipments.length ? equipments[i] : null, 1);
                        container = slot;
                        if (focusIndex == i) {
                            focusedActor = slot;
                            focusedActorShortcut = slot;
                        }
                    }
                    if (container != null) {
                        slot.getContainer().pad(3);
                        slot.setResourceManager(loadedResources);
                        // The position is the user object that sellItem and onSlotTap read to find
                        // where shifting starts.
                        container.setUserObject(i);
                        equippedSlots.add(slot);
                        allSlots.add(slot);

                        container.addListener(new ActorGestureHandler() {
                            @Override
                            public void tap(InputEvent ev, float x, float y, int tapCount, int btnKey) {
                                super.tap(ev, x, y, tapCount, btnKey);
                                onSlotTap(ev.getListenerActor(), tapCount);
                            }
                        });

                        navigator.addFocusable(container);
                    }
                } else if (i >= usable) {
                    // Create a locked slot
                    container = new Stack();

                    SlotCell slot = null;
                    // A locked position stacks an empty slot under an unlock button and joins
                    // neither equippedSlots nor allSlots, so moves and sales do not reach it.
                    slot = new SlotCell<DynamicIndex.UnitData>(null, 1);
                    slot.setResourceManager(loadedResources);
                    slot.setUserObject(i);

                    Button unlock = new Button(Game.uiController.getActionButtonStyle());
                    unlock.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            showUnlockSlotPrompt(0f);

                            if (mode == ItemKind2.Unit) {
                                AnalyticsLogger.logUnitUnlockSlot();
                            } else if (mode == ItemKind2.Equip) {
                                AnalyticsLogger.logItemUnlockSlot();
                            }
                        }
                    });
                    navigator.addFocusable(unlock);

                    container.add(slot);
                    container.add(unlock);
                }

                if (container != null) {
                    // In Unit mode a translucent red divider sits before position 4, separating
                    // slots 0 to 3 from the support slots.
                    if (mode == ItemKind2.Unit && i == 4) {
                        Image div = new Image(Game.uiController.createBlankDrawable());
                        div.setColor(1, 0, 0, 0.5f);
                        slotsTable.add(div).width(3f).height(60f).spaceLeft(10f);
                        slotsTable.add(container).size(80).space(10);
                    } else {
                        slotsTable.add(container).size(80).space(5);
                    }
                }
            }

            children.add(slotsTable).colspan(2);
            children.row();

            // Add stash title
            children.add(stockLabel).spaceBottom(20).colspan(2);
            children.row().top().left();

            // Create stash slots
            Table itemTable = Game.uiController.createTable().top().left();
            int itemCount = 0;
            if (mode == ItemKind2.Unit) {
                // Grid size comes from the total of equipped and stashed occurrences: rows = total
                // / 6 + 1. Example: 8 occurrences give 2 rows, 12 cells. Cells exceed the total by
                // at least one and each filled cell holds at least one stashed copy, so there is
                // always an empty cell for each unit in the row.
                itemCount = Game.profile.units.size() + Game.profile.army.size();
            } else if (mode == ItemKind2.Equip) {
                itemCount = Game.profile.equipments.size() + Game.profile.inventory.size();
            }
            int itemRows = itemCount / 6 + 1;
            ScrollPane stashPane = Game.uiController.createFadeScrollPane(true, itemTable);
            stashPane.setScrollingDisabled(true, false);
            navigator.addFocusable(stashPane);

            if (mode == ItemKind2.Unit) {
                for (int i = 0; i < itemRows; i++) {
                    for (int j = 0; j < 6; j++) {
                        int itemIndex = i * 6 + j;

                        DynamicIndex.UnitData item = null;
                        if (itemIndex < unitItems.size()) {
                            item = unitItems.get(itemIndex);
                        }

                        // Cells past the distinct units are empty with level 1; filled cells carry
                        // their count, shown as a level only for portable units.
                        SlotCell slot = new SlotCell<DynamicIndex.UnitData>(item, item != null ? getUnitCountOrNone(item.lid) : 1);
                        slot.getContainer().pad(3);
                        slot.setResourceManager(loadedResources);
                        slot.setShowLevel(item != null ? item.portable : false);
                        // -1 marks a stash cell, which sellItem tests for.
                        slot.setUserObject(-1);

                        if (slot.getUnit() != null) {
                            if (Game.profile.unitsToNotice.contains(slot.getUnit().lid)) {
                                slot.addCloseButton();
                            }
                        }

                        itemTable.add(slot).size(80).space(5);
                        allSlots.add(slot);
                        stashSlots.add(slot);

                        slot.addListener(new ActorGestureHandler() {
                            @Override
                            public void tap(InputEvent ev, float x, float y, int tapCount, int btnKey) {
                                super.tap(ev, x, y, tapCount, btnKey);
                                onSlotClick(ev.getListenerActor(), tapCount, false);
                            }
                        });

                        navigator.addFocusable(slot);
                        if (i == 0 && j == 0) {
                            firstSlot = slot;
                        }
                    }
                    itemTable.row();
                }
            } else if (mode == ItemKind2.Equip) {
                int col = 0;
                // Equip mode adds one cell per distinct equipment with its count shown, wrapping
                // to a new row after six columns.
                for (int i = 0; i < equipItems.size(); i++) {
                    SlotCell slot = new SlotCell<DynamicIndex.Equipment>(equipItems.get(i), getEquipCountOrNone(equipItems.get(i).lid));
                    slot.getContainer().pad(3);
                    slot.setResourceManager(loadedResources);
                    slot.setShowLevel(true);
                    slot.setUserObject(-1);

                    if (slot.getUnit() != null) {
                        if (Game.profile.equipmentsToNotice.contains(slot.getUnit().lid)) {
                            slot.addCloseButton();
                        }
                    }

                    itemTable.add(slot).size(80).space(5);
                    allSlots.add(slot);
                    stashSlots.add(slot);

                    slot.addListener(new ActorGestureHandler() {
                        @Override
                        public void tap(InputEvent ev, float x, float y, int tapCount, int btnKey) {
                            super.tap(ev, x, y, tapCount, btnKey);
                            onSlotClick(ev.getListenerActor(), tapCount, false);
                        }
                    });

                    navigator.addFocusable(slot);

                    col++;
                    if (col > 5) {
                        itemTable.row();
                        col = 0;
                    }

                    if (i == 0) {
                        firstSlot = slot;
                    }
                }

                // Pads with empty cells: the rest of the current row, or six when that row is
                // full, plus one more row of six. Example: 8 distinct items leave col at 2, so 4 +
                // 6 = 10 empty cells finish row two and fill row three. At least seven empty cells
                // are added for unequipped items.
                int equipCount = 0;
                if (col > 0) {
                    equipCount = 6 - col;
                } else {
                    equipCount = 6;
                }

                for (int i = 0; i < equipCount + 6; i++) {
                    SlotCell slot = new SlotCell<DynamicIndex.Equipment>(null, 0);
                    slot.setResourceManager(loadedResources);
                    slot.setUserObject(-1);
                    slot.setShowLevel(true);
                    itemTable.add(slot).size(80).space(5);

                    allSlots.add(slot);
                    stashSlots.add(slot);

                    slot.addListener(new ActorGestureHandler() {
                        @Override
                        public void tap(InputEvent ev, float x, float y, int tapCount, int btnKey) {
                            super.tap(ev, x, y, tapCount, btnKey);
                            onSlotClick(ev.getListenerActor(), tapCount, false);
                        }
                    });

                    navigator.addFocusable(slot);

                    col++;
                    if (col > 5) {
                        itemTable.row();
                        col = 0;
                    }
                }
            }

            children.add(stashPane).expand().fill().top().left().spaceBottom(5).colspan(2);
        }

        // Add master layout
        table.top().left();
        table.add(children).top().left().space(0).padLeft(10);

        // Add detail layout
        detailPanel = UpgradeDetailPanel.create(mode, navigator);
        detailPanel.setAtlas(loadedResources);
        Table rowTable = detailPanel;

        actionPanel = detailPanel;
        // Prepare quick sell
        if (mode == ItemKind2.Equip) {
            quickSellButton = Game.uiController.createTextButtonLarge(null);
            quickSellButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    quickSellSelectedEquipment();
                }
            });
            navigator.addFocusable(quickSellButton);

            Table wrapper = Game.uiController.createTable().top();
            wrapper.add(detailPanel);
            wrapper.row();
            quickSellCell = wrapper.add(quickSellButton).expandX().padTop(10).padBottom(-35);
            rowTable = wrapper;
        }

        table.add(rowTable).expand().fill().padRight(5);

        table.row();
        Table stageRow = Game.uiController.createTable().left().bottom();
        stageRow.add(Game.uiController.createNormalLabel(GameCommonUtil.pickByInputMode(Game.tModel.double_tap_to_equip_unequip_controller,
            Game.tModel.double_tap_to_equip_unequip_remote,
            Game.tModel.double_tap_to_equip_unequip))).left().bottom().spaceRight(175);
        table.add(stageRow).colspan(2).left();

        addCaptureButton();

        // focus
        if (focusedActor != null) {
            showSlotDetail(focusedActor, true);

            navigator.removeFocusable(focusedActor);
        } else if (focusedActorShortcut != null) {
            showSlotDetail(focusedActorShortcut, true);

            navigator.removeFocusable(focusedActorShortcut);
        }

        // Runs last because it reads firstSlot, actionPanel and allSlots built above.
        initDetailPanel();

    }

    private void clearDecorations() {

    }

    /**
     * Releases the batch created in getLoadProgress after the parent's own cleanup.
     */
    @Override
    public void dispose() {
        super.dispose();

        loadedResources.dispose();

    }

    /**
     * Runs each time the popup regains focus: hides the HUD's left panel, runs the profile's
     * equipment check and reloads ads.
     */
    @Override
    public void onFocusGained() {
        super.onFocusGained();

        Game.hudView.leftPanel.hideElements();

        Game.profile.nwData.checkHashAllEquipments();
        AdHelper.reloadAds();

    }

    /**
     * Pausing runs the same write-back as leaving, so the profile lists match the slots even if
     * the app stops while the popup is open.
     */
    @Override
    public void pause() {
        onExit();
    }

    /**
     * Item id to focus once in initDetailPanel, cleared after use.
     */
    private String focusItemId;

    /**
     * Starts with no row slot focused (index -1) and instead focuses the first slot holding
     * focusItemId.
     */
    public InventoryScene(ItemKind2 mode, String focusItemId) {
        this(mode, -1);
        this.focusItemId = focusItemId;
    }
}
