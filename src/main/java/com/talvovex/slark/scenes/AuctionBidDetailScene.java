/*
 * Shows a popup for one auction lot: a preview of the lot's item, which is a hero, equipment or
 * unit looked up by its type string and lid, above a framed panel that fills with the lot's bid
 * history once the server replies. The scene loader is expected to call getResources and
 * getLoadProgress before create. getLoadProgress builds the batch that buildItemPreview hands to
 * the slot. create builds the empty logTable and then requests the logs, and the HTTP callback
 * fills that panel through showBidLogs.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.AuctionHouseBidLogsHttp;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.CurrencyIcons;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class AuctionBidDetailScene extends TablePopupScene {

	/**
	 * The lot on display; its currency picks the icon on every log row and its id keys the log
	 * request.
	 */
	private AuctionHouseInfoHttp.AuctionHouseBidItem bidItem;
	/**
	 * Built in getLoadProgress only when isReload is true; it stays null until then.
	 */
	private ResourceBag loadedResources;
	/**
	 * Framed panel made in create; showBidLogs swaps its content, so it must exist before the logs
	 * arrive.
	 */
	private Table logTable;

	public AuctionBidDetailScene(AuctionHouseInfoHttp.AuctionHouseBidItem bidItem) {
		super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.86f, true);
		this.bidItem = bidItem;
	}

	/**
	 * The price is cut to an int before formatting, so a bid of 1250.9 shows as 1250; the time
	 * cell takes the spare width with expandX.
	 */
	private Table buildBidLogRow(AuctionHouseBidLogsHttp.AuctionHouseBidLog log) {
		Table row = Game.uiController.createTable();
		Label name = Game.uiController.createNormalLabel(log.user_name);
		LabelledTable curPrice = new LabelledTable(TextFormat.format(log.bid_price.intValue()), Game.uiController.getLabelStyleNormal(), new Image(CurrencyIcons.getCurrencyIcon(bidItem.currency), Scaling.fit));
		row.add(name).space(10);
		row.add(log.bid_time).expandX();
		row.add(curPrice);
		return row;
	}

	private Table buildItemPreview() {
		Table t = Game.uiController.createTable();

		// Stays null for any type other than the three checked, in which case the slot gets null
		// and the name label is empty.
		CommonEntry item = null;
		if (bidItem.item_details.type.equals("hero"))
			item = Game.dynamicData.getHero(bidItem.item_details.lid);
		else if (bidItem.item_details.type.equals("equipment"))
			item = Game.dynamicData.getEquipment(bidItem.item_details.lid);
		else if (bidItem.item_details.type.equals("unit"))
			item = Game.dynamicData.getUnit(bidItem.item_details.lid);
		SlotCell slot = new SlotCell<>(item, 0);
		slot.setResourceManager(loadedResources);
		Label nameLabel = Game.uiController.createNormalLabel(item != null ? item.name : "");

		t.add(slot).size(76).space(10);
		t.add(nameLabel);
		t.left();
		return t;
	}

	/**
	 * Null logs leave the panel untouched, while an empty array clears it and leaves an empty
	 * scroll pane.
	 */
	private void showBidLogs(AuctionHouseBidLogsHttp.AuctionHouseBidLog[] logs) {
		if (logs != null) {
			// This local is the scroll content; this.logTable is the framed panel that receives it
			// after its children are cleared.
			Table logTable = Game.uiController.createTable().top();
			for (int i = 0; i < logs.length; i++){
				logTable.add(buildBidLogRow(logs[i])).expandX().fillX().row();
			}
			this.logTable.clearChildren();
			this.logTable.add(Game.uiController.createFadeScrollPane(true, logTable)).expand().fill();
		}
	}

	private void loadBidLogs(AuctionHouseInfoHttp.AuctionHouseBidItem bidItem) {
		HttpCallback callback = new HttpCallback(Game.core) {
			@Override
			protected void execute() {
				// Both transport success and HTTP 200 are needed; a non-zero errorcode and any
				// parse exception each end in a toast instead of rows.
				if (success && responseCode == 200) {
					try {
						AuctionHouseBidLogsHttp res = GameServerApi.parseJson(AuctionHouseBidLogsHttp.class, body);
						if (res.errorcode.intValue() == 0) {
							showBidLogs(res.logs);
						} else {
							Toast2.showToast("Error getting logs from server.");
						}
					} catch (Exception e) {
						Toast2.showToast("Error processing result.");
						AppLog.errorWithThrowable("error", e);
					}
				} else {
					Toast2.showToast(Game.tModel.can_not_connect_to_server);
				}
			}
		};
		GameServerApi.getAuctionBidLogs(bidItem.id.toString(), callback);
	}

	@Override
	public float getLoadProgress(boolean isReload) {
		// Resources are gathered only on a reload, and later calls just advance the same batch, so
		// the first call must pass true or loadedResources is still null.
		if (isReload) {
			PointerGroup pointers = new PointerGroup();
			if (bidItem.item_details.type.equals("hero")) {
				Hero hero = Game.dynamicData.getHero(bidItem.item_details.lid);
				if (hero != null)
					ResourceCollector.addHeroBasicResources(pointers, hero);
			}
			if (bidItem.item_details.type.equals("equipment")) {
				Equipment e = Game.dynamicData.getEquipment(bidItem.item_details.lid);
				if (e != null)
					ResourceCollector.addEquipmentIconResources(pointers, e);
			}
			if (bidItem.item_details.type.equals("unit")) {
				UnitData u = Game.dynamicData.getUnit(bidItem.item_details.lid);
				if (u != null)
					ResourceCollector.addUnitIcon(pointers, u);
			}

			loadedResources = Game.sharedResources.batchOf(pointers);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		// Adds the frame texture to sceneResources so create can fetch it as a TextureRegion.
		PointerGroup pointers = new PointerGroup();
		pointers.addPointer(Game.services.commonHeroBorderFill);
		return Game.resources.addGroupToBatch(sceneResources, pointers);
	}

	@Override
	public void create() {
		super.create();

		Table previewTable = buildItemPreview();
		logTable = Game.uiController.createTable();
		// The 50-pixel edges on each side keep their size while the middle stretches to the panel.
		NinePatch np = new NinePatch(sceneResources.getResourceTyped(Game.services.commonHeroBorderFill, TextureRegion.class), 50, 50, 50, 50);
		logTable.setBackground(new NinePatchDrawable(np));
		logTable.pad(15);
		table.add(previewTable).expandX().fill().row();
		table.add(logTable).expand().fill();

		// Requested last because the callback writes into logTable, which is only set up above.
		loadBidLogs(bidItem);
	}
}
