/*
 * An overlay that shows a list of rewards one at a time, moving on with each backdrop tap or
 * confirm control and closing after the last one, then running the onFinish callback. The mode
 * picks the title, the circle effect behind the reward, the sound and, for Combine, a particle
 * effect on the reward; setMode and setShowItemIcon must be called before getResources and create,
 * which read them. getLoadProgress loads item icons and hero resources into a bag of its own,
 * while getResources loads the mode's sounds and effects. Each reward shown has its lid added once
 * to the profile's itemsRewardedEffect list.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.SoundPlayer;

import java.util.ArrayList;

public class RewardEffectScene extends StageScene {

	/**
	 * NewReward plays the new-reward sound; Combine plays the combine sound and puts a particle
	 * effect on the reward; Preview has no circle effect or sound and a darker backdrop.
	 */
	public static enum RewardMode {
		NewReward, Combine, Preview;
	}

	private Runnable onFinish = null;

	private RewardMode mode = RewardMode.NewReward;

	private Container<Actor> rewardHolder;
	private ArrayList<CommonEntry> rewards;
	/**
	 * Starts at -1 so that the first showNextReward moves it to 0.
	 */
	private int rewardIndex;
	private ResourceBag itemResources;
	/**
	 * When false, heroes are shown as a slot like any other reward instead of their effect entity.
	 */
	private boolean showItemIcon = true;
	
	private ParticleEffectPool backgroundEffectPool;
	private ParticleEffectPool combineEffectPool;
	private SoundPlayer snd_new_reward;
	private SoundPlayer snd_combine_finish;

	// -------------------------------------------------------------------------

	public RewardEffectScene() {
		super();
	}

	public RewardEffectScene(ArrayList<CommonEntry> rewards) {
		this();
		this.rewards = rewards;
		this.rewardIndex = -1;
	}

	/**
	 * A single reward is wrapped in a one-element list so it takes the same path as a list.
	 */
	public RewardEffectScene(CommonEntry reward) {
		this();
		this.rewards = new ArrayList<CommonEntry>();
		this.rewards.add(reward);
		this.rewardIndex = -1;
	}
	
	// -------------------------------------------------------------------------

	private void showFirstReward() {
		showNextReward();
	}

	/**
	 * Reads the sounds and effect that getResources added for the mode; Preview needs none.
	 */
	private void loadModeAssets() {
		switch (mode) {
		case NewReward:
			snd_new_reward = new SoundPlayer(
					sceneResources.getResourceTyped(Game.services.rewardNewSound, Sound.class));
			break;
		case Combine:
			snd_combine_finish = new SoundPlayer(bagReader.load(
					Game.services.combineSound, Sound.class));
			combineEffectPool = sceneResources.getResourceTyped(Game.services.combineFrontEffect,
					ParticleEffectPool.class);
			break;
		default:
			// nothing to do
		}
	}

	private void showNextReward() {
		// Pre-increments, so with 2 rewards the index goes -1 to 0 and 0 to 1 to show them, and
		// then 1 to 2, which equals the size and closes the scene.
		if (++rewardIndex < rewards.size()) {
			CommonEntry reward = rewards.get(rewardIndex);

			// Remember the shown reward
			Profile profile = Game.profile;

			// The contains check keeps each lid in the list only once.
			if (!profile.itemsRewardedEffect.contains(reward.lid)) {
				profile.itemsRewardedEffect.add(reward.lid);
			}

			// Heroes are shown through their effect entity at size 200, loaded by addHeroResources
			// in getLoadProgress; other rewards use a slot at size 96.
			if (reward instanceof Hero && showItemIcon) {
				PrototypeStack prototypeStack = new PrototypeStack(
						itemResources
								.getResourceTyped(
										((Hero) reward).effectEntity,
										ComponentCollectingPrototype.class));
				rewardHolder.setActor(prototypeStack);
				rewardHolder.size(200);
			} else {
				ContentButtonStack rewardView = Game.uiController
						.createSlotTable(itemResources, reward, null);
				// The slot is made untouchable so it does not react to touches itself.
				rewardView.setTouchable(Touchable.disabled);

				switch (mode) {
				case NewReward:
					// nothing to do
					break;
				case Combine:
					rewardView.addActor(new ParticleActor(combineEffectPool
							.obtain()));
					break;
				}

				rewardHolder.setActor(rewardView);
				rewardHolder.size(96);
			}

			// Preview plays no sound.
			switch (mode) {
			case NewReward:
				snd_new_reward.play();
				break;
			case Combine:
				snd_combine_finish.play();
				break;
			}
		} else {
			// The scene closes before onFinish runs.
			close();
			if (onFinish != null) {
				onFinish.run();
			}
		}
	}

	@Override
	public void onFocusLost() {
		// Bindings are cleared on enter and rebound in onFocusGained.
		InputBindings.unbindControls(this);
	}

	@Override
	public float getLoadProgress(boolean async) {
		// The group of item resources plus hero resources is built only on the async call; the bag
		// is updated on every call.
		if (async) {
			PointerGroup group = new PointerGroup();
			ResourceCollector.addItemListResources(group, rewards);
			for (CommonEntry item : rewards) {
				if (item instanceof Hero) {
					ResourceCollector.addHeroResources(group, (Hero) item, true);
				}
			}
			itemResources = Game.sharedResources.batchOf(group);
		}
		itemResources.update();
		return itemResources.getProgress();
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	@Override
	public ResourceBag getResources() {
		PointerGroup group = new PointerGroup();

		// Preview skips the circle effect, matching create, which reads its pool only outside
		// Preview.
		if (mode != RewardMode.Preview) {
			// Effect shown behind the reward
			group.addPointer(Game.services.newItemCircleEffect);
		}

		switch (mode) {
		case NewReward:
			// For new reward sound
			group.addPointer(Game.services.rewardNewSound);
			break;
		case Combine:
			// For combine finish sound and effect
			group.addPointer(Game.services.combineSound);
			group.addPointer(Game.services.combineFrontEffect);
			break;
		}

		return Game.resources.batchOf(group);
	}

	public RewardEffectScene setOnFinish(Runnable callback) {
		this.onFinish = callback;
		return this;
	}

	public RewardEffectScene setMode(RewardMode mode) {
		this.mode = mode;
		return this;
	}
	
	public RewardEffectScene setShowItemIcon(boolean showItemIcon){
		this.showItemIcon = showItemIcon;
		return this;
	}

	@Override
	public void create() {
		super.create();

		loadModeAssets();

		// In Preview the pool stays null and the particle is never added to the stack.
		if (mode != RewardMode.Preview) {
			backgroundEffectPool = (ParticleEffectPool) bagReader
					.getResource(Game.services.newItemCircleEffect);
		}

		Image backdrop = new Image(Game.uiController.createBlankDrawable());
		// The backdrop is black at 0.2 alpha, or a darker 0.5 in Preview.
		backdrop.setColor(0, 0, 0, mode != RewardMode.Preview ? 0.2f : 0.5f);
		backdrop.setFillParent(true);
		// The backdrop fills the stage, so a tap anywhere advances to the next reward.
		backdrop.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				showNextReward();
			}
		});
		stage.addActor(backdrop);

		Actor title;
		switch (mode) {
		case NewReward:
			title = Game.uiController.createTinyLabel(Game.tModel.new_UP);
			break;
		case Combine:
			title = Game.uiController
					.createTinyLabel(Game.tModel.combined_UP);
			break;
		case Preview:
			title = Game.uiController
					.createTinyLabel(Game.tModel.preview_UP);
			break;
		default:
			title = Game.uiController.createTinyLabel(null);
			break;
		}
		// The title is made untouchable so it does not take touches meant for the backdrop.
		title.setTouchable(Touchable.disabled);

		rewardHolder = new Container<Actor>().fill();

		Stack stack = new Stack();

		if (mode != RewardMode.Preview) {
			stack.add(new ParticleActor(backgroundEffectPool.obtain()));
		}

		stack.add(rewardHolder);

		// pickByInputMode chooses between the controller, remote and tap prompt texts.
		final Actor instruction = Game.uiController
				.createNormalLabel(GameCommonUtil.pickByInputMode(
						Game.tModel.press_to_continue_controller,
						Game.tModel.press_to_continue_remote,
						Game.tModel.tap_anywhere_to_continue

				));
		instruction.setTouchable(Touchable.disabled);

		Table table = Game.uiController.createTable();
		table.setFillParent(true);
		stage.addActor(table);

		table.add(title);
		table.row().spaceTop(10);
		table.add(stack);
		table.row().spaceTop(60);
		table.add(instruction);

		title.toFront();
		instruction.toFront();

		// Runs last because showNextReward writes into rewardHolder, which is built above.
		showFirstReward();
	}

	@Override
	public void dispose() {
		super.dispose();
		// itemResources is the bag made in getLoadProgress, released after the parent's resources.
		itemResources.dispose();
	}

	/**
	 * Bound to the confirm controls in onFocusGained, this gives controller or remote input the same
	 * advance as a backdrop tap.
	 */
	private Runnable advanceAction = new Runnable() {
		@Override
		public void run() {
			showNextReward();
		}
	};

	@Override
	public void onFocusGained() {
		// Binding confirm controls here pairs with the unbinding in onFocusLost.
		InputBindings.bindConfirmControls(this, advanceAction);
		Game.hudView.leftPanel.setRowState(Boolean.FALSE, null, null);
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("REWARD_EFFECT_SCENE");
	}


	@Override
	public boolean handleBack() {
		// Closes without running onFinish and returns true.
		close();
		return true;
	}

}
