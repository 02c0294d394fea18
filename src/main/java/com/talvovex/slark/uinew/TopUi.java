/*
 * Stage drawn over the game holding a header toast, a touch-release particle effect, a resource
 * bar, a hint popup, a floating text input and, on demand, the card game's currency bar. The
 * constructor loads the two effect resources it needs and waits for them before building its
 * elements; dispose releases those resources after the stage itself.
 */
package com.talvovex.slark.uinew;
import com.talvovex.slark.features.cardgame.utils.CardGameSkin;
import com.talvovex.slark.features.cardgame.components.CardGameCurrencyBar;


import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.ui.topui.FloatingTextInput;
import com.talvovex.jarvis.ui.topui.TopStage;
import com.talvovex.jarvis.ui.topui.Toast2;
import com.talvovex.jarvis.ui.topui.TouchReleaseEffect;
import com.talvovex.slark.common.Game;

public class TopUi extends TopStage {

	private ResourceBag resources;
	public final Toast2 headerBar;
	public final TopResourceBar leftPanel;
	public final HintButtonPopup rightPanel;
	public final FloatingTextInput infoBar;

	public TopUi(Batch batch) {
		super(com.talvovex.slark.utils.Toast2.createExtendViewport(), batch);
		resources = Game.resources.batchOfPointers(new ResourcePointer[] {
			Game.services.commonEffectTouch,
			Game.services.tapEffect });
		// Blocks until both effects are loaded, because the tap effect's particle pool is read a
		// few lines below.
		resources.waitUntilLoaded();
		headerBar = new Toast2(FontManager.getShadowFont());
		headerBar.setTextColor(UiSkinFactory.COLOR_WHITE);
		addElement(headerBar);
		addElement(new TouchReleaseEffect(resources.getResourceTyped(Game.services.tapEffect, ParticleEffectPool.class).obtain()));

		leftPanel = new TopResourceBar();
		addElement(leftPanel);

		rightPanel = new HintButtonPopup();
		addElement(rightPanel);

		infoBar = new FloatingTextInput(Game.uiController.textFieldStyle);
		addElement(infoBar);
	}

	@Override
	public void dispose() {
		super.dispose();
		resources.dispose();
	}

	@Override
	public void draw() {
		// Stage debug settings are updated before each draw so they apply to this frame.
		com.talvovex.slark.utils.Toast2.updateStageDebug(this);
		super.draw();
	}


	/** The card game's gold and gem bar, built by showCardGameTopUi. */
	public CardGameCurrencyBar cardGameTopUi;
	private CardGameSkin cardGameTopUiSkin;

	/**
	 * Shows the card game's bar, built from the current card-game skin, which must be loaded by
	 * then. A bar from an earlier skin is replaced, since that skin's art may have been unloaded.
	 */
	public void showCardGameTopUi() {
		// Skins are compared by reference: if uiController now holds a different skin object, the
		// old bar is disposed and removed so a new one is built below.
		if (cardGameTopUi != null && cardGameTopUiSkin != Game.uiController.cardGameUi) {
			cardGameTopUi.dispose();
			removeElement(cardGameTopUi);
			cardGameTopUi = null;
		}
		if (cardGameTopUi == null) {
			cardGameTopUiSkin = Game.uiController.cardGameUi;
			cardGameTopUi = new CardGameCurrencyBar();
			addElement(cardGameTopUi);
		}
		// show runs on every call, whether the bar was just built or reused.
		cardGameTopUi.show();
	}
}
