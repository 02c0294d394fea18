package com.talvovex.slark.features.cardgame.scenes;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.RewardPackView;
import com.talvovex.slark.features.cardgame.data.Reward;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.scenes.basic.BaseOverlayScene;

/**
 * Shows a battle's result, "VICTORY" or "DEFEAT", and the reward that processLevel hands to
 * displayReward. Subclasses queue the reward's images in requireAdditional(PointerGroup) and grant
 * it in processLevel, which runs once the scene is built. A tap anywhere calls back().
 */
public class BattleResultScene extends BaseOverlayScene {

	protected final boolean isWin;
	private ResourceBag dynamicBag;
	private CardViewHelper.CardDrawableContainer cardFaces;
	private Table rewardTable;

	public BattleResultScene(boolean isWin) {
		this.isWin = isWin;
	}

	/** Queues the reward's resources; nothing here. */
	protected void requireAdditional(PointerGroup resources) {
	}

	/** Grants and shows the result's reward; nothing here. */
	protected void processLevel() {
	}

	@Override
	public float requireAdditional(boolean first) {
		if (first) {
			PointerGroup list = new PointerGroup();
			CardViewHelper.RequireGeneralDynamicResources(list, false, true);
			requireAdditional(list);
			dynamicBag = Game.sharedResources.batchOf(list);
		}
		dynamicBag.update();
		return dynamicBag.getProgress();
	}

	@Override
	public void create() {
		super.create();
		cardFaces = new CardViewHelper.CardDrawableContainer(dynamicBag);
		Table root = new Table();
		root.setFillParent(true);
		root.add(Game.uiController.cardGameUi.createLabel(isWin ? "VICTORY" : "DEFEAT")).pad(20).row();
		rewardTable = new Table();
		root.add(rewardTable).expand();
		// Tables pass touches only to their children by default; the whole screen takes the tap.
		root.setTouchable(Touchable.enabled);
		root.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				back();
			}
		});
		stage.addActor(root);
		processLevel();
	}

	protected void displayReward(Reward reward) {
		if (reward == null) {
			return;
		}
		CardViewHelper.addCardFaceToDrawableContainer(cardFaces, reward);
		RewardPackView view = new RewardPackView(reward, cardFaces).setup();
		rewardTable.add(view);
		rewardTable.pack();
		view.PlayEffect();
	}

	@Override
	public boolean back() {
		closeScene();
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (dynamicBag != null) {
			dynamicBag.dispose();
		}
	}
}
