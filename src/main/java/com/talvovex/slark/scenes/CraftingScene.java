/*
 * Popup scene where the player moves equipment from an inventory grid into crafting slots to craft
 * gems or tickets. The constructor reads the constants for the type and binds the profile's
 * crafting state. create builds the UI and wires handlers that recompute value, duration and gold
 * price as slots change. A craft passes through three states: idle, crafting (craftInProgress
 * without craftDone, counting down the scaled duration) and collected (craftDone, waiting the
 * unscaled duration before the next craft), and server time from GameServerApi.syncServerTime
 * drives each transition. Inventory counts taken on open are compared on exit, and several hash
 * and count checks end the process on a mismatch.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.jarvis.ui.navigate.NavigateListener;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.uinew.ActorGestureHandler;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.uinew.UpgradeDetailPanel;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CraftingScene extends TablePopupScene {

	private static final String PAGE_INFO = "info";
	private static final String PAGE_CRAFTING = "crafting";
	/**
	 * Cap on the value of one gem craft. updateCraftStatus clamps the computed value to it.
	 */
	private static final int MAX_CRAFT_GEMS = 10000;
	/**
	 * Cap on the value of one ticket craft, applied in updateCraftStatus and checked again before
	 * the tickets are paid out.
	 */
	private static final int MAX_CRAFT_TICKETS = 200000;

	public enum CraftType {
		Gems, Tickets
	}

	/**
	 * Set once in the constructor; every switch on it treats any value other than Tickets as Gems.
	 */
	final CraftType craftType;

	private ResourceBag resourceBundle;
	private Actor inventoryPane;

	/**
	 * Hash of valueMultiplier taken at the end of the constructor and checked before each value
	 * calculation.
	 */
	private String craftingSeed;
	private final StringBuilder textBuilder = new StringBuilder();
	/**
	 * Executor handed to every syncServerTime call in this scene; updateScene advances it each
	 * frame.
	 */
	final TaskExecutor timer = new TaskExecutor();

	// Inventory item counts taken when the scene opens, used for cross
	// checking consistence of account data
	private HashMap<String, Integer> inventoryCounts = new HashMap<String, Integer>();
	/**
	 * Filled in onExit from the inventory at close and compared entry by entry with
	 * inventoryCounts.
	 */
	private HashMap<String, Integer> savedInventoryCounts = new HashMap<String, Integer>();
	// An assumed stable inventory backup used for restore
	private ArrayList<String> inventoryBackup = null;

	/**
	 * Inventory items with equal lids adjacent; entries set to null by the pending step in the
	 * constructor still become empty inventory cells.
	 */
	private DynamicIndex.Equipment[] inventoryItems;
	/**
	 * These values are read from the type's constants in the constructor and feed
	 * updateCraftStatus; the per-item and per-value duration factors are multiplied by 60 where
	 * used.
	 */
	private final float valueMultiplier;
	private final int baseDuration;
	private final float perItemDuration;
	private final float perValueDuration;
	private final int maxDuration;
	private final float durationScale;
	private final int baseReward;
	private final float rewardPerValue;
	private final int maxCraftItems;

	/**
	 * These alias the profile or config objects for the chosen type, so writes here change the
	 * stored crafting state directly.
	 */
	public final ArrayList<String> craftingItems;
	public final SecureInt craftingAmount;
	public final SecureInt craftingTimeLeft;
	public final ArrayList<String> pendingCraftItems;
	/**
	 * Hash of craftValue, recomputed in updateCraftStatus after each store; any other write to
	 * craftValue must refresh it, or the next verifyHash no longer matches.
	 */
	String craftingChecksum = null;

	/**
	 * True while a craft or its post-collection wait is active; craftDone marks the wait after
	 * collecting.
	 */
	boolean craftInProgress;
	private boolean craftDone;
	/**
	 * Per-lid count of the items shown in the inventory grid; a slot's level shows this count.
	 */
	private HashMap<String, SecureInt> craftCounts;

	public CraftingScene(CraftType craftType) {
		super(GameConfig.viewportWidth * 0.87f,
				GameConfig.viewportHeight * 0.80f, true);

		this.craftType = craftType;

		DynamicIndex.ConstantsData constants = Game.dynamicData.constants;
		Profile profile = Game.profile;

		// ------------------------------------------------------
		// inventory
		// ------------------------------------------------------

		{
			// Reorders a copy of the inventory so that equal lids sit together in order of first
			// appearance. For [a, b, a], the loop takes a, removes both copies, then takes b,
			// giving [a, a, b].
			ArrayList<String> inventory = new ArrayList<String>(
					Game.profile.inventory);
			ArrayList<String> usedEquipments = new ArrayList<String>();
			while (inventory.size() > 0) {
				String found = inventory.get(0); // found an equip
				while (inventory.remove(found)) {
					usedEquipments.add(found);
				}
			}
			inventoryItems = GameDataUtils.toItemArrayChecked(usedEquipments);
		}

		// Tickets reads the ticket constants and profile fields; any other type uses the gem ones.
		switch (craftType) {
		case Tickets:
			valueMultiplier =
					constants.ticketsCraftingReceiveTicketsRatio.reveal();
			baseDuration =
					constants.ticketsCraftingDurationBase.reveal();
			perItemDuration =
					constants.ticketsCraftingDurationByEquipmentsAmountFactor
							.reveal();
			perValueDuration =
					constants.ticketsCraftingDurationByReceivedTicketsFactor
							.reveal();
			maxDuration =
					constants.ticketsCraftingDurationMax.reveal();
			durationScale =
					constants.ticketsCraftingReceiveTicketsDurationRatio.reveal();

			baseReward =
					constants.ticketsCraftingGoldPriceBase.reveal();
			rewardPerValue =
					constants.ticketsCraftingGoldPriceByReceiveTicketsFactor
							.reveal();
			maxCraftItems =
					constants.ticketsCraftingMaxSlots.reveal();

			craftingItems = profile.ticketCraftingEquipments;
			craftingAmount = profile.craftingTickets;
			// Rebuilds the stored hash for the current amount, so later checkHash calls compare
			// against it.
			profile.makeHashCraftingFang();
			craftingTimeLeft = profile.ticketCraftingDuration;
			pendingCraftItems = Game.config.pendingEquipmentsToCraftTicket;
			break;
		default:
			valueMultiplier =
					constants.gemsCraftingReceiveGemsRatio.reveal();
			baseDuration =
					constants.gemsCraftingDurationBase.reveal();
			perItemDuration =
					constants.gemsCraftingDurationByEquipmentsAmountFactor
							.reveal();
			perValueDuration =
					constants.gemsCraftingDurationByReceivedGemsFactor
							.reveal();
			maxDuration =
					constants.gemsCraftingDurationMax.reveal();
			durationScale =
					constants.gemsCraftingReceiveGemsDurationRatio.reveal();

			baseReward =
					constants.gemsCraftingGoldPriceBase.reveal();
			rewardPerValue =
					constants.gemsCraftingGoldPriceByReceiveGemsFactor
							.reveal();
			maxCraftItems =
					constants.gemsCraftingMaxSlots.reveal();

			craftingItems = profile.craftingEquipments;
			craftingAmount = profile.craftingGems;
			profile.makeHashCraftingGems();
			craftingTimeLeft = profile.craftingDuration;
			pendingCraftItems = Game.config.pendingEquipmentsToCraft;
			break;
		}

		// A positive stored duration means a craft or wait is active; with a zero amount and no
		// items, the craft has already been collected.
		craftInProgress = craftingTimeLeft.reveal() > 0;
		craftDone = craftInProgress && craftingAmount.reveal() == 0
				&& craftingItems.size() == 0;
		// When idle, leftover crafting state is wiped, and the amount hash is rebuilt after
		// zeroing.
		if (!craftInProgress) {

			craftingItems.clear();
			craftingAmount.store(0);
			if (craftType == CraftingScene.CraftType.Gems)
				profile.makeHashCraftingGems();
			else
				profile.makeHashCraftingFang();
			craftingTimeLeft.store(0);

			// stop and clear crafting duration
			setCraftingStartTime(0);
			setShowCraftingStatus(false);
		}

		// apply pending use equipments, if needed
		if (pendingCraftItems.size() > 0) {
			ArrayList<String> craftItems = new ArrayList<String>(
					pendingCraftItems);
			pendingCraftItems.clear();
			for (int i = 0, len = inventoryItems.length; i < len; ++i) {
				String lid = inventoryItems[i].lid;
				if (craftItems.contains(lid)) {
					craftItems.remove(lid);
					// just remove used equipment, do not return them to
					// inventory items
					inventoryItems[i] = null;
					pendingCraftItems.add(lid);
				}
			}
		}

		craftCounts = new HashMap<String, SecureInt>();

		// PERFORM CHECK

		// reset inventory backup
		inventoryBackup = new ArrayList<String>(Game.profile.inventory);

		// count the items of the inventory as it is now
		countItems(inventoryCounts, Game.profile.inventory);

		Game.profile.compare_map_before_and_after2();

		// Keeps a hash of valueMultiplier so updateCraftStatus can check that the multiplier is
		// unchanged before using it.
		craftingSeed = CheckHashUtils.reversedFloat(valueMultiplier);
	}

	private void updateInventoryView() {
		InventoryScene.reportFrequentItem(inventoryCounts);
	}

	/**
	 * Returns null when nothing needs showing, a blank string when idle or when the
	 * post-collection wait has run out, and the formatted amount once a running craft's scaled
	 * duration has elapsed. For example, duration 600 at scale 0.5, started 310 s ago, gives
	 * round(300 - 310) = -10, so the amount is returned.
	 */
	public static String getStatusText(CraftType craftType) {
		if (craftType == CraftType.Tickets && !Game.config.needToShowTicketCraftingStatus)
			return null;
		if (craftType == CraftType.Gems && !Game.config.needToShowGemCraftingStatus)
			return null;
		
		Profile profile = Game.profile;

		float durationScale;
		SecureInt craftingDuration;
		SecureInt craftingValueCount;
		ArrayList<String> craftingItems;
		long craftingStartTime;
		switch (craftType) {
		case Tickets:
			durationScale =
					Game.dynamicData.constants.ticketsCraftingReceiveTicketsDurationRatio
							.reveal();
			craftingDuration = profile.ticketCraftingDuration;
			craftingValueCount = profile.craftingTickets;
			craftingItems = profile.ticketCraftingEquipments;
			// Uses the device start time saved by setCraftingStartTime against
			// System.currentTimeMillis, so no server time is needed here.
			craftingStartTime = Game.config.ticketCraftingLocalStartTime;
			break;
		default:
			durationScale =
					Game.dynamicData.constants.gemsCraftingReceiveGemsDurationRatio
							.reveal();
			craftingDuration = profile.craftingDuration;
			craftingValueCount = profile.craftingGems;
			craftingItems = profile.craftingEquipments;
			craftingStartTime = Game.config.craftingLocalStartTime;
			break;
		}
		boolean craftInProgress = craftingDuration.reveal() > 0;
		boolean craftDone = craftInProgress
				&& craftingValueCount.reveal() == 0 && craftingItems.size() == 0;

		if (craftInProgress) {
			long now = System.currentTimeMillis();
			// After collection, the wait is measured on the unscaled duration.
			if (craftDone) {
				int craftTimeLeft = MathUtils
						.round(craftingDuration.reveal()
								- TimeUnit.MILLISECONDS
										.toSeconds(now - craftingStartTime));
				if (craftTimeLeft >= 0)
					return null;
				else
					return " ";
			} else {
				int craftTimeLeft =
						MathUtils.round(craftingDuration.reveal() * durationScale
								- TimeUnit.MILLISECONDS
										.toSeconds(now - craftingStartTime));
				if (craftTimeLeft <= 0)
					return TextFormat.formatGrouped(craftingValueCount.reveal());
				else
					return null;
			}
		} else {
			return " ";
		}
	}

	/**
	 * After one second on Game.executor, posts a check to the render thread. The lid's pending
	 * occurrences plus its inventory count in craftCounts must not exceed b while no craft runs,
	 * or the process exits; b comes from countPendingEquipment right after the move.
	 */
	private void verifyCraftCountLater(final int b, final CharSequence itemLid) {
		Game.executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							int a = 0;
							for (int i = 0; i < pendingCraftItems.size(); i++) {
								String pendingLid = pendingCraftItems.get(i);
								if (pendingLid != null
										&& pendingLid.equals(itemLid)) {
									++a;
								}
							}
							int af = (craftCounts.containsKey(itemLid) ? craftCounts
									.get(itemLid).reveal() : 0) + a;
							if (!craftInProgress && af > b) {
								System.out
										.println("talvovex CraftingScene ============================== b: " + b + ", af: " + af);
								System.exit(0);
							}
						}
					});
				} catch (InterruptedException e) {
					// An interrupted sleep skips the check entirely.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * For each lid present at exit, a lid missing from the counts taken on open, or a count higher
	 * than then, restores the backup inventory and exits.
	 */
	private void verifyInventoryCounts() {
		for (Map.Entry<String, Integer> e : savedInventoryCounts.entrySet()) {
			if (e != null) {
				Integer ok = inventoryCounts.get(e.getKey());
				if (ok == null) {
					restoreInventory();
					System.out
							.println("talvovex CraftingScene ============================== ");
					System.exit(0);
				}
				if (ok != null && e.getValue() > ok) {
					restoreInventory();
					System.out
							.println("talvovex CraftingScene ============================== ");
					System.exit(0);
				}
			}
		}
	}

	/**
	 * Returns the lid's pending occurrences plus b, with a negative b counted as zero; b = -1 with
	 * the lid pending twice gives 2.
	 */
	private int countPendingEquipment(int b, final CharSequence itemLid) {
		if (b < 0)
			b = 0;
		int a = 0;
		for (int i = 0; i < pendingCraftItems.size(); i++) {
			String pendingLid = pendingCraftItems.get(i);
			if (pendingLid != null && pendingLid.equals(itemLid)) {
				++a;
			}
		}

		return a + b;
	}

	/**
	 * Adds one per occurrence without clearing the map first, so callers clear it when they need a
	 * fresh count.
	 */
	private void countItems(HashMap<String, Integer> counts,
			ArrayList<String> items) {
		for (String item : items) {
			if (counts.containsKey(item))
				counts.put(item, counts.get(item) + 1);
			else
				counts.put(item, 1);
		}
	}

	/**
	 * Server-derived start time from the profile, which the countdowns subtract from server time.
	 */
	private long getCraftingStartTime() {
		switch (craftType) {
		case Tickets:
			return Game.profile.ticketCraftingStartTime;
		default:
			return Game.profile.craftingStartTime;
		}
	}

	/**
	 * Only gem crafts add to receivedGemsInCrafting; tickets leave it unchanged.
	 */
	private void addReceivedGems(int b) {
		switch (craftType) {
		case Tickets:
			break;
		default:
			Game.profile.receivedGemsInCrafting += b;
			break;
		}
	}

	/**
	 * Sets triedtomodifyinventory in every case, but replaces and saves the inventory only when
	 * the backup holds at least one lid.
	 */
	private void restoreInventory() {
		Game.profile.triedtomodifyinventory = true;
		if (inventoryBackup != null && inventoryBackup.size() > 0) {
			Game.profile.inventory.clear();
			Game.profile.inventory.addAll(inventoryBackup);
			Game.profileStore.save();
		}
	}

	/**
	 * Stores v, a server-derived time or 0 to stop, in the profile, and the device's current time
	 * in config for getStatusText.
	 */
	final void setCraftingStartTime(long v) {
		switch (craftType) {
		case Tickets:
			Game.profile.ticketCraftingStartTime = v;
			Game.config.ticketCraftingLocalStartTime = System
					.currentTimeMillis();
			break;
		default:
			Game.profile.craftingStartTime = v;
			Game.config.craftingLocalStartTime = System.currentTimeMillis();
			break;
		}
	}

	/**
	 * Flag read by getStatusText; false makes it return null for this type.
	 */
	final void setShowCraftingStatus(boolean v) {
		switch (craftType) {
		case Tickets:
			Game.config.needToShowTicketCraftingStatus = v;
			break;
		default:
			Game.config.needToShowGemCraftingStatus = v;
			break;
		}
	}

	/**
	 * Acts only on an item whose lid is already counted: it raises the count and updates the slot
	 * holding that same object, returning true. A null item or a new lid returns false, so the
	 * caller creates or fills a slot.
	 */
	private boolean tryAddToExistingSlot(DynamicIndex.Equipment item,
			ArrayList<SlotCell<Equipment>> slots) {
		if (item != null) {
			// corresponding slot exists ?
			if (craftCounts.get(item.lid) != null) {
				// equipment already exists in a slot, just add to this slot
				craftCounts.get(item.lid).add(1);

				// change level of corresponding slot (arleady exists)
				// this is done instead of create a new slot
				for (SlotCell<Equipment> slot : slots) {
					if (slot.getUnit() == item) {
						slot.setLevel(craftCounts.get(item.lid).reveal());
						slot.setShowLevel(true);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Counts the inventory at close; verifyInventoryCounts then compares it with the counts taken
	 * on open or after a cancel.
	 */
	@Override
	public void onExit() {
		// check item count within inventory after crafting opened
		savedInventoryCounts.clear();
		countItems(savedInventoryCounts, Game.profile.inventory);
		verifyInventoryCounts();

		Game.profile.compare_map_before_and_after2();
	}

	@Override
	public float getLoadProgress(boolean first) {
		// The bundle is built once from the inventory, crafting and pending items; later calls
		// only advance it. resourceBundle stays null until a call with first set, and dispose
		// relies on it.
		if (first) {
			PointerGroup group = new PointerGroup();
			ResourceCollector.addItemArrayResources(group, inventoryItems);
			if (craftingItems.size() > 0) {
				DynamicIndex.Equipment[] items =
						GameDataUtils.toItemArrayChecked(craftingItems);
				ResourceCollector.addItemArrayResources(group, items);
			}
			if (pendingCraftItems.size() > 0) {
				DynamicIndex.Equipment[] items =
						GameDataUtils.toItemArrayChecked(pendingCraftItems);
				ResourceCollector.addItemArrayResources(group, items);
			}

			resourceBundle = Game.sharedResources.batchOf(group);
		}
		resourceBundle.update();
		return resourceBundle.getProgress();
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	public CraftType getCraftType() {
		return craftType;
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag superBundle = super.getResources();
		PointerGroup pg = new PointerGroup();
		pg.addPointer(Game.services.sceneAtlas);
		pg.addPointer(Game.services.iconAtlas);
		return Game.resources.addGroupToBatch(superBundle, pg);
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// Advances the executor handed to each syncServerTime call.
		timer.update(delta);
	}

	@Override
	public void create() {
		super.create();
		this.table.moveBy(-15, -25);

		Label titleLabel =
				Game.uiController.createNormalLabel((craftType == CraftType.Tickets) ? Game.tModel.tickets_crafting
						: Game.tModel.gems_crafting, 1, true);
		Label inventoryTitleLabel =
				Game.uiController.createNormalLabel(Game.tModel.inventory);
		final Table inventory = Game.uiController.createTable().top().left();
		final ArrayList<SlotCell<Equipment>> inventorySlots = new ArrayList<SlotCell<Equipment>>();

		ScrollPane invenSpane =
				Game.uiController.createFadeScrollPane(true, inventory);
		invenSpane.setCancelTouchFocus(false);
		navigator.addFocusable(invenSpane);
		inventoryPane = invenSpane;

		// Counts created slots so that a new row starts every five.
		int inventoryItemsGot = 0;
		for (int i = 0, len = inventoryItems.length; i < len; ++i) {
			DynamicIndex.Equipment item = inventoryItems[i];
			boolean validItem = false;

			// A null entry, an inventory item claimed by a pending lid, still gets an empty cell.
			if (item == null)
				validItem = true;
			else {
				DynamicIndex.Equipment2 data = item.getDetails();
				// Unsellable items qualify only with a craftableWhenHeroKey and a matching hero
				// whose variant compares at least equal to it; sellable items qualify.
				if (data.sellable == false) {
					String craftableWhenHeroKey =
							data.craftableWhenHeroKey;
					if (craftableWhenHeroKey != null) {
						String heroKey =
								RewardUtils
										.findMatchingHero(craftableWhenHeroKey);
						// check if hero is higher than allowed crafting level
						if (heroKey != null
								&& GameDataUtils.compareHeroVariants(heroKey,
										data.craftableWhenHeroKey) >= 0)
							validItem = true;
						else
							validItem = false;
					} else
						validItem = false;
				} else
					validItem = true;

				// equipable items of border level 7 or higher can not be crafted
				if (data.kind.equipable && data.borderLevel >= 7) {
					validItem = false;
				}
			}

			if (validItem) {

				// A repeated lid raises the existing slot's level instead of taking a new cell.
				if (tryAddToExistingSlot(item, inventorySlots))
					continue;

				// try create a new slot for item
				final SlotCell<Equipment> slot = new SlotCell<Equipment>(item, 1);
				slot.setResourceManager(resourceBundle);
				slot.getContainer().pad(3);
				inventory.add(slot).spaceLeft(6).size(80);
				inventorySlots.add(slot);

				if (item != null) {
					// Only non-null items are counted, so empty placeholders never enter
					// craftCounts.
					craftCounts.put(item.lid, new SecureInt(1));
				}

				if (++inventoryItemsGot % 5 == 0) {
					inventory.row().spaceTop(6);
				}
			}
		}

		// padding the remaining slots
		for (int i = inventoryItemsGot % 5; i < 5; ++i) {
			SlotCell<Equipment> slot = new SlotCell<Equipment>(null, 1);
			slot.setResourceManager(resourceBundle);
			slot.getContainer().pad(3);
			inventory.add(slot).spaceLeft(6).size(80);
		}

		Label invenHelp =
				Game.uiController.createNormalLabel(
						GameCommonUtil
								.pickByInputMode(
										Game.tModel.tap_to_switch_long_press_to_details_controller, 
										Game.tModel.tap_to_switch_long_press_to_details_remote,
										Game.tModel.tap_to_switch_long_press_to_details));
		invenHelp.setWrap(true);

		Table inventoryContainer =
				Game.uiController.createTable().top().left();
		inventoryContainer.add(inventoryTitleLabel).left();
		inventoryContainer.row().spaceTop(5);
		inventoryContainer.add(invenSpane).expand().fill().left();
		inventoryContainer.row().spaceTop(5);
		inventoryContainer.add(invenHelp).left();

		// ############### CRAFTING AREA ####################

		final Label craftingTitleLabel =
				Game.uiController.createNormalLabel(Game.tModel.craft);
		final Table crafting = Game.uiController.createTable().top();
		final ArrayList<SlotCell<Equipment>> craftingSlots = new ArrayList<SlotCell<Equipment>>();

		ScrollPane cfSpane = Game.uiController.createFadeScrollPane(true, crafting);
		navigator.addFocusable(cfSpane);
		cfSpane.setCancelTouchFocus(false);

		// Creates eight empty crafting slots, four per row, scrolls to the bottom and returns the
		// first new slot. New slots copy the listener at index 1 of the first slot's button. On
		// the first call no slots exist yet, so the initial eight get their handlers in the loop
		// further down.
		ResultSupplier<SlotCell<Equipment>> addMoreCraftSlots =
				new ResultSupplier<SlotCell<Equipment>>() {
					public SlotCell<Equipment> call() {

						EventListener listener = null;
						if (craftingSlots.size() > 0)
							listener =
									craftingSlots.get(0)
											.getButton()
											.getListeners()
											.get(1);

						SlotCell<Equipment> firstCreated = null;

						for (int i = 0, n = 8; i < n; ++i) {
							final SlotCell<Equipment> slot =
									new SlotCell<Equipment>(null, 1);
							slot.setResourceManager(resourceBundle);
							slot.getContainer().pad(3);
							if (listener != null) {
								slot.getButton().addListener(listener);
								navigator.addFocusable(slot.getButton());
							}
							crafting.add(slot).spaceLeft(8).size(72);
							if ((i + 1) % 4 == 0) {
								crafting.row().spaceTop(8);
							}
							craftingSlots.add(slot);
							if (i == 0) {
								firstCreated = slot;
							}
						}

						cfSpane.validate();
						// scroll to the bottom
						cfSpane.setScrollPercentY(1);
						return firstCreated;
					}
				};

		// The initial eight crafting slots must exist before the loop that attaches handlers to
		// craftingSlots.
		addMoreCraftSlots.call();

		Table craftingContainer =
				Game.uiController.createTable().top();
		craftingContainer.setBackground(new NinePatchDrawable(
				new NinePatch(bagReader.get(
						Game.services.sceneAtlas, TextureRegion.class), 15,
						15, 15, 15)));
		craftingContainer.add(craftingTitleLabel).left();
		craftingContainer.row().spaceTop(5);
		craftingContainer.add(cfSpane).expand().fill();

		// ############## STATUS AREA #################

		final LabelledTable rewardedAmountValueLabel =
				(craftType == CraftType.Tickets) ? Game.uiController
						.createTicketLabel(0) : Game.uiController
						.createDiamondLabel(0);

		final Label timeValueLabel = Game.uiController.createEmptyLabel();

		Button disabledCraftButton =
				Game.uiController.createTextButtonLarge("");
		disabledCraftButton.setDisabled(true);
		final ValueButton craftButton =
				new ValueButton(Game.tModel.craft, 0, 0);
		final TimerLabel wcLabel = new TimerLabel(
				Game.tModel.please_wait_space,
				Game.tModel.space_to_craft_more);
		wcLabel.setWrap(true);
		wcLabel.setAlignment(Align.center);

		// The craft button sits above the wait label and a disabled button; hiding craftButton
		// reveals the wait countdown.
		final Stack craftStack = new Stack();
		craftStack.add(disabledCraftButton);
		craftStack.add(wcLabel);
		craftStack.add(craftButton);

		final Table statusTable = Game.uiController.createTable();
		statusTable.add(Game.uiController
				.createNormalLabel(Game.tModel.receive_space))
				.right();
		statusTable.add(rewardedAmountValueLabel).left();
		statusTable.add().expandX();
		statusTable.add(Game.uiController
				.createNormalLabel(Game.tModel.time_colon_space))
				.spaceLeft(10)
				.right();
		statusTable.add(timeValueLabel).left();
		statusTable.row().spaceTop(5);
		statusTable.add(craftStack).colspan(5).expandX().fill();

		final TimerLabel fCountdownLabel = new TimerLabel(
				Game.tModel.please_wait_space, Game.tModel.space_to_get);
		final ValueButton craftFinishButton =
				new ValueButton("", 0, 0, 0, ValueButton.LayoutMode.Normal,
						true);
		final Button cancelCraftButton =
				Game.uiController.createTextButtonLarge("X");
		cancelCraftButton.setVisible(false);

		final Table fCraftStatusTable = Game.uiController.createTable();
		fCraftStatusTable.add(fCountdownLabel).colspan(2).left();
		fCraftStatusTable.row().spaceTop(5);
		fCraftStatusTable.add(craftFinishButton).spaceLeft(5).expand().fill()
				.minHeight(80);
		fCraftStatusTable.add(cancelCraftButton).expandY().fill().width(70);

		// The info page shows value, time and the craft button while idle or collected; the
		// crafting page shows the countdown and the finish and cancel buttons.
		final PageSwitcher pageSwitcher = new PageSwitcher();
		pageSwitcher.addPage(PAGE_INFO, statusTable);
		pageSwitcher.addPage(PAGE_CRAFTING, fCraftStatusTable);

		// -----------------------------------------------
		// Divider
		// -----------------------------------------------

		Actor divider =
				new Image(Game.uiController.createBlankDrawable());
		divider.setColor(0, 0, 0, 0.6f);

		// --------------------------------------------------
		// All
		// --------------------------------------------------

		Table _crafting =
				Game.uiController.createTable().top().left();
		_crafting.add(craftingContainer).expand().fill();
		_crafting.row().spaceTop(5);
		_crafting.add(pageSwitcher).expandX().fill();

		Table all = Game.uiController.createTable();
		all.add(titleLabel).colspan(3).expandX().fill();
		all.row().spaceTop(5);
		all.add(inventoryContainer).fill().expand().padLeft(5);
		all.add(divider).expandY().fill().width(4);
		all.add(_crafting).spaceLeft(10).width(345).fill()
				.padRight(5);

		table.add(all).expand().fill();

		// ============ Add listeners ==============

		final SecureInt craftValue = new SecureInt(0);
		// The checksum is taken from the initial value before updateCraftStatus first verifies it.
		craftingChecksum = CheckHashUtils.reversedValueOf(craftValue);
		final SecureInt craftTime = new SecureInt(0);
		final SecureInt craftReward = new SecureInt(0);
		final SecureInt craftSlotCount = new SecureInt(0);

		// ============================================
		// Common runnables
		// ============================================

		final Runnable finishCountdown = new Runnable() {
			public void run() {
				craftFinishButton.setDisabled(false);
				cancelCraftButton.setDisabled(true);
				fCountdownLabel
						.setText((craftType == CraftType.Tickets) ? Game.tModel.tickets_crafted_ready_to_get
								: Game.tModel.gems_crafted_ready_to_get);
			}
		};

		// Checks the post-collection wait against server time. Once the wait is over, it shows the
		// craft button and clears the duration and both flags; otherwise it restarts the wait
		// label. Without server time, the craft area is replaced by the internet-required message.
		final Runnable refreshFCountdown = new Runnable() {
			public void run() {
				GameServerApi.syncServerTime(timer, new TimeListener() {
					@Override
					public void onTick(long time) {
						final long millis = DateUtils.toLocalMillis(time);
						final int left =
								craftingTimeLeft.reveal()
										- (int) TimeUnit.MILLISECONDS
												.toSeconds(millis
														- getCraftingStartTime());
						if (left <= 0) {
							craftButton.setVisible(true);

							craftingTimeLeft.store(0);
							craftInProgress = false;
							craftDone = false;
						} else {
							wcLabel.reset(left);
						}
					}

					@Override
					public void onFinish() {
						craftStack.clearChildren();
						craftStack.add(Game.uiController
								.createNormalLabel(Game.tModel.require_internet_to_craft));
					}
				});
			}
		};

		final Runnable updateCraftStatus = new Runnable() {

			@Override
			public void run() {

				// must == current state of 'craftValue'
				int oldValue = craftValue.reveal();

				// count items and recalculate crafting value
				int slotCount = craftingSlots.size();
				int count = 0;
				float newValue = 0;
				for (int i = 0, n = slotCount; i < n; i++) {
					Equipment item = craftingSlots.get(i).getUnit();
					if (item != null) {
						item.saveCache();

						item.getDetails().persistPriceKey();

						newValue += GameDataUtils.computeRawValue(item.getDetails().price);
						++count;
					}
				}

				// update slot count
				craftSlotCount.store(count);

				// verify value multiplier
				CheckHashUtils.verifyFloatHash(valueMultiplier, craftingSeed);

				CheckHashUtils.verifyHash(craftValue, craftingChecksum);
				// The value is the summed raw price times the multiplier, floored, then capped per
				// type; raw prices summing 150.0 with multiplier 0.5 give 75.
				int value = MathUtils.floor(newValue * valueMultiplier);
				if (craftType == CraftType.Gems && value > MAX_CRAFT_GEMS) {
					value = MAX_CRAFT_GEMS;
				} else if (craftType == CraftType.Tickets && value > MAX_CRAFT_TICKETS) {
					value = MAX_CRAFT_TICKETS;
				}
				craftValue.store(value);
				// Rehashing right after the store keeps the next verifyHash, here or in
				// CraftResponseHandler, matching.
				craftingChecksum = CheckHashUtils.reversedValueOf(craftValue);

				// Duration in seconds: with base 300, 2 items at factor 0.5 and value 100 at
				// factor 0.1, this is 300 + 60 + 600 = 960, then capped at maxDuration.
				float craftTimeDouble =
						baseDuration + count * perItemDuration * 60
								+ craftValue.reveal() * perValueDuration
								* 60;
				craftTime.store(MathUtils.round(craftTimeDouble));
				if (craftTime.reveal() > maxDuration) {
					craftTime.store(maxDuration);
				}
				// Gold price is base plus value times rewardPerValue, rounded;
				// CraftResponseHandler checks it with canAffordGold.
				craftReward.store(baseReward
						+ MathUtils.round(craftValue.reveal() * rewardPerValue));

				rewardedAmountValueLabel.setText(TextFormat
						.format(craftValue.reveal()));
				// The shown time is the duration scaled by durationScale, the same scaling the
				// countdowns use.
				timeValueLabel.setText(Toast2.formatDuration(textBuilder,
						MathUtils.round(craftTime.reveal() * durationScale)));
				// A zero value leaves the button disabled; the click listener below then shows a
				// hint.
				craftButton.setDisabled(craftValue.reveal() <= 0);
				craftButton.setFirstValue(craftReward.reveal());

				// Pulses the reward icon only when the value grew.
				if (craftValue.reveal() > oldValue) {
					Actor animActor = (Image) rewardedAmountValueLabel.getActor();
					animActor.setOrigin(Align.center);
					animActor.addAction(Actions.sequence(
							Actions.scaleBy(0.5f, 0.5f, 0.2f, Interpolation.pow2Out),
							Actions.scaleBy(-0.5f, -0.5f, 0.2f, Interpolation.pow2In)));
				}
			}
		};

		// Matches the panel to the state. During a running craft, it shows the crafting page and
		// asks server time for the remaining scaled duration; otherwise it shows the info page and
		// recomputes the craft values.
		final Runnable updateLotsOfStuff = new Runnable() {
			@Override
			public void run() {
				if (craftInProgress && !craftDone) {
					pageSwitcher.showPage(PAGE_CRAFTING);

					craftFinishButton.setDisabled(true);

					craftFinishButton.setFirstValue(0);
					// Tickets show the amount in the third value and gems in the second, the same
					// positions CostUtils.add receives when paying out.
					switch (craftType) {
					case Tickets:
						craftFinishButton.setThirdValue(craftingAmount.reveal());
						break;
					default:
						craftFinishButton
								.setSecondValue(craftingAmount.reveal());
						break;
					}

					cancelCraftButton.setDisabled(true);

					GameServerApi.syncServerTime(timer, new TimeListener() {
						@Override
						public void onTick(long time) {
							final long millis =
									DateUtils.toLocalMillis(time);
							// Clamped at 0 so that a finished craft shows zero; duration 600 at
							// scale 0.5, started 200 s ago, leaves 100.
							final int left = Math.max(0,
									MathUtils.round(craftingTimeLeft.reveal()
											* durationScale
											- TimeUnit.MILLISECONDS
													.toSeconds(millis
															- getCraftingStartTime())));
							fCountdownLabel.reset(left);
							if (left == 0)
								finishCountdown.run();
							else
								cancelCraftButton.setDisabled(false);
						}

						@Override
						public void onFinish() {
							// Without server time the countdown cannot be confirmed, so only
							// cancelling is enabled.
							cancelCraftButton.setDisabled(false);
							Toast2.showToast(Game.tModel.require_internet_to_craft);
						}
					});
				} else {
					pageSwitcher.showPage(PAGE_INFO);

					updateCraftStatus.run();
				}

				// Dims both grids during a running craft.
				float alpha =
						(craftInProgress && !craftDone) ? 0.3f
								: 1;
				inventory.setColor(1, 1, 1, alpha);
				crafting.setColor(1, 1, 1, alpha);

			}
		};

		// Pays out once the scaled duration has passed on the server clock, then clears the
		// crafting state and starts the unscaled wait before the next craft.
		final InterCraftFinisher craftFinisher = new InterCraftFinisher() {

			@Override
			public void onCraftTime(long millis) {
				// server verified request, finish the craft now
				if (craftType == CraftType.Tickets) {
					Game.profile.checkHashCraftingFang();
					// The amount is read only after its hash check; amounts above the cap end the
					// process.
					int value = craftingAmount.reveal();
					if (value > MAX_CRAFT_TICKETS) {
						System.out
								.println("talvovex CraftingScene ============================== ");
						System.exit(0);
					}
					CostUtils.add(0, 0, value);
				} else {
					Game.profile.checkHashCraftingGems();
					int value = craftingAmount.reveal();
					// Gem amounts above 20000 end the process.
					if (value > 20000) {
						System.out
								.println("talvovex CraftingScene ============================== ");
						System.exit(0);
					}
					CostUtils.add(0, value);
				}
				addReceivedGems(craftingAmount.reveal());
				AnalyticsLogger.logCraftOk(craftType == CraftType.Tickets ? "TICKETS" : "GEMS",
						craftingAmount.reveal(),
						craftingTimeLeft.reveal(), craftValue.reveal());

				// Zeroed before rehashing so the stored hash covers 0; with a zero amount and no
				// items, the constructor later treats the saved state as collected.
				craftingAmount.store(0);
				if (craftType == CraftType.Tickets) {
					Game.profile.makeHashCraftingFang();
				} else {
					Game.profile.makeHashCraftingGems();
				}

				craftingItems.clear();
				// reset slot
				for (int i = 0, n = craftingSlots.size(); i < n; i++) {
					craftingSlots.get(i).setUnit(null);
				}

				// Both flags set means collected, so updateLotsOfStuff shows the info page with
				// the grids at full opacity.
				craftInProgress = true;
				craftDone = true;
				updateLotsOfStuff.run();

				// start countdown
				final int left =
						craftingTimeLeft.reveal()
								- (int) TimeUnit.MILLISECONDS.toSeconds(millis
										- getCraftingStartTime());
				// The wait counts the unscaled duration from the original start; duration 600
				// collected 310 s after the start leaves 290 s.
				craftButton.setVisible(false);
				if (left <= 0) {
					refreshFCountdown.run();
				} else {
					wcLabel.reset(left);
				}
			}
		};

		// Returns the queued items to the inventory, then resets the backup and the opening counts
		// so onExit accepts the returned items; otherwise the raised counts would restore the
		// backup and end the process.
		final Runnable cancelCrafting = new Runnable() {
			@Override
			public void run() {

				// return the crafting items to the inventory
				for (int i = 0, n = craftingItems.size(); i < n; i++) {
					RewardUtils.addEquipmentToInventory(
							craftingItems.get(i), false);
					RewardUtils.logEquipmentSource(craftingItems.get(i), "backcrafting");
				}

				inventoryBackup.clear();
				inventoryBackup.addAll(Game.profile.inventory);
				inventoryCounts.clear();
				countItems(inventoryCounts, Game.profile.inventory);

				AnalyticsLogger.logCraftCancel(
						craftType == CraftType.Tickets ? "TICKETS" : "GEMS",
						craftingAmount.reveal(), craftingTimeLeft.reveal());

				// Zeroed before rehashing so the stored hash covers the cleared amount.
				craftingAmount.store(0);
				if (craftType == CraftType.Tickets)
					Game.profile.makeHashCraftingFang();
				else
					Game.profile.makeHashCraftingGems();
				craftingItems.clear();
				craftingTimeLeft.store(0);

				// stop and clear crafting duration
				setCraftingStartTime(0);

				close();
			}
		};

		// Handlers for the inventory slots, attached in the loop below: a tap moves one item into
		// the crafting area, and a long press opens its details.
		final ActorGestureHandler craftSlotTouchHandler =
				new ActorGestureHandler() {

					@Override
					public boolean longPress(Actor actor, float x, float y) {
						SlotCell<Equipment> slotUi = (SlotCell<Equipment>) actor
								.getParent();
						Equipment item = slotUi.getUnit();
						if (item != null) {
							Game.sceneManager.pushScene(DetailsScene
									.forViewType(UpgradeDetailPanel.ItemKind2.Equip)
									.showEquipSimple(null, item, 0));
							stage.cancelTouchFocus();
						}

						return true;
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void tap(InputEvent event, float x, float y,
							int count, int button) {
						// crafting already -> issue warning and return
						if (craftInProgress && !craftDone) {
							Toast2.showToast(Game.tModel.crafting_is_on_please_wait);
							return;
						}

						// number of items in crafting list exceeds maximum ->
						// warn and return
						if (craftSlotCount.reveal() >= maxCraftItems) {
							// Reached when craftSlotCount, the count from the last
							// updateCraftStatus, is at maxCraftItems.
							Toast2.showToast(Game.tModel.can_not_add_to_craft);
							return;
						}

						Actor a = event.getListenerActor();
						SlotCell slotUi = (SlotCell) a.getParent();
						Equipment item = (Equipment) slotUi.getUnit();
						// Same border-level rule as the grid filter: level 7 and above is allowed
						// only for non-equipable items.
						if (item != null
								&& (item.getDetails().borderLevel < 7 || (item
										.getDetails().borderLevel >= 7 && !item
										.getDetails().kind.equipable))) {

							int remaining = 0;
							if (craftCounts.containsKey(item.lid)) {
								// With more than one left, the count drops by one; for the last
								// one, the lid leaves craftCounts and the slot is emptied.
								if (craftCounts.get(item.lid).reveal() > 1) {
									int oldVal =
											craftCounts.get(item.lid).reveal();
									remaining = oldVal - 1;
									craftCounts.get(item.lid).subtract(1);
									// subtract must change the value; an unchanged count ends the
									// process.
									if (craftCounts.get(item.lid).reveal() == oldVal) {
										System.out
												.println("talvovex CraftingScene ============================== ");
										System.exit(0);
									}
									slotUi.setLevel(craftCounts.get(item.lid)
											.reveal());
								} else {
									craftCounts.remove(item.lid);
									SecureInt getVal =
											craftCounts.get(item.lid);
									if (getVal != null && getVal.reveal() > 0) {
										System.out
												.println("talvovex CraftingScene ============================== ");
										System.exit(0);
									}

									slotUi.setUnit(null);
									slotUi.setShowLevel(false);
								}
							}

							// add item to existing free slot, or
							// create a new slot if needed
							SlotCell<Equipment> free = null;
							for (int i = 0, n = craftingSlots.size(); i < n; i++) {
								if (craftingSlots.get(i).getUnit() == null) {
									free = craftingSlots.get(i);
									break;
								}
							}
							// With no empty crafting slot, a new batch of eight is added and its
							// first slot used.
							if (free == null)
								free = addMoreCraftSlots.call();
							free.setUnit(item);
							updateCraftStatus.run();

							// The expected total is taken right after the lid joins pending and is
							// rechecked a second later.
							pendingCraftItems.add(item.lid);
							verifyCraftCountLater(
								countPendingEquipment(remaining, item.lid), item.lid);

							return;
						}
					}
				};

		// Controller button 0 opens item details through the long-press path.
		final EventListener craftingUiNavigateListener =
				new NavigateListener() {

					@Override
					public void onOther(NavigateListener.NavigateEvent event, int button, Actor actor) {
						if (button == 0)
							craftSlotTouchHandler.longPress(event.getTarget(),
									0, 0);
					}
				};

		for (int i = 0, n = inventorySlots.size(); i < n; ++i) {
			final Actor btnActor = inventorySlots.get(i).getButton();
			btnActor.addListener(craftSlotTouchHandler);
			btnActor.addListener(craftingUiNavigateListener);
			navigator.addFocusable(btnActor);
		}

		// Handlers for the crafting slots, attached in the loop below: a tap returns the item to
		// the inventory grid, and a long press opens its details.
		@SuppressWarnings("rawtypes")
		final ActorGestureHandler inventorySlotTouchHandler =
				new ActorGestureHandler() {

					@Override
					public boolean longPress(Actor actor, float x, float y) {
						SlotCell<Equipment> slotUi = (SlotCell<Equipment>) actor
								.getParent();
						Equipment item = slotUi.getUnit();
						if (item != null) {
							Game.sceneManager.pushScene(DetailsScene
									.forViewType(UpgradeDetailPanel.ItemKind2.Equip)
									.showEquipSimple(null, item, 0));
							stage.cancelTouchFocus();
						}

						return true;
					}

					@SuppressWarnings("unchecked")
					@Override
					public void tap(InputEvent event, float x, float y,
							int count, int button) {
						// crafting already -> issue warning an return
						if (craftInProgress && !craftDone) {
							Toast2.showToast(Game.tModel.crafting_is_on_please_wait);
							return;
						}

						SlotCell<Equipment> slotUi = (SlotCell<Equipment>) event
								.getListenerActor().getParent();
						Equipment item = slotUi.getUnit();
						if (item != null) {
							// remove from this slot
							slotUi.setUnit(null);

							// unit slot has been removed, we determine if it is
							// already
							// in a slot (increate 'count') or not (need to
							// hadd to 'inventory' a new slot)
							if (!tryAddToExistingSlot(item, inventorySlots)) {
								SlotCell<Equipment> free = null;
								for (int i = 0, n = inventorySlots.size(); i < n; i++) {
									if (inventorySlots.get(i).getUnit() == null) {
										free = inventorySlots.get(i);
										break;
									}
								}
								// With no counted slot for the lid, the first empty inventory cell
								// takes the item with count 1.
								if (free != null) {
									// add new value to map
									craftCounts.put(item.lid,
											new SecureInt(1));
									// set item
									free.setUnit(item);
								} else {
									AppLog.warning("not have destination for crafting item");
								}
							}
							updateCraftStatus.run();

							// Removes one pending occurrence of the lid and schedules the same
							// total check used when moving into crafting.
							pendingCraftItems.remove(item.lid);
							verifyCraftCountLater(countPendingEquipment(craftCounts.get(
								item.lid).reveal(), item.lid), item.lid);
						}

					}
				};

		final EventListener inventoryUiNavigateListener =
				new NavigateListener() {

					@Override
					public void onOther(NavigateListener.NavigateEvent event, int button, Actor actor) {
						if (button == 0)
							inventorySlotTouchHandler.longPress(
									event.getTarget(), 0, 0);
					}
				};

		for (int i = 0, n = craftingSlots.size(); i < n; ++i) {
			final Actor btnActor = craftingSlots.get(i).getButton();
			btnActor.addListener(inventorySlotTouchHandler);
			btnActor.addListener(inventoryUiNavigateListener);
			navigator.addFocusable(btnActor);
		}

		// CraftingListener gets craftingSlots as its slot list, so CraftResponseHandler commits
		// the queued items.
		CraftingListener listener =
				new CraftingListener(this, craftValue, craftButton,
						craftFinishButton, craftReward, craftingSlots,
						craftTime, updateLotsOfStuff);
		craftButton.addListener(listener);
		// A disabled button still gets clicks here; with no value, a hint is shown.
		craftButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (craftButton.isDisabled()) {
					if (craftValue.reveal() <= 0) {
						Toast2.showToast(Game.tModel.add_valuable_or_more_equipments_to_craft);
					}
				}
			}
		});
		navigator.addFocusable(craftButton);

		fCountdownLabel.setFinishListener(finishCountdown);
		craftFinishButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The brief disable covers the time until the server replies.
				Toast2.disableButtonBriefly(craftFinishButton);

				// this button is only activate to finish crafting
				GameServerApi.syncServerTime(timer, new TimeListener() {
					@Override
					public void onTick(long time) {
						final long millis =
								DateUtils.toLocalMillis(time);
						// Remaining scaled time on the server clock: at zero or below the craft is
						// paid out; otherwise the countdown resets and cancelling is re-enabled.
						final int left =
								MathUtils.round(craftingTimeLeft.reveal()
										* durationScale
										- TimeUnit.MILLISECONDS
												.toSeconds(millis
														- getCraftingStartTime()));
						if (left <= 0) {
							craftFinisher.onCraftTime(millis);
						} else {
							craftFinishButton.setDisabled(true);
							cancelCraftButton.setDisabled(false);
							fCountdownLabel.reset(left);
						}
					}

					@Override
					public void onFinish() {
						Toast2.showToast(Game.tModel.require_internet_to_craft);
					}
				});
			}
		});
		navigator.addFocusable(craftFinishButton);

		cancelCraftButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Cancelling runs only after the player confirms.
				Game.sceneManager.pushResultScene(new YesNoDialogScene(Game.tModel.cancel_crafting, 
					Game.tModel.cancel_crafting_details), new Listener2<Boolean>() {
					@Override
					public void accept(Object source, Boolean value) {
						if (value) {
							cancelCrafting.run();
						}
					}
				});
			}
		});
		navigator.addFocusable(cancelCraftButton);

		// When the wait label finishes, server time decides whether crafting is allowed again.
		wcLabel.setFinishListener(refreshFCountdown);

		// Picks the lids that fill the crafting slots: a running craft shows craftingItems, while
		// idle or collected states show the pending lids.
		ArrayList<String> theCraftingItems;
		if (craftInProgress) {
			if (craftDone) {
				craftButton.setVisible(false);
				refreshFCountdown.run();
				theCraftingItems = pendingCraftItems;
			} else {
				theCraftingItems = craftingItems;
			}
		} else {
			theCraftingItems = pendingCraftItems;
		}

		if (theCraftingItems != null && theCraftingItems.size() > 0) {
			DynamicIndex idx = Game.dynamicData;
			// Adds batches of eight until every lid has a slot.
			while (craftingSlots.size() < theCraftingItems.size())
				addMoreCraftSlots.call();
			for (int i = 0, n = theCraftingItems.size(); i < n; ++i) {
				craftingSlots.get(i).setUnit(
						idx.getEquipment(theCraftingItems.get(i)));
			}
		}

		if (craftFinishButton.isVisible()) {
			navigator.focusActor(craftFinishButton);
		} else {
			if (inventoryPane != null) {
				navigator.focusActor(inventoryPane);
			}
		}

		// Sets the page and values for the restored state.
		updateLotsOfStuff.run();

		updateInventoryView();
	}

	@Override
	public void dispose() {
		super.dispose();
		// resourceBundle exists only once getLoadProgress has run with first set.
		resourceBundle.dispose();
		timer.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();

		switch (craftType) {
		case Tickets:
			Game.hudView.leftPanel.setRowState(false, true, false, true, null);
			break;
		default:
			Game.hudView.leftPanel.setRowState(false, true, true, false, null);
			break;
		}
		
		AdHelper.reloadAds();

		switch (craftType) {
		case Tickets:
			AnalyticsLogger.logScreen("TICKET_CRAFTING_SCENE");
			break;
		default:
			AnalyticsLogger.logScreen("GEMS_CRAFTING_SCENE");
			break;
		}
	}

	/**
	 * Callback run with the server-derived millis once the craft can be collected.
	 */
	private interface InterCraftFinisher {
		void onCraftTime(long millis);
	}

	private interface ResultSupplier<T> {
		T call();
	}

}
