/*
 * Loads, then shows, what one pack gave. The constructor copies the results and setGachaPack may
 * name the source pack. The first requireAdditional call queues the general card resources and
 * each result's card image into one bag; later calls advance that bag until create builds the card
 * faces from it. dispose releases the bag together with the scene.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.views.CardView;
import com.talvovex.slark.features.cardgame.data.CardGameData2;
import com.talvovex.slark.features.cardgame.data.models.GachaResult;
import com.talvovex.slark.features.cardgame.utils.CardImageLoader;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.scenes.basic.BaseOverlayScene;

import java.util.ArrayList;

/**
 * Shows the cards a pack gave, face up in a row under the pack's icon, each marked "NEW" or
 * "DUPLICATE". A tap closes the scene.
 */
public class GachaOpenPackScene extends BaseOverlayScene {

	private final ArrayList<GachaResult> results;
	private CardGameData2.GachaPack pack;
	private ResourceBag dynamicBag;

	public GachaOpenPackScene(ArrayList<GachaResult> results) {
		// A copy, so later changes to the caller's list don't alter what is loaded or shown.
		this.results = new ArrayList<GachaResult>(results);
	}

	/** The pack the cards came from; null for a beginner pack. */
	public GachaOpenPackScene setGachaPack(CardGameData2.GachaPack pack) {
		this.pack = pack;
		// Returns this so the call chains onto the constructor.
		return this;
	}

	@Override
	public float requireAdditional(boolean first) {
		if (first) {
			PointerGroup list = new PointerGroup();
			CardViewHelper.RequireGeneralDynamicResources(list, false);
			for (GachaResult result : results) {
				// One image per result: a pack of three cards queues three images.
				CardImageLoader.Card(result.card, list, false);
			}
			dynamicBag = Game.sharedResources.batchOf(list);
		}
		dynamicBag.update();
		return dynamicBag.getProgress();
	}

	@Override
	public void create() {
		super.create();
		// Built from the loaded bag, so create relies on requireAdditional having run first.
		CardViewHelper.CardDrawableContainer faces = new CardViewHelper.CardDrawableContainer(dynamicBag);
		Table root = new Table();
		root.setFillParent(true);
		int packIndex = pack == null ? -1 : pack.PackIconIndex;
		// -1 stands for no pack, and the bounds check also drops indexes the skin lacks, e.g.
		// index 4 when there are four icons.
		if (packIndex >= 0 && packIndex < Game.uiController.cardGameUi.pack_icons_drawables.length) {
			// colspan stretches the icon over all the card cells in the row below.
			root.add(new Image(Game.uiController.cardGameUi.pack_icons_drawables[packIndex])).colspan(results.size()).row();
		}
		for (GachaResult result : results) {
			CardViewHelper.addCardFaceToDrawableContainer(faces, result.card, false);
			CardView card = CardViewHelper.createCardView(result.card, faces);
			card.showFront(true);
			Table cell = new Table();
			cell.add(card).pad(10).row();
			cell.add(Game.uiController.cardGameUi.createLabel(result.isDuplicated ? "DUPLICATE" : "NEW"));
			root.add(cell);
		}
		// Tables pass touches only to their children by default; the whole screen takes the tap.
		root.setTouchable(Touchable.enabled);
		root.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				back();
			}
		});
		stage.addActor(root);
	}

	@Override
	public boolean back() {
		closeScene();
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Still null when the scene goes before its first load call.
		if (dynamicBag != null) {
			dynamicBag.dispose();
		}
	}
}
