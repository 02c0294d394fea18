/*
 * Shows a popup that turns owned equipment into boss party keys, one row for each owned copy of
 * each listed code. Item icons are loaded through getLoadProgress, and the panel texture comes
 * through getResources; create reads both to build the rows. A button press removes one copy of
 * that equipment. If the removal is accepted, it adds the key amount from the shared constant to
 * the profile, rebuilds the key hash, runs the optional callback, shows a toast and logs the
 * conversion.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

public class BossPartyKeyConvertScene extends TablePopupScene {

	// //////////////////////////////
	// Data
	// //////////////////////////////

	/** Resourcebag of this scene */
	private ResourceBag loadedResources;

	/**
	 * Equipment codes on offer; create skips codes with no equipment data or no owned copy, but
	 * getLoadProgress still loads icons for all of them.
	 */
	private final String[] codes;
	private final Runnable callback;
	/**
	 * Shared constant object, not a copy; each use calls reveal, so the label, the granted amount
	 * and the logged amount are all read at the time of use.
	 */
	private final SimpleSecureInt secureCount;

	// //////////////////////////////
	// Constructors
	// //////////////////////////////

	public BossPartyKeyConvertScene(String[] codes, Runnable callback) {
		// Popup size is 40% of viewport width by 60% of viewport height.
		super(GameConfig.viewportWidth * 0.4f, GameConfig.viewportHeight * 0.6f, true);

		this.codes = codes;
		this.callback = callback;
		this.secureCount = Game.dynamicData.constants.bossPartyKeysConvertedFromAllowedEquipment;
	}

	// //////////////////////////////
	// LoadableScene interface
	// //////////////////////////////

	@Override
	public float getLoadProgress(boolean requestResources) {
		// The first call must pass true; otherwise loadedResources is still null and update() fails.
		// Later calls only poll progress.
		if (requestResources) {
			PointerGroup myPointers = new PointerGroup();
			ResourceCollector.addItemArrayResources(myPointers, GameDataUtils.toItemArray(codes));
			// Kept in a field because create passes it to createSlotTable for each icon and
			// dispose releases it.
			loadedResources = Game.sharedResources.batchOf(myPointers);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag parentRes = super.getResources();
		PointerGroup myPointers = new PointerGroup();
		// Requested here so that bagReader.get in create can read the panel texture.
		myPointers.addPointer(Game.services.bossPartyKeyConvert);
		return Game.resources.addGroupToBatch(parentRes, myPointers);
	}

	// //////////////////////////////
	// Initiate
	// //////////////////////////////

	@Override
	public void create() {
		super.create();

		// Build heading
		Label heading = Game.uiController.createNormalLabel(
				Game.tModel.convert_to_keys);

		// Build main content
		Table contentTable = Game.uiController.createTable().top();

		// Set background
		contentTable.setBackground(new NinePatchDrawable(new NinePatch(
				bagReader.get(Game.services.bossPartyKeyConvert, TextureRegion.class),
				15, 15, 15, 15)));

		// Item list
		for (String code : codes) {
			Equipment equipment = Game.dynamicData.getEquipment(code);
			if (equipment == null) {
				continue;
			}

			if (!RewardUtils.hasEquipmentOwned(equipment.lid)) {
				continue;
			}

			// One row per copy: with three owned copies, the loop builds three rows, each with its
			// own button and listener.
			int count = RewardUtils.countEquipments(equipment.lid);

			for (int i = 0; i < count; i++) {
				Actor icon = Game.uiController.createSlotTable(
						loadedResources, equipment, null);
				LabelledTable countLabel = Game.uiController.createKeyLabel(
						secureCount.reveal());
				final Button convertButton = Game.uiController.createButtonMain();
				convertButton.add(countLabel);
				Table group = Game.uiController.createTable();
				// The empty expanding middle cell pushes the button to the right edge; the next
				// row adds a separator three pixels high that spans all three columns.
				group.add(icon).size(64);
				group.add().expand().fill();
				group.add(convertButton).expandY().fill();
				group.row();
				group.add(new Image(Game.uiController.getDrawableTabK()))
						.colspan(3).height(3).expandX().fill()
						.pad(10);

				contentTable.add(group).expandX().fill();
				contentTable.row();

				convertButton.addListener(new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						// Removal comes first, and keys are added only when it is accepted, so a
						// failed removal grants nothing.
						boolean accept = RewardUtils.removeEquipment(equipment.lid);
						if (accept) {
							Game.profile.bossPartyKeys.add(
									secureCount.reveal());
							// Called right after the add, so it runs on the updated key total.
							Game.profile.makeHashPBossKey();
							if (callback != null) {
								// The callback is optional; a null callback is skipped.
								callback.run();
							}
							Toast2.showToast(Game.tModel.done);
							AnalyticsLogger.logConvertBossPartyKeySuccess(
									secureCount.reveal());
						} else {
							Toast2.showToast(Game.tModel.error);
						}

						// Disabled on success and on failure alike, so each row can fire only once
						// while this scene is shown.
						convertButton.setDisabled(true);
					}
				});

			}
		}

		// Construct table
		table.add(heading);
		table.row();
		table.add(contentTable).spaceTop(5).expand().fill();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Assumes getLoadProgress(true) ran. Otherwise loadedResources is null here.
		loadedResources.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showDefault();
		AdHelper.reloadAds();

		// Log
		AnalyticsLogger.logScreen("BOSS_PARTY_KEY_CONVERT_SCENE");
	}

	// //////////////////////////////
	// Touch handling
	// //////////////////////////////

	@Override
	public boolean handleBack() {
		// Back always closes the popup and returns true, so the back event is consumed.
		close();
		return true;
	}

}
