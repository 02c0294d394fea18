package com.talvovex.slark.features.cardgame.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.utils.CardGameSkin;
import com.talvovex.slark.scenes.basic.BaseOverlayScene;

/**
 * The base of the card game's menu screens: the main board with the scene's Content, a back
 * button and the tab bar (home, campaign, challenges, shop) that switches between the screens.
 * The first screen opened loads the card-game skin into a bag of its own, which nothing disposes,
 * and sets it on Game.uiController.cardGameUi: the skin, its shared fonts and the currency bar built
 * from them then stay valid on every later screen, in battles and on later visits. setCurrentTab
 * marks the open tab.
 */
public abstract class CardGameScene extends BaseOverlayScene {

	protected Table Content;
	/** The campaign tab's button, which the tutorial points at. */
	protected Button campaignButton;
	private final Button[] tabs = new Button[CardGameTab.values().length];
	private CardGameSkin skin;

	/** The skin's bag, queued by the first card-game screen. */
	private static ResourceBag skinResources;

	@Override
	public ResourceBag requireResources() {
		if (Game.uiController.cardGameUi == null) {
			skinResources = Game.resources.newBatch();
			skin = new CardGameSkin(skinResources);
		}
		return Game.resources.newBatch();
	}

	/** Loading also waits for the skin's bag. */
	@Override
	public float getLoadProgress(boolean first) {
		float progress = super.getLoadProgress(first);
		return skinResources.update() ? progress : 0;
	}

	@Override
	public void create() {
		super.create();
		if (Game.uiController.cardGameUi == null) {
			skin.init();
			Game.uiController.cardGameUi = skin;
		}
		skin = Game.uiController.cardGameUi;

		Table root = new Table();
		root.setFillParent(true);
		Content = new Table();
		Content.setBackground(skin.mainBoardDrawable);
		root.add(createButton(skin.iconBack, null)).left().top().pad(10).row();
		root.add(Content).expand().fill().pad(10).row();
		Table menu = new Table();
		menu.setBackground(skin.menuBGDrawable);
		for (CardGameTab tab : CardGameTab.values()) {
			if (tab.ordinal() > 0) {
				menu.add(new Image(skin.menuSplitterDrawable)).fillY();
			}
			tabs[tab.ordinal()] = createButton(icon(tab), tab);
			menu.add(tabs[tab.ordinal()]).expandX().fill().pad(5);
		}
		root.add(menu).expandX().fillX();
		stage.addActor(root);
		campaignButton = tabs[CardGameTab.Campaign.ordinal()];
	}

	/** Shows the card game's own currency bar in place of the main one. */
	@Override
	public void focus() {
		super.focus();
		Game.hudView.leftPanel.hideElements();
		Game.hudView.showCardGameTopUi();
	}

	/** The bar stays up while one card-game screen replaces another. */
	@Override
	public void dispose() {
		super.dispose();
		if (!(Game.sceneManager.getCurrentScene() instanceof CardGameScene)) {
			Game.hudView.cardGameTopUi.hide();
		}
	}

	private com.badlogic.gdx.graphics.g2d.TextureRegion icon(CardGameTab tab) {
		switch (tab) {
		case Campaign:
			return skin.iconCampaign;
		case Challenge:
			return skin.iconChallenge;
		case Shop:
			return skin.iconShop;
		default:
			return skin.iconHome;
		}
	}

	/** A button with the icon; a tab button opens its screen, the back button calls back(). */
	private Button createButton(com.badlogic.gdx.graphics.g2d.TextureRegion icon, final CardGameTab tab) {
		Button.ButtonStyle style = new Button.ButtonStyle();
		style.checked = skin.menuTabDrawable;
		Button button = new Button(new Image(new TextureRegionDrawable(icon)), style);
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (tab == null) {
					back();
					return;
				}
				Scene next = open(tab);
				if (next != null) {
					Game.sceneManager.gotoScene(next);
				}
			}
		});
		return button;
	}

	/** The tab's screen, or null when this scene is that screen. */
	private Scene open(CardGameTab tab) {
		switch (tab) {
		case Campaign:
			return this instanceof CampaignScene ? null : new CampaignScene();
		case Challenge:
			return this instanceof ChallengeListScene ? null : new ChallengeListScene();
		case Shop:
			return this instanceof ShopScene ? null : new ShopScene();
		default:
			return this instanceof GachaScene ? null : new GachaScene();
		}
	}

	public void setCurrentTab(CardGameTab current) {
		for (CardGameTab tab : CardGameTab.values()) {
			tabs[tab.ordinal()].setProgrammaticChangeEvents(false);
			tabs[tab.ordinal()].setChecked(tab == current);
			tabs[tab.ordinal()].setProgrammaticChangeEvents(true);
		}
	}
}
