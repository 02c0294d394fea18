/*
 * Reveals a list of gacha rewards one at a time over a dimmed background, then offers buttons to
 * pull again once or several times. getLoadProgress gathers the art for every reward into
 * loadedResources, and getResources names the effect, sound and skeleton the scene itself uses.
 * create builds the layout and shows the first reward, and showNextReward schedules each later
 * reveal through stage actions that call run(). The canAdvance flag and the index check in
 * handleBack keep taps from skipping ahead. Once the last reward's buttons are showing, a tap
 * moves past the end and closes the scene.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.SkeletonWidget;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.SoundPlayer;
import com.talvovex.slark.utils.Toast2;
import com.esotericsoftware.spine.SkeletonData;

import java.util.ArrayList;

/**
 * Implements Runnable so the scene itself can be passed to Actions.run to reveal the next reward
 * after a delay.
 */
public class GachaRewardScene extends NavigatingScene implements Runnable {
  
  /**
   * Delays are in seconds: the first item stays hidden for SHOW_DELAY, and SHORT_DELAY spaces
   * automatic reveals after the first.
   */
  private static final float SHOW_DELAY       = 0.8f;
  /**
   * Delay before the retry buttons appear and taps are accepted when there is a single reward;
   * SHORT_DELAY is used when there are several.
   */
  private static final float LONG_DELAY       = 1.6f;
  private static final float SHORT_DELAY      = 0.4f;
  
  private ParticleEffectPool effectPool;
  private SoundPlayer soundEffect;
  
  private ParticleActor effectActor;
  private Container<Actor> itemContainer;
  private SkeletonWidget skeletonActor;
  private ResourceBag loadedResources;
  
  /**
   * The single retry button is only built when both retryTarget and onRetry are non-null.
   */
  private final PriceData retryTarget;
  private final Runnable onRetry;
  /**
   * The multiple-retry button is only built when this is above 1, and it prices multiRetryTarget
   * scaled by this count.
   */
  private final int retryCount;
  private final PriceData multiRetryTarget;
  private final Runnable onMultiRetry;
  
  private ArrayList<CommonEntry> rewards;
  /**
   * Starts at -1 so the first showNextReward call moves it to 0.
   */
  private int index;
  /**
   * False while the final reward's buttons are still hidden, so showNextReward returns early and
   * cannot close the scene too soon.
   */
  private boolean canAdvance;

  public GachaRewardScene(boolean setup, ArrayList<CommonEntry> rewards,
      final PriceData retryTarget, Runnable onRetry, final int retryCount,
      final PriceData multiRetryTarget, Runnable onMultiRetry) {
    this.retryTarget = retryTarget;
    this.onRetry = onRetry;
    this.retryCount = retryCount;
    this.multiRetryTarget = multiRetryTarget;
    this.onMultiRetry = onMultiRetry;
    this.rewards = rewards;
    index = -1;
    canAdvance = true;
  }

  private void startRewardSequence() {
    showNextReward();
  }

  private void loadAssets() {
    effectPool = sceneResources.getResourceTyped(Game.services.newItemCircleEffect, ParticleEffectPool.class);
    Sound sfx = bagReader.load(Game.services.rewardNewSound, Sound.class);
    soundEffect = new SoundPlayer(sfx);
  }

