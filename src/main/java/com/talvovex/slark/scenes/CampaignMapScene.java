/*
 * Shows a carousel of campaign maps over a half-transparent black overlay so the player can switch
 * level. getLoadProgress loads the small backgrounds of maps with needChooser, and create() turns
 * each such map into a Stack of background image and text table, hands the list to CarouselLayout
 * and feeds fling and pan gestures into it. updateScene advances the server time tickers and calls
 * carousel.layout every frame, which sizes, places and stacks the cards around a fractional
 * position. A click closes the scene for the current level or opens the chosen one, and
 * getExitDuration then scrolls to that card before fading the stage out.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.action.UiActions;
import com.talvovex.jarvis.ui.navigate.NavigateListener;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.DateUtils;

import java.util.ArrayList;

public class CampaignMapScene extends NavigatingScene {
	
	private ResourceBag loadedResources;
	/**
	 * Runs the server time sync started in create(); updateScene advances it each frame and
	 * dispose() releases it.
	 */
	private final TaskExecutor tickers = new TaskExecutor();
	private CarouselLayout carousel;
	private final String currentLevelId;
	/**
	 * Set by a card click and read by getExitDuration to scroll that card to the centre before
	 * leaving.
	 */
	private Actor selected;
	
	public CampaignMapScene(String currentLevelId) {
		this.currentLevelId = currentLevelId;
		this.selected = null;
	}

	@Override
	public float getLoadProgress(boolean load) {

		if (load) {
			PointerGroup pointers = new PointerGroup(); 
			DynamicIndex dyn = Game.dynamicData;
	
			for (int i = 0, len = dyn.campaignMapPointers.size(); i < len; i++) {
				DynamicIndex.CampaignMapPointer p = dyn.campaignMapPointers.get(i);
				DynamicIndex.CampaignMap m = p.map;
				
				// Same filter as in create(): disabled maps are skipped there too, so
				// loadedResources.get is never asked for a background that was not loaded.
				if (m.needChooser) {
					pointers.addPointer(p.smallBackground);
				}
			}
			
			loadedResources = Game.sharedResources.batchOf(pointers);
		}
		
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		PointerGroup pointers = new PointerGroup();
		
		// Returns an empty batch; the map backgrounds come from the bag built in getLoadProgress.
		return Game.resources.batchOf(pointers);
	}
	
	@Override
	public float getExitDuration() {
		
		super.onFocusLost();
		
		float time = 0;
		
		// time stays 0 with no selection, or when scrollTo reports the card is already centred.
		if (selected != null) {
			boolean success = carousel.scrollTo(selected, 0.4f);
			if (success) {
				time = 0.4f;
			}
		}
		
		// Gradually remove overlay
		stage.getRoot().addAction(Actions.sequence(
				Actions.delay(time + 0.1f),
				UiActions.alphaActionInterpolated(0f, 0.3f, Interpolation.pow2Out)
		));
		
		// Total exit time is scroll, delay and fade: 0.4 + 0.1 + 0.3 = 0.8 s when the card had to
		// scroll, 0.4 s otherwise.
		return time + 0.1f + 0.3f;
	}
	
	@Override
	public void updateScene(float dt) {
		super.updateScene(dt);
		tickers.update(dt);
		
		carousel.layout(dt);
	}

	@Override
	public void create() {
		super.create();

		Image overlayActor = new Image(Game.uiController.createBlankDrawable());
		overlayActor.setColor(0, 0, 0, 0.5f);
		overlayActor.setFillParent(true);
		stage.addActor(overlayActor);
		
		Actor topLabel = Game.uiController.createSmallLabel(Game.tModel.campaign_map_changer_title);
		topLabel.setColor(UiSkinFactory.COLOR_WHITE);
		stage.addActor(topLabel);
		ActorLayout.alignCenterTopInStage(topLabel, stage, 20f);
		
		ArrayList<Actor> list = new ArrayList<Actor>();
		
		DynamicIndex dyn = Game.dynamicData;
		
		Stack chosenActor = null;
		int chosenIndex = -1;
		
		// i walks all maps, j is the index of the map in the carousel list
		for (int i = 0, j = 0, len = dyn.campaignMapPointers.size(); i < len; i++, j++) {
			
			final DynamicIndex.CampaignMapPointer pointer = dyn.campaignMapPointers.get(i);
			final DynamicIndex.CampaignMap map = pointer.map;
			
			if (!map.needChooser) {
				// Undoes the j++ of the loop header so j counts only shown maps; with maps A
				// (skipped), B and C, B gets j = 0 and C gets j = 1.
				j--;
				continue;
			}
			
			Image back = new Image(loadedResources.getResourceTyped(pointer.smallBackground, TextureRegion.class));
			
			Actor titleLabel = Game.uiController.createTinyLabel(pointer.displayName);
			titleLabel.setColor(UiSkinFactory.COLOR_PALE_YELLOW);
			
			Actor description = Game.uiController.createNormalLabel(pointer.description, Align.center, true);
			description.setColor(UiSkinFactory.COLOR_PALE_YELLOW);
			
			Table totalTable = Game.uiController.createTable().pad(45f, 35f, 45f, 35f);
			totalTable.add(titleLabel);
			totalTable.row();
			totalTable.add().expand();
			totalTable.row();
			totalTable.add(description).expandX().fill();
			
			final Stack totalActor = new Stack();
			totalActor.add(back);
			totalActor.add(totalTable);
			
			// CarouselLayout.layout reads this user object to show the text only on the centred
			// card.
			totalActor.setUserObject(totalTable);
			
			stage.addActor(totalActor);
			list.add(totalActor);
			
			// Captures i, the index among all maps, so focusing the card scrolls for 0.2 s times
			// (i + 1), e.g. 0.6 s for i = 2.
			final int position = i;
			
			totalActor.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (pointer.levelId.equals(currentLevelId)) {
						handleBack();
					} else {
						BattleUtils.openLevelById(pointer.levelId);
					}
					selected = totalActor;
				}
			});
			
			totalActor.addListener(new NavigateListener(){
				@Override
				public void onFocus(NavigateEvent event, Actor focusedActor) {
					carousel.scrollTo(focusedActor, 0.2f * (position + 1));
				}
			});
			
			navigator.addFocusable(totalActor);
			
			if (pointer.levelId.equals(currentLevelId)) {
				titleLabel.setColor(UiSkinFactory.COLOR_WHITE);
				// j, not i, is kept because scrollTo works on indexes of the carousel list.
				chosenIndex = j;
				chosenActor = totalActor;
			}
			
			if (map.openDaysOfWeek != null) {
				TimeListener ltn = new TimeListener(){
					
					@Override
					public void onTick(long serverTimeInMillis) {
						long localMillis = DateUtils.toLocalMillis(serverTimeInMillis);
						boolean visible = map.isOpenOn(localMillis);
						// A map that is closed on that local day is tinted to 40% grey.
						if (!visible) {
							back.setColor(0.4f, 0.4f, 0.4f, 1f);
						}
					}

					@Override
					public void onFinish() {
						// Do nothing
					}
				};
				
				// Use the cached server time at once. Otherwise sync through tickers, which
				// updateScene advances every frame.
				if (GameServerApi.isCacheValid()) {
					ltn.onTick(GameServerApi.serverTime);
				} else {
					GameServerApi.syncServerTime(tickers, ltn);
				}
			}
		}
		
		// Cards centre on half the stage width and 10 below half the stage height, at a full size
		// of 300 by 440.
		carousel = new CarouselLayout(stage.getWidth(), stage.getHeight() / 2 - 10, 300, 440, list);
		addInputProcessor(new GestureDetector(new GestureDetector.GestureAdapter() {
			@Override
			public boolean fling(float velocityX, float velocityY, int button) {
				carousel.fling(velocityX);
				return true;
			}

			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY) {
				carousel.pan(deltaX);
				return true;
			}

			@Override
			public boolean panStop(float x, float y, int pointer, int button) {
				return true;
			}
		}));
		
		if (chosenActor != null) {
			// The centring animation lasts 0.2 s per list position, e.g. 0.6 s for the third card.
			carousel.scrollTo(chosenActor, 0.2f * (chosenIndex + 1));
			navigator.focusActor(chosenActor);
		} else if (!list.isEmpty()) {
			carousel.scrollTo(list.get(0), 0.2f);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		loadedResources.dispose();
		tickers.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.audio.resumeMusic();
		AdHelper.showAds();
		AnalyticsLogger.logScreen("CAMPAIGN_MAP_CHOOSE_SCENE");
	}

	/**
	 * Lays out cards along a horizontal line around a fractional position: card i sits at offset
	 * (position - i) / middle, shrinks by 0.8 per unit of offset and shifts 4.5 item widths per
	 * unit, and the largest card is drawn on top with its text shown.
	 */
	private static class CarouselLayout {
		
		private final float centerX;
		private final float centerY;
		private final int itemWidth;
		private final int itemHeight;
		private final ArrayList<Actor> items;
		private float position;
		private float targetPosition;
		private float startPosition;
		private float animDuration;
		private float animElapsed;
		
		public CarouselLayout(float actorWidth, float top, int itemWidth, int itemHeight,
				ArrayList<Actor> actors) {
			this.centerX = actorWidth / 2;
			this.centerY = top;
			
			this.itemWidth = itemWidth;
			this.itemHeight = itemHeight;
			
			this.items = actors;
			// Starting at -3 places every card to the right of centre, so the first scrollTo
			// slides them into place; with 3 cards, card 0 starts at offset -1, scale 0.2 and 1350
			// px right of centre.
			this.position = -3;
			this.targetPosition = 0;
			this.startPosition = 0;
			this.animDuration = 0;
			this.animElapsed = 0;
		}
		
		/**
		 * Returns true only when an animation toward a different index is started; a zero duration
		 * snaps at once and returns false, as does an actor not in the list.
		 */
		public boolean scrollTo(Actor actor, float fullAnimDuration) {
			int position = items.indexOf(actor);
			
			boolean performed = false;
			
			if (position < 0) {
				return false;
			}
			
			if (fullAnimDuration <= 0) {
				this.position = position;
			} else {
				targetPosition = position;
				startPosition = this.position;
				animDuration = fullAnimDuration;
				animElapsed = 0;
				
				performed = Math.abs(startPosition - targetPosition) > 0;
			}
			
			return performed;
		}
		
		public void fling(float velocityX) {
			
			// 400 px/s of fling moves one item, so a velocityX of -800 aims two items further,
			// clamped to half an item past either end.
			targetPosition = MathUtils.clamp(position + -velocityX / 400,
					-0.5f, items.size() - 0.5f);
			startPosition = position;
			// Animation time is 0.3 s per item travelled, e.g. 0.6 s for a two-item fling.
			animDuration = 0.3f * Math.abs(targetPosition - startPosition);
			animElapsed = 0;
		}
		
		public void pan(float deltaX) {
			
			// 200 px of drag moves one item, with the same clamp as fling.
			position = MathUtils.clamp(position + -deltaX  / 200,
					-0.5f, items.size() - 0.5f);
			targetPosition = position;
		}
		
		public void layout(float dt) {
			
			// middle is the card count rounded up to odd (4 becomes 5, 5 stays 5); it divides
			// offsets and serves as the top z-index.
			int middle = items.size();
			if (middle % 2 == 0) {
				middle++;
			}
			
			if (animDuration > 0) {
				animElapsed += dt;
				if (animElapsed >= animDuration) {
					position = targetPosition;
					animDuration = 0;
				} else {
					// pow3Out eases from startPosition to targetPosition, moving fast at first and
					// slowing near the target.
					position = Interpolation.pow3Out.apply(startPosition,
							targetPosition, animElapsed / animDuration);
				}
			}
			
			int maxPositionActorIdx = -1;
			float maxPositionActorScale = 0;

			int len = items.size();
			for (int i = 0; i < len; i ++) {
				// The more away from current position, the more smaller
				float offset = (position - i) * 1f / middle;
				// With middle 5, position 0 and i = 2, offset is -0.4, scale 0.68, the size is 204
				// by 299 and x is centerX + 540.
				float actorScale = 1 - Math.abs(offset) * 0.8f;
				
				Actor actor = items.get(i);

				int w = MathUtils.round(actorScale * itemWidth);
				int h = MathUtils.round(actorScale * itemHeight);
				float x = centerX + itemWidth * (offset * -4.5f);
				
				actor.setSize(w, h);
				// Rounding to whole pixels keeps the card, centred on x and centerY, sharp.
				actor.setPosition(MathUtils.round(x - w / 2f), MathUtils.round(centerY - h / 2f));
				
				// The strict comparison makes the lower index win when two cards have equal scale.
				if (actorScale > maxPositionActorScale) {
					maxPositionActorIdx = i;
					maxPositionActorScale = actorScale;
				}
			}

			if (maxPositionActorIdx >= 0) {
				// z-indexes fall by one per step outward from the largest card, so nearer cards
				// cover farther ones.
				for (int i = maxPositionActorIdx + 1, z = 1, len2 = items.size(); i < len2; i ++, z ++) {
					Actor actor = items.get(i);
					actor.setZIndex(middle - z);
					// Hide the text of items beside the centered one
					((Actor) actor.getUserObject()).setVisible(false);
				}
				
				for (int i = maxPositionActorIdx - 1, z = 1; i >= 0; i --, z ++) {
					Actor actor = items.get(i);
					actor.setZIndex(middle - z);
					// Hide the text of items beside the centered one
					((Actor) actor.getUserObject()).setVisible(false);
				}
				
				Actor actor = items.get(maxPositionActorIdx);
				actor.setZIndex(middle);
				// Show the text of the centered item
				((Actor) actor.getUserObject()).setVisible(true);
			}
		}
	}

	@Override
	public boolean handleBack() {

		// Closing is the only back action; no level is opened.
		this.close();

		return true;
	}

}
