/*
 * Shows a promotional pack screen made of a dimmed full-screen overlay, a centered background
 * image and one image button per configured entry, each placed relative to the background.
 * Textures come from the scene data. They load through the shared resource batch built on the
 * first getLoadProgress call, and create and dispose both rely on that batch. A button whose pack
 * is found opens a purchase flow through StartBattleListener. Tapping the overlay or going back
 * closes the scene.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.IapAds.IapAdsPack;
import com.talvovex.slark.dynamic.DynamicIndex.IapAds.IapAdsShow;
import com.talvovex.slark.dynamic.DynamicIndex.IapAds.IapAdsShow.IapAdsShowButton;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.utils.AdHelper;

public class MapPreviewScene extends NavigatingScene {

	private final IapAdsShow sceneData;
	private ResourceBag assets;

	public MapPreviewScene(IapAdsShow sceneData) {
		this.sceneData = sceneData;
	}

	@Override
	public float getLoadProgress(boolean first) {
		// The batch is built only when first is true and later calls just advance it, so the first
		// call must come before any other.
		if (first) {
			PointerGroup pg = new PointerGroup();

			pg.addPointer(sceneData.background);

			int N = sceneData.buttons.length;
			for (int i = 0; i < N; i++) {
				IapAdsShowButton button = sceneData.buttons[i];
				pg.addPointers(button.normal, button.pressed);
			}

			assets = Game.sharedResources.batchOf(pg);
		}

		assets.update();
		return assets.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		PointerGroup pg = new PointerGroup();
		return Game.resources.batchOf(pg);
	}

	@Override
	public void create() {
		super.create();

		// Add overlay
		Image overlayImage = new Image(Game.uiController.createBlankDrawable());
		overlayImage.setFillParent(true);
		overlayImage.setColor(0, 0, 0, 0.5f);
		stage.addActor(overlayImage);

		// The buttons are added after the overlay, so only clicks on the dim area outside them
		// close the scene.
		overlayImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				handleBack();
			}
		});

		// Add background image
		Image background = new Image(assets.getResourceTyped(sceneData.background, TextureRegion.class));
		stage.addActor(background);
		ActorLayout.centerInStage(background, stage);

		// Create buttons
		int N = sceneData.buttons.length;
		for (int i = 0; i < N; i++) {
			IapAdsShowButton meta = sceneData.buttons[i];
			Actor button = Game.uiController.createButton(assets.getResourceTyped(meta.normal, TextureRegion.class),
					assets.getResourceTyped(meta.pressed, TextureRegion.class));

			// Offsets are measured from the background's bottom-left corner, so this must come
			// after the centering above; a background at (100, 40) with x = 20, y = 10 puts the
			// button at (120, 50).
			button.setPosition(background.getX() + meta.x, background.getY() + meta.y);
			stage.addActor(button);

			IapAdsPack pack = Game.dynamicData.iapAds.findPack(meta.pack);
			// An unknown pack id leaves the button drawn but inert and out of focus navigation.
			if (pack == null) {
				continue;
			}

			button.addListener(new StartBattleListener(this, pack, meta));

			navigator.addFocusable(button);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		assets.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showFlags(true, false);
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("IAP_ADS_SHOW_SCENE");
	}

	@Override
	public boolean handleBack() {
		close();
		return true;
	}
}