  /**
   * Each call moves to the next reward and chains the one after it. With three rewards, index 0
   * appears after 0.8s and queues run() in 2.0s, index 1 queues run() in 0.4s, and index 2 shows
   * the buttons. A later call moves index past the end and closes the scene.
   */
  private void showNextReward() {
    if (!canAdvance)
      return;
    index++;
    if (index < rewards.size()) {
      final CommonEntry entry = rewards.get(index);
      Profile profile = Game.profile;
      // Records the entry's lid in the profile once, skipping it if already present.
      if (!profile.itemsRewardedEffect.contains(entry.lid)) {
        profile.itemsRewardedEffect.add(entry.lid);
      }

      final Actor item;

      // Heroes are shown as a 200-unit prototype stack built from their effect entity; every other
      // entry is a 96-unit slot table.
      if (entry instanceof Hero) {
        final PrototypeStack ps = new PrototypeStack(
            loadedResources.getResourceTyped(((Hero) entry).effectEntity,
                ComponentCollectingPrototype.class));
        item = ps;
        itemContainer.setActor(item);
        itemContainer.size(200);
      } else {
        item = Game.uiController.createSlotTable(loadedResources, entry, null);
        itemContainer.setActor(item);
        itemContainer.size(96);
      }
      item.addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          Toast2.showDetailForItem(entry, 0);
        }
      });
      navigator.addFocusable(item);

      if (index == 0) {
        itemContainer.addAction(Actions.sequence(
            Actions.visible(false),
            Actions.delay(SHOW_DELAY),
            Actions.visible(true)
            ));
        skeletonActor.playAnimation("begin", false);
        soundEffect.play();

        // Only the first reveal starts the automatic chain, and only when there is more than one
        // reward.
        if (rewards.size() > 1) {
          stage.addAction(Actions.sequence(
              Actions.delay(2.0f),
              Actions.run(this)
              ));
        }
      } else if (index < rewards.size() - 1) {
        stage.addAction(Actions.sequence(
            Actions.delay(SHORT_DELAY),
            Actions.run(this)
            ));
      }

      // With two rewards, index 1 lands here straight away, because the else-if above only queues
      // a reveal for indices before the last.
      if (index == rewards.size() - 1) {
        // last package
        canAdvance = false;

        // Action button
        final Table table = Game.uiController.createTable();
        table.defaults().uniform().minWidth(120).minHeight(80).fill();
        {
          if (retryTarget != null && onRetry != null) {
            final ValueButton button = new ValueButton(
                Game.tModel.again_now, retryTarget);
            table.add(button);
            button.addListener(new ChangeListener() {
              @Override
              public void changed(ChangeEvent event, Actor actor) {
                // Disabling first blocks repeated taps while the price is checked; it is
                // re-enabled only when the price cannot be paid.
                button.setDisabled(true);
                if (CostUtils.canAffordPrice(retryTarget)) {
                  // The scene closes before the retry callback runs.
                  close();
                  onRetry.run();
                } else {
                  button.setDisabled(false);
                }
              }
            });
            navigator.addFocusable(button);
          }
          if (retryCount > 1) {
            final ValueButton button = new ValueButton(
                Game.tModel.again_multiple_times(retryCount),
                multiRetryTarget,
                retryCount);
            table.add(button).spaceLeft(40);
            button.addListener(new ChangeListener() {
              @Override
              public void changed(ChangeEvent event, Actor actor) {
                button.setDisabled(true);
                if (CostUtils.canAffordPriceScaled(multiRetryTarget, retryCount)) {
                  close();
                  onMultiRetry.run();
                } else {
                  button.setDisabled(false);
                }
              }
            });
            navigator.addFocusable(button);
          }
        }
        // The buttons stay hidden for the same delay that later sets canAdvance, so they become
        // visible as taps start to count.
        table.addAction(Actions.sequence(
            Actions.visible(false),
            Actions.delay(rewards.size() > 1 ? SHORT_DELAY : LONG_DELAY),
            Actions.visible(true)
            ));
        // The wrapper fills the stage and keeps the buttons bottom-aligned, 150 units above the
        // edge.
        final Table wrapper = Game.uiController.createTable();
        wrapper.bottom();
        wrapper.setFillParent(true);
        wrapper.add(table).padBottom(150);
        stage.addActor(wrapper);
        stage.addAction(Actions.sequence(
            Actions.delay(rewards.size() > 1 ? SHORT_DELAY : LONG_DELAY),
            Actions.run(new Runnable() {
              @Override
              public void run() {
                canAdvance = true;
              }
            }) // end run
            ));
      } else {
        canAdvance = true;
      }

    } else {
      // Reached when index has passed the last reward.
      close();
    }
  }

  @Override
  public float getLoadProgress(boolean setup) {
    // setup must be true on the first call, because only that call creates loadedResources. Later calls
    // only step the loading forward.
    if (setup) {
      // Collects resources for every reward, plus the extra hero resources for each Hero entry.
      final PointerGroup pool = new PointerGroup();
      ResourceCollector.addItemListResources(pool, rewards);
      for (int i = 0, size = rewards.size(); i < size; i++) {
        final CommonEntry item = rewards.get(i);
        if (item instanceof Hero) {
          ResourceCollector.addHeroResources(pool, (Hero) item, true);
        }
      }
      loadedResources = Game.sharedResources.batchOf(pool);
    }
    // Each call steps the batch's loading forward and reports its current progress.
    loadedResources.update();
    return loadedResources.getProgress();
  }

  @Override
  public OverlayScene getLoadingOverlay() {
    return new LoadingScene();
  }

  @Override
  public ResourceBag getResources() {
    // Assets the scene needs for itself: the circle effect, the reward sound and the gacha
    // skeleton.
    PointerGroup pool = new PointerGroup();
    pool.addPointer(Game.services.newItemCircleEffect);
    pool.addPointer(Game.services.rewardNewSound);
    pool.addPointer(Game.services.gachaEffectSkeleton);
    return Game.resources.batchOf(pool);
  }

  @Override
  public void create() {
    super.create();

    // Must run before the ParticleActor below obtains from effectPool.
    loadAssets();

    { // background
      Image background = new Image(
          Game.uiController.createBlankDrawable());
      // Black at 60% opacity dims whatever lies underneath.
      background.setColor(0, 0, 0, 0.6f);
      background.setFillParent(true);
      background.addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          // A tap on the dimmed background goes through handleBack's advance check.
          handleBack();
        }
      });
      stage.addActor(background);
    }

    // fill() makes each item stretch to the size set by showNextReward.
    itemContainer = new Container<Actor>().fill();

    skeletonActor = new SkeletonWidget(bagReader.load(Game.services.gachaEffectSkeleton,
        SkeletonData.class));
    // The skeleton draws at reference size 1 inside a 1-unit container and ignores touches, so
    // taps reach the item and background.
    skeletonActor.setReferenceSize(1);
    skeletonActor.setTouchable(Touchable.disabled);

    // Stack children are drawn in insertion order: particle effect behind, then the item, then the
    // skeleton animation on top.
    Stack bigStack = new Stack();
    {
      effectActor = new ParticleActor(effectPool.obtain());
      bigStack.add(effectActor);
      bigStack.add(itemContainer);
      bigStack.add(new Container<Actor>(skeletonActor).size(1));
    }

    TextStrings tStrings = Game.tModel;
    // The prompt text is chosen by input mode: controller, remote or touch.
    Actor label = Game.uiController.createNormalLabel(
        GameCommonUtil.pickByInputMode(
        tStrings.press_to_continue_controller,
        tStrings.press_to_continue_remote,
        tStrings.tap_anywhere_to_continue));
    label.setTouchable(Touchable.disabled);

    Table layout = Game.uiController.createTable();
    layout.setFillParent(true);
    {
      stage.addActor(layout);
      layout.add(bigStack).expand();
      layout.row().spaceTop(100);
      layout.add(label).padBottom(10);
      // The label gets focus first, and each reward item and button is added to the navigator as
      // it appears.
      navigator.addFocusable(label);
      navigator.focusActor(label);
    }

    // Shows the first reward (index 0) right after the layout exists.
    startRewardSequence();
  }

  @Override
  public void dispose() {
    super.dispose();
    // Releases the reward batch built in getLoadProgress and frees the particle effects held by
    // effectActor.
    loadedResources.dispose();
    effectActor.freeEffects();
  }

  @Override
  public void onFocusGained() {
    super.onFocusGained();

    // Hides the HUD's left panel, reloads ads and logs the screen each time the scene gains focus.
    Game.hudView.leftPanel.hideElements();

    AdHelper.reloadAds();

    AnalyticsLogger.logScreen("GACHA_OPEN_SCENE");
  }

  @Override
  public void run() {
    // scheduled through Actions.run(this) to reveal the next reward
    showNextReward();
  }

  @Override
  public boolean handleBack() {
    // taps only advance once the last reward has been revealed
    if (index >= rewards.size() - 1) {
      showNextReward();
    }
    // Always returns true, so back presses are consumed here and never close the scene directly.
    return true;
  }

}
