/*
 * Shows a popup with a cosmetic item's slot image, name, description, an optional use count row
 * and the owner stats it raises. getLoadProgress batches the item's own resources and getResources
 * adds the common cosmetic icon. create() lays out three rows from both, and dispose() releases
 * the batch.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.HeroStatsTable;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.ResourceCollector;

public class CosmeticDetailsScene extends TablePopupScene {

	/**
	 * Set by the first getLoadProgress(true) call and needed by create() and dispose().
	 */
	private ResourceBag loadedResources;
	private Cosmetic cosmeticItem;
	private int useCount;

	public CosmeticDetailsScene(Cosmetic cosmeticItem) {
		// Defaults useCount to 0, which hides the use count row in create().
		this(cosmeticItem, 0);
	}

	public CosmeticDetailsScene(Cosmetic cosmeticItem, int useCount) {
		super(0.40f * GameConfig.scaledWidth, 0.80f * GameConfig.scaledHeight);
		this.cosmeticItem = cosmeticItem;
		this.useCount = useCount;
	}

	@Override
	public float getLoadProgress(boolean init) {
		// Only the first call builds the batch; later calls advance it.
		if (init) {

			PointerGroup pg = new PointerGroup();
			ResourceCollector.addProductResourcesWithFlag(pg, cosmeticItem, false);

			this.loadedResources = Game.sharedResources.batchOf(pg);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag result = super.getResources();
		PointerGroup pg = new PointerGroup();
		// The use icon is merged into the parent's resources so create() can fetch it through
		// bagReader.
		pg.addPointer(Game.services.commonCosmeticIcon);
		return Game.resources.addGroupToBatch(result, pg);
	}

	@Override
	public void create() {
		super.create();

		table.moveBy(0, -25);

		Table headerTable = Game.uiController.createTable();
		{
			Table textPanel = Game.uiController.createTable();
			{
				Label titleLabel = Game.uiController.createNormalLabel(cosmeticItem.name);
				Label descriptionLabel = Game.uiController.createNormalLabel(cosmeticItem.getDetails().description, Align.left, true);
				textPanel.add(titleLabel).expandX().left().spaceBottom(10).row();
				textPanel.add(descriptionLabel).expand().fill();
			}

			// A 96-pixel, top-aligned slot sits on the left, and the text panel takes the rest of
			// the header row.
			headerTable.add(Game.uiController.createSlotTable(loadedResources, cosmeticItem, null)).size(96).space(10).top();
			headerTable.add(textPanel).expand().fill();
		}

		table.add(headerTable).expandX().fill().top().pad(10).row();

		Image useDecor = new Image(bagReader.get(Game.services.commonCosmeticIcon, TextureRegion.class));

		Table useCostTable = Game.uiController.createTable();
		// The row reads count, icon, then "= " and the localized phrase; with useCount 3 it shows
		// 3, the icon and the phrase built from 3.
		useCostTable.add(Game.uiController.createNormalLabel(TextFormat.format(useCount))).spaceRight(5);
		useCostTable.add(useDecor).spaceRight(5);
		useCostTable.add(Game.uiController.createNormalLabel(TextFormat.join("= ", Game.tModel.you_can_use_num_times_cosmetic(useCount))));

		table.add(useCostTable).left().pad(10).colspan(2).row();

		HeroStatsTable cosmeticUseTable = new HeroStatsTable(cosmeticItem.getDetails().increaseOwnerStats);
		// The stats table gets a fixed width of 300 and takes the remaining space, spanning two
		// columns like the row above.
		table.add(cosmeticUseTable).pad(10).width(300).top().left().expand().colspan(2).row();

		// the use count row only makes sense for a positive count
		if (useCount <= 0) {
			useCostTable.setVisible(false);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// The batch from getLoadProgress belongs to this scene and is released after the parent's
		// cleanup.
		loadedResources.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showFlags(false, null);
		AdHelper.reloadAds();
		// Logged on every focus gain, so coming back to this popup from a scene above it logs the
		// screen again.
		AnalyticsLogger.logScreen("COSMETIC_DETAILS_SCENE");
	}
}
