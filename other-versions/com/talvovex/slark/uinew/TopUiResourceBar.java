/*
 * Builds a row of currency counters and shortcut buttons across the top of the screen, and keeps
 * the numbers it shows in step with the player's profile. addedToTopUi registers and loads a
 * resource group, builds one table of widgets, wires their listeners and leaves the bar hidden.
 * The show overloads then choose which cells hold their actors. Each frame, update compares the
 * profile's counts with the last ones seen, plays particle effects and a sound for a visible
 * counter that rose, and eases each label toward the real count. Every listener checks one shared
 * inputEnabled flag, which any show call turns back on.
 */
package com.talvovex.slark.uinew;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.jarvis.ui.navigate.UiNavigator;
import com.talvovex.slark.uinew.TopUi;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.scenes.CraftingScene;
import com.talvovex.slark.scenes.ShopOfferScene;
import com.talvovex.slark.scenes.FreeGemsScene;
import com.talvovex.slark.scenes.CashShopScene;
import com.talvovex.slark.scenes.SubscriptionScene;
import com.talvovex.slark.utils.PromotionUtils;
import com.talvovex.slark.utils.SoundPlayer;

/**
 * A TopUi component whose topUi parent, addedToTopUi, update and dispose hooks come from
 * TopUi.Component. Every widget field stays null until addedToTopUi has run, so hide, show, update
 * and addToUiNavigator all need it to run first.
 */
public class TopUiResourceBar extends TopUi.Component {

	// Misc
	private static final float HALF_RATE = 0.5F;

	private static final float HALF_SPEED = 0.5F;

	private static final float HALF_SCALE = 0.5F;

	/**
	 * Rate per second added to an animation's progress. Gold uses this full rate, so its progress
	 * reaches 1 after one second of frames. Gems and the other counters add 0.5 per second and
	 * reach 1 after two seconds.
	 */
	private static final float FULL_SCALE = 1.0F;

	private Button backButton;

	private Button discountButton;

	private Button freeGemsButton;

	private Button subsButton;

	private Stack goldStack;

	private Stack gemsStack;

	private Stack ticketsStack;

	private Stack adPointStack;

	private Stack guildPointStack;

	private Stack pvPointStack;

	private Stack gaPointStack;

	private Stack stellaStack;

	/**
	 * A cell keeps its slot in the row when hidden: show swaps its actor between the widget and
	 * null, so the left-to-right order never changes.
	 */
	private Cell<Button> subsCell;

	private Cell<Button> discountCell;

	private Cell<Button> freeGemsCell;

	/**
	 * The empty last cell of the row. show sets its width from pushedWidth, which reserves that
	 * much space to the right of the last counter.
	 */
	private Cell<?> spacerCell;

	private Table table;

	private Label goldLabel;

	private Label gemsLabel;

	private Label ticketsLabel;

	private Label adPointLabel;

	private Label guildPointLabel;

	private Label pvPointLabel;

	private Label gaPointLabel;

	private Label stellaLabel;

	private Cell<Stack> goldCell;

	private Cell<Stack> gemsCell;

	private Cell<Stack> ticketsCell;

	private Cell<Stack> adPointCell;

	private Cell<Stack> guildPointCell;

	private Cell<Stack> pvPointCell;

	private Cell<Stack> gaPointCell;

	private Cell<Stack> stellaCell;


	// Receiving state
	private int lastUserId = -1;
	/**
	 * A value of -1 means not yet seen. update replaces any negative value with the profile's
	 * current count, so the first reading never counts as a change.
	 */
	private int lastGold = -1;
	private int lastGems = -1;
	private int lastTickets = -1;
	private int lastAdPoint = -1;
	private int lastGuildPoint = -1;
	private int lastPvPoint = -1;
	private int lastGaPoint = -1;
	private int lastStella = -1;
	private Button xmasButton;
	private Cell<Button> xmasCell;
	private int lastNwCoin = -1;
	/**
	 * The number currently drawn in each label, which update moves toward the real count. It is a
	 * double so that fractional easing steps add up between frames. Each paired progress value
	 * runs from 0 to 1 and is reset to 0 when its count changes.
	 */
	private double shownGold = -1;
	private float goldAnimProgress = 0;
	private double shownTickets = -1;
	private float ticketsAnimProgress = 0;
	private double shownGems = -1;
	private float gemsAnimProgress = 0;

	private double shownAdPoint = -1;
	private float adPointAnimProgress = 0;
	private double shownGuildPoint = -1;
	private float guildPointAnimProgress = 0;
	private double shownPvPoint = -1;
	private float pvPointAnimProgress = 0;
	private double shownGaPoint = -1;
	private float gaPointAnimProgress = 0;
	private double shownStella = -1;
	private float stellaAnimProgress = 0;
	private double shownNwCoin = -1;
	private float nwCoinAnimProgress = 0;

	// Other states
	private boolean inputEnabled = true;

	// Resources
	public SoundPlayer goldInSound;
	/**
	 * These players exist only after loadAssets has run. The pvPoint, gaPoint, stella and nwCoin
	 * counters have no sound of their own and play adPointInSound.
	 */
	public SoundPlayer gemsInSound;
	public SoundPlayer ticketsInSound;
	public SoundPlayer adPointInSound;
	private Stack nwCoinStack;
	private Label nwCoinLabel;
	private Cell<Stack> nwCoinCell;
	private FreeGemsNotif freeGemsNotif;
	/**
	 * The group registered with the global resource manager by loadResources. It holds every
	 * effect, sound and texture region used here, is passed to FreeGemsNotif, and is released in
	 * dispose.
	 */
	private ResourceBag resources;

	// Assets
	private boolean resourcesLoaded = false;
	/**
	 * Each counter has two pools, an In pool and a Change pool, which loadAssets fills from
	 * resources. spawnEffect and spawnEffectAt obtain one effect from each.
	 */
	private ParticleEffectPool goldInPool;
	private ParticleEffectPool goldChangePool;
	private ParticleEffectPool gemsInPool;
	private ParticleEffectPool gemsChangePool;
	private ParticleEffectPool ticketsInPool;
	private ParticleEffectPool ticketsChangePool;
	private ParticleEffectPool adPointInPool;
	private ParticleEffectPool adPointChangePool;
	private ParticleEffectPool pvPointInPool;
	private ParticleEffectPool pvPointChangePool;
	private ParticleEffectPool gaPointInPool;
	private ParticleEffectPool gaPointChangePool;
	private ParticleEffectPool stellaInPool;
	private ParticleEffectPool stellaChangePool;
	private ParticleEffectPool nwCoinInPool;
	private ParticleEffectPool nwCoinChangePool;

	/**
	 * Registers the bar's buttons and counter stacks with a directional navigator and gives each
	 * one an extra distance of a quarter of the screen height (for a HEIGHT_F of 720 this rounds
	 * to 180). It then links them one after another through the third argument slot: back,
	 * discount, subs, xmas, free gems, gold, gems, tickets, adPoint and stella. The guildPoint,
	 * pvPoint, gaPoint and nwCoin stacks are not registered. It reads the widget fields, so it
	 * must be called after addedToTopUi.
	 */
	public void addToUiNavigator(UiNavigator navigator) {
		navigator.add(backButton);
		navigator.add(discountButton);
		navigator.add(freeGemsButton);
		navigator.add(goldStack);
		navigator.add(gemsStack);
		navigator.add(ticketsStack);
		navigator.add(adPointStack);
		navigator.add(stellaStack);
		navigator.add(discountButton);
		navigator.add(subsButton);
		navigator.add(xmasButton);

		int distance = MathUtils.round(GameConfig.viewportHeight / 4F);
		navigator.setAdditionalDistance(backButton, distance);
		navigator.setAdditionalDistance(discountButton, distance);
		navigator.setAdditionalDistance(subsButton, distance);
		navigator.setAdditionalDistance(freeGemsButton, distance);
		navigator.setAdditionalDistance(goldStack, distance);
		navigator.setAdditionalDistance(gemsStack, distance);
		navigator.setAdditionalDistance(ticketsStack, distance);
		navigator.setAdditionalDistance(adPointStack, distance);
		navigator.setAdditionalDistance(stellaStack, distance);
		navigator.setAdditionalDistance(xmasButton, distance);

		navigator.setNextInDirections(backButton, null, discountButton, null, null);
		navigator.setNextInDirections(discountButton, null, subsButton, null, null);
		navigator.setNextInDirections(subsButton, null, xmasButton, null, null);
		navigator.setNextInDirections(xmasButton, null, freeGemsButton, null, null);
		navigator.setNextInDirections(freeGemsButton, null, goldStack, null, null);
		navigator.setNextInDirections(goldStack, null, gemsStack, null, null);
		navigator.setNextInDirections(gemsStack, null, ticketsStack, null, null);
		navigator.setNextInDirections(ticketsStack, null, adPointStack, null, null);
		navigator.setNextInDirections(adPointStack, null, stellaStack, null, null);
	}

	/**
	 * Runs when the component is attached to its TopUi. It waits for all resources to load before
	 * building anything, because the button textures below are read from the group straight away.
	 */
	@Override
	protected void addedToTopUi() {
		// The order matters: loadResources creates the group and clears resourcesLoaded, then
		// loadAssets waits on that group and reads from it.
		loadResources();
		loadAssets();

		// Container
		// /////////////////////

		table = Game.uiController.createTable();
		table.top().left();
		table.pad(GameConfig.offsetY, GameConfig.offsetX,
				GameConfig.offsetY, GameConfig.offsetX);

		// The labels start empty. update fills each one on the first frame its shown value differs
		// from the profile value, which the +1 offset set on a user change makes sure of.
		goldLabel = Game.uiController.createNormalLabel(null, 8);

		gemsLabel = Game.uiController.createNormalLabel(null, 8);

		ticketsLabel = Game.uiController.createNormalLabel(null, 8);

		adPointLabel = Game.uiController.createNormalLabel(null, 8);

		guildPointLabel = Game.uiController.createNormalLabel(null, 8);

		pvPointLabel = Game.uiController.createNormalLabel(null, 8);

		gaPointLabel = Game.uiController.createNormalLabel(null, 8);
		
		this.stellaLabel = Game.uiController.createNormalLabel(null, 8);
		
		this.nwCoinLabel = Game.uiController.createNormalLabel(null, 8);

		backButton = new Button(Game.uiController.backButtonStyle);
		table.add(backButton).padLeft(15).padTop(5);
		// Every listener in this method returns early while inputEnabled is false, so disableInput
		// blocks all of the bar's actions at once.
		backButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				if (!inputEnabled)
					return;

				// The back button acts like a hardware back press through the scene manager, not
				// by popping a scene directly.
				Game.sceneManager.handleBack();
			}
		});

		// Spacer
		table.add().expandX().fillX();
		
		{
			// The expanding empty cell added just before this pushes every later cell to the right
			// edge, so the back button stays on the left and the rest line up on the right.
			xmasButton = Game.uiController.createButtonWithTexr(resources.get(Game.services.xmasDiscountUp, TextureRegion.class), 
					resources.get(Game.services.xmasDiscountDown, TextureRegion.class));

			// The cell is kept so that show can put the button in or take it out. Until show
			// passes a value for it, the button stays in its cell.
			this.xmasCell = table.add(xmasButton).padLeft(10).right().padTop(4);
		}
		
		{
			discountButton = Game.uiController.createButtonWithTexr(resources.get(Game.services.discountUp, TextureRegion.class), 
					resources.get(Game.services.discountDown, TextureRegion.class));
			
			discountCell = table.add(discountButton).padLeft(10).right().padTop(4).size(64);
		}
		
		{
			subsButton = Game.uiController.createButtonWithTexr(resources.get(Game.services.subsIconUp, TextureRegion.class), 
					resources.get(Game.services.subsIconDown, TextureRegion.class));
			
			subsCell = table.add(subsButton).padLeft(10).right().padTop(4).size(64);
		}
		
		{
			freeGemsButton = new Button(Game.uiController.buttonStylePlain);
			freeGemsCell = table.add(freeGemsButton).padLeft(10).right().padTop(4);
			
			{
				// The notice starts hidden and is shown only through showFreeGemsNotif.
				freeGemsNotif = new FreeGemsNotif(resources);
				freeGemsNotif.setVisible(false);
				// The negative padding lets the notice spill past the button on the left, on the
				// right and below it, while the max and min sizes limit its box.
				freeGemsButton.add(freeGemsNotif).padLeft(-100).padRight(-100).padBottom(-80).bottom().maxHeight(60).maxWidth(150).minWidth(20);
			}
		}

		{
			// Each counter is a Stack with the shared bar image from Game.uiController underneath and
			// a filled Container above it. The Container holds the label and is left-padded so the
			// text starts to the right of the bar's left end.
			goldStack = new Stack();
			// The bar image is the single instance kept in Game.uiController, so the touch listeners
			// below recolor that same shared actor.
			goldStack.add(Game.uiController.goldBar);

			Container<Label> c = new Container<Label>();
			c.fill().padLeft(55).padBottom(0);
			c.setActor(goldLabel);
			goldStack.add(c);

			goldCell = table.add(goldStack).padLeft(10).right().padTop(4);
		}

		{
			gemsStack = new Stack();
			gemsStack.add(Game.uiController.gemsBar);

			Container<Label> c = new Container<Label>();
			c.fill().padLeft(70).padBottom(0);
			c.setActor(gemsLabel);
			gemsStack.add(c);

			gemsCell = table.add(gemsStack).padLeft(10).right().padTop(4);
		}

		{
			ticketsStack = new Stack();
			ticketsStack.add(Game.uiController.ticketsBar);

			Container<Label> c = new Container<Label>();
			c.fill().padLeft(48).padBottom(0);
			c.setActor(ticketsLabel);
			ticketsStack.add(c);

			ticketsCell = table.add(ticketsStack).padLeft(10).right();
		}

		{
			stellaStack = new Stack();
			stellaStack.add(Game.uiController.stellaBar);

			Container<Label> c = new Container<Label>();
			c.fill().padLeft(60).padBottom(0);
			c.setActor(stellaLabel);
			stellaStack.add(c);

			// The stella and nwCoin cells add top and bottom padding that the other counters do
			// not have.
			stellaCell = table.add(stellaStack).padTop(10).padLeft(10).right().padRight(10).padBottom(5);
		}

		{
			adPointStack = new Stack();
			adPointStack.add(Game.uiController.adPointBar);

			Container<Label> c = new Container<Label>();
			c.fill().padLeft(48).padBottom(0);
			c.setActor(adPointLabel);
			adPointStack.add(c);

			adPointCell = table.add(adPointStack).padLeft(10).right().padRight(10);
		}

		{
			guildPointStack = new Stack();
			guildPointStack.add(Game.uiController.guildPointBar);

			Container<Label> c = new Container<Label>();
			c.fill().padLeft(58).padBottom(0);
			c.setActor(guildPointLabel);
			guildPointStack.add(c);

			guildPointCell = table.add(guildPointStack).padLeft(10).right().padRight(10);
		}

		{
			pvPointStack = new Stack();
			pvPointStack.add(Game.uiController.pvPointBar);

			Container<Label> c = new Container<Label>();
			c.fill().padLeft(64).padBottom(0);
			c.setActor(pvPointLabel);
			pvPointStack.add(c);

			pvPointCell = table.add(pvPointStack).padLeft(10).right().padRight(10);
		}

		{
			gaPointStack = new Stack();
			gaPointStack.add(Game.uiController.gaPointBar);

			Container<Label> c = new Container<Label>();
			c.fill().padLeft(86).padBottom(0);
			c.setActor(gaPointLabel);
			gaPointStack.add(c);

			gaPointCell = table.add(gaPointStack).padLeft(10).right().padRight(10);
		}
		
		{
			nwCoinStack = new Stack();
			nwCoinStack.add(Game.uiController.nwCoinBar);

			Container<Label> c = new Container<Label>();
			c.fill().padLeft(60).padBottom(0);
			c.setActor(nwCoinLabel);
			nwCoinStack.add(c);

			nwCoinCell = table.add(nwCoinStack).padTop(10).padLeft(10).right().padRight(10).padBottom(5);
		}

		// The empty cell added last is the spacer whose width show sets from pushedWidth.
		spacerCell = table.add();

		// The table fills its parent, and its top-left alignment keeps the row along the top of
		// topUi.
		table.setFillParent(true);

		topUi.addActor(table);

		// Events
		// /////////////////

		discountButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				if (!inputEnabled)
					return;

				// Each press pushes a new ShopOfferScene. Nothing checks whether one is already on
				// top.
				Game.sceneManager.pushScene(new ShopOfferScene());
			}
		});
		
		subsButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				if (!inputEnabled)
					return;

				Game.sceneManager.pushScene(new SubscriptionScene());
				AnalyticsLogger.log_iapshop_click();
			}
		});

		freeGemsButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				if (!inputEnabled)
					return;

				Game.sceneManager.pushScene(new FreeGemsScene());
				AnalyticsLogger.freeGemsTop();
			}
		});

		xmasButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				if (!inputEnabled)
					return;

				// The xmas discount is opened through PromotionUtils rather than by pushing a
				// scene here.
				PromotionUtils.OpenXmasDiscount();
			}
		});

		// Dims the bar while pressed
		goldStack.addListener(new InputListener() {
			// Returning true claims the touch, so this listener receives the matching touchUp.
			// Returning false while input is disabled leaves the press unclaimed, and no touchUp
			// follows for it.
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!inputEnabled)
					return false;

				Game.uiController.goldBar.setColor(Color.GRAY);
				return true;
			}

			// scene2d delivers touchUp to the listener that claimed the press even if the pointer
			// is released outside the stack. This restores the white tint and opens the shop on
			// the Gold tab.
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!inputEnabled)
					return;

				Game.uiController.goldBar.setColor(Color.WHITE);
				Game.sceneManager.pushScene(new CashShopScene(CashShopScene.ShopTab.Gold));
				AnalyticsLogger.log_iapshop_click();
			}
		});

		// Dims the bar while pressed
		gemsStack.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!inputEnabled)
					return false;

				Game.uiController.gemsBar.setColor(Color.GRAY);
				return true;
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!inputEnabled)
					return;

				Game.uiController.gemsBar.setColor(Color.WHITE);
				Game.sceneManager.pushScene(new CashShopScene(CashShopScene.ShopTab.Gems));
				AnalyticsLogger.log_iapshop_click();
			}
		});
		
		// Dims the bar while pressed
		stellaStack.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!inputEnabled)
					return false;

				Game.uiController.stellaBar.setColor(Color.GRAY);
				return true;
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!inputEnabled)
					return;

				Game.uiController.stellaBar.setColor(Color.WHITE);
				Game.sceneManager.pushScene(new CashShopScene(CashShopScene.ShopTab.Stella));
				AnalyticsLogger.log_iapshop_click();
			}
		});


		// Dims the bar while pressed
		ticketsStack.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!inputEnabled)
					return false;

				Game.uiController.ticketsBar.setColor(Color.GRAY);
				return true;
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!inputEnabled)
					return;

				Game.uiController.ticketsBar.setColor(Color.WHITE);

				// Does not push a scene when the top scene is already a CraftingScene crafting to
				// Tickets, so repeated taps do not stack identical screens. Any other top scene,
				// or none, gets a new tickets CraftingScene.
				Scene s = Game.sceneManager.getCurrentScene();
				if (s != null
						&& (s instanceof CraftingScene && ((CraftingScene) s)
								.getCraftType() == CraftingScene.CraftType.Tickets)) {
					// Do nothing
				} else {
					Game.sceneManager
							.pushScene(new CraftingScene(CraftingScene.CraftType.Tickets));
					AnalyticsLogger.ticketsShop();
				}
			}
		});

		// Dims the bar while pressed
		adPointStack.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!inputEnabled)
					return false;

				Game.uiController.adPointBar.setColor(Color.GRAY);
				return true;
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!inputEnabled)
					return;

				Game.uiController.adPointBar.setColor(Color.WHITE);

				// Input stays off until the dialog's callback calls enableInput, so the bar
				// ignores taps while the message is open.
				disableInput();
				String title = Game.tModel.ad_point_bar_description;
				String message = Game.tModel.ad_point_bar_description;
				Runnable callback = new Runnable() {

					@Override
					public void run() {
						enableInput();
					}
				};
				Toast2.showMessageWithCallback(title, message, callback);
			}
		});

		// The bar starts hidden. One of the show overloads must be called to reveal it.
		hide();
	}

	/**
	 * Blocks every button and counter listener in this class until enableInput or any show
	 * overload runs.
	 */
	public void disableInput() {
		this.inputEnabled = false;
	}

	/**
	 * Releases the resource group that the pools, sound players and button textures were taken
	 * from.
	 */
	@Override
	public void dispose() {
		resources.dispose();
	}

	public void enableInput() {
		this.inputEnabled = true;
	}

	/**
	 * Hides the table and the back button, and empties the free gems, gold, gems, tickets,
	 * adPoint, guildPoint and pvPoint cells. Emptied counters also skip their change effects in
	 * update until show puts them back. The other cells keep their actors.
	 */
	public void hide() {
		table.setVisible(false);
		backButton.setVisible(false);
		freeGemsCell.setActor(null);
		goldCell.setActor(null);
		gemsCell.setActor(null);
		ticketsCell.setActor(null);
		adPointCell.setActor(null);
		guildPointCell.setActor(null);
		pvPointCell.setActor(null);
	}
	
	public void hideFreeGemsNotif() {
		freeGemsNotif.hide();
	}

	public void setBackButton(boolean showBackButton) {
		backButton.setVisible(showBackButton);
	}

	/**
	 * Shows the back button and the gold and gems counters, and sets the spacer width to 0.
	 * Tracing the chain, every other button and counter receives false and is hidden.
	 */
	public void show() {
		show(true, true);
	}
	
	public void showFreeGemsNotif(long startedAt, int durationIndex) {
		freeGemsNotif.show(startedAt, durationIndex);
	}

	/**
	 * Same as show() except that s controls the back button; passing null leaves the back button
	 * as it is.
	 */
	public void show(Boolean s) {
		show(s, true);
	}

	public void show(Boolean s, Boolean resourcesVisible) {
		show(s, resourcesVisible, 0F);
	}

	/**
	 * Gold and gems both follow resourcesVisible. Tickets, adPoint and guildPoint receive false,
	 * and the longer overloads below fill in false for every other element.
	 */
	public void show(Boolean s, Boolean resourcesVisible, Float pushedWidth) {
		show(s, resourcesVisible, resourcesVisible, false, false, false,
				pushedWidth);
	}

	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible) {
		show(s, goldVisible, gemsVisible, ticketsVisible, false, false, 0F);
	}

	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible, Boolean adPointVisible) {
		show(s, goldVisible, gemsVisible, ticketsVisible, adPointVisible, 0F);
	}

	/**
	 * Each shorter overload passes false, never null, for the elements it does not take, so those
	 * elements are always hidden. Only a null passed in by the caller leaves an element unchanged.
	 */
	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible, Boolean adPointVisible, Float pushedWidth) {
		show(s, goldVisible, gemsVisible, ticketsVisible, adPointVisible,
				false, false, false, false, pushedWidth, false, false,
				false);
	}

	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible, Boolean adPointVisible,
			Boolean guildPointVisible) {
		show(s, goldVisible, gemsVisible, ticketsVisible, adPointVisible,
				guildPointVisible, 0F);
	}

	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible, Boolean adPointVisible,
			Boolean guildPointVisible, Float pushedWidth) {
		show(s, goldVisible, gemsVisible, ticketsVisible, adPointVisible,
				guildPointVisible, false, false, false, pushedWidth,
				false, false, false);
	}

	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible, Boolean adPointVisible,
			Boolean guildPointVisible, Boolean pvPointVisible,
			Float pushedWidth) {
		show(s, goldVisible, gemsVisible, ticketsVisible, adPointVisible,
				guildPointVisible, pvPointVisible, false, false,
				pushedWidth, false, false, false);
	}

	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible, Boolean adPointVisible,
			Boolean guildPointVisible, Boolean pvPointVisible,
			Boolean gaPointVisible, Float pushedWidth) {
		show(s, goldVisible, gemsVisible, ticketsVisible, adPointVisible,
				guildPointVisible, pvPointVisible, gaPointVisible, false, pushedWidth,
				false, false, false);
	}

	/**
	 * Stella is passed as false here; nwCoin and xmas are filled with false by the next two
	 * overloads.
	 */
	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible, Boolean adPointVisible, Boolean guildPointVisible,
			Boolean pvPointVisible, Boolean gaPointVisible, Float pushedWidth,
			Boolean freeGemsVisible, Boolean discountVisible,
			Boolean subsVisible) {
		show(s, goldVisible, gemsVisible, ticketsVisible, adPointVisible, guildPointVisible,
				pvPointVisible, gaPointVisible, false, pushedWidth,
				freeGemsVisible, discountVisible, subsVisible);
	}

	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible, Boolean adPointVisible, Boolean guildPointVisible,
			Boolean pvPointVisible, Boolean gaPointVisible, Boolean stellaVisible, Float pushedWidth,
			Boolean freeGemsVisible, Boolean discountVisible,
			Boolean subsVisible) {
		show(s, goldVisible, gemsVisible, ticketsVisible, adPointVisible, guildPointVisible,
				pvPointVisible, gaPointVisible, stellaVisible, false, pushedWidth,
				freeGemsVisible, discountVisible, subsVisible);
	}

	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible, Boolean adPointVisible, Boolean guildPointVisible,
			Boolean pvPointVisible, Boolean gaPointVisible, Boolean stellaVisible,
			Boolean nwCoinVisible, Float pushedWidth,
			Boolean freeGemsVisible, Boolean discountVisible, Boolean subsVisible) {
		show(s, goldVisible, gemsVisible, ticketsVisible, adPointVisible, guildPointVisible,
				pvPointVisible, gaPointVisible, stellaVisible, nwCoinVisible, pushedWidth, 
				freeGemsVisible, discountVisible, subsVisible, false);
	}
	
	/**
	 * All arguments are boxed, so each can be null. For the Booleans, null leaves that element
	 * alone, true puts its actor back into its cell, and false empties the cell; a null
	 * pushedWidth leaves the spacer alone. The table is made visible and input is re-enabled
	 * whatever is passed. For example, passing null for gemsVisible and true for goldVisible fills
	 * the gold cell and leaves the gems cell as it was.
	 */
	public void show(Boolean s, Boolean goldVisible, Boolean gemsVisible,
			Boolean ticketsVisible, Boolean adPointVisible, Boolean guildPointVisible,
			Boolean pvPointVisible, Boolean gaPointVisible, Boolean stellaVisible,
			Boolean nwCoinVisible, Float pushedWidth,
			Boolean freeGemsVisible, Boolean discountVisible, Boolean subsVisible, Boolean xmasVisible) {
		table.setVisible(true);

		// The back button is hidden by setting its visibility, not by emptying its cell as the
		// other widgets are.
		if (s != null) {
			backButton.setVisible(s);
		}

		if (discountVisible != null) {
			discountCell
					.setActor(discountVisible ? discountButton : null);
		}

		if (subsVisible != null) {
			subsCell
					.setActor(subsVisible ? subsButton : null);
		}

		if (xmasVisible != null) {
			xmasCell
					.setActor(xmasVisible ? xmasButton : null);
		}

		if (freeGemsVisible != null) {
			freeGemsCell
					.setActor(freeGemsVisible ? freeGemsButton : null);
		}

		if (goldVisible != null) {
			goldCell.setActor(goldVisible ? goldStack : null);
		}

		if (gemsVisible != null) {
			gemsCell.setActor(gemsVisible ? gemsStack : null);
			// The left pad drops to 0 along with the actor, so a hidden gems cell leaves no gap.
			// The gold cell keeps its pad of 10 either way.
			gemsCell.padLeft(gemsVisible ? 10 : 0);
		}

		if (ticketsVisible != null) {
			ticketsCell.setActor(ticketsVisible ? ticketsStack : null);
			ticketsCell.padLeft(ticketsVisible ? 10 : 0);
		}

		if (adPointVisible != null) {
			adPointCell.setActor(adPointVisible ? adPointStack : null);
			// A counter on the right that is shown gets a right pad of 20, which replaces the 10
			// set when the cell was built. A hidden one gets 0.
			adPointCell.padRight(adPointVisible ? 20 : 0);
		}

		if (guildPointVisible != null) {
			guildPointCell.setActor(guildPointVisible ? guildPointStack : null);
			guildPointCell.padRight(guildPointVisible ? 20 : 0);
		}

		if (pvPointVisible != null) {
			pvPointCell.setActor(pvPointVisible ? pvPointStack : null);
			pvPointCell.padRight(pvPointVisible ? 20 : 0);
		}

		if (gaPointVisible != null) {
			gaPointCell.setActor(gaPointVisible ? gaPointStack : null);
			gaPointCell.padRight(gaPointVisible ? 20 : 0);
		}
		
		if (gaPointVisible != null) {
			gaPointCell.setActor(gaPointVisible ? gaPointStack : null);
			gaPointCell.padRight(gaPointVisible ? 20 : 0);
		}
		
		if (stellaVisible != null) {
			stellaCell.setActor(stellaVisible ? stellaStack : null);
			stellaCell.padRight(stellaVisible ? 20 : 0);
		}
		
		if (nwCoinVisible != null) {
			nwCoinCell.setActor(nwCoinVisible ? nwCoinStack : null);
			nwCoinCell.padRight(nwCoinVisible ? 20 : 0);
		}

		// invalidate makes the table lay itself out again with the new spacer width.
		if (pushedWidth != null) {
			spacerCell.width(pushedWidth);
			table.invalidate();
		}

		// Every show call turns input back on, which undoes any earlier disableInput.
		enableInput();
	}

	/**
	 * Plays the gems rise effect and sound on request. It does not touch lastGems or shownGems, so
	 * the count shown does not change.
	 */
	public void stickfightGemReceiveAnim() {
		playGemsChange(true);
	}

	/**
	 * Called each frame with the elapsed seconds. It first advances the resource group, then,
	 * while a profile exists, does three things: it takes a first reading of counts not yet seen,
	 * fires effects for changed counts, and eases the labels.
	 */
	@Override
	public void update(float delta) {
		resources.update();

		// With no profile, only resource loading advances and the labels keep their last text.
		Profile p = Game.profile;
		if (p != null) {
			int userId = p.getUserId();
			int gold = p.gold.reveal();
			int gems = p.gems.reveal();
			int tickets = p.tickets.reveal();
			int adPoint = p.adPoint.reveal();
			int guildPoint = p.guildPoint.reveal();
			int pvPoint = p.pvPoint.reveal();
			int gaPoint = p.gaPoint.reveal();
			int stella = p.stella.reveal();
			int nwCoin = p.nwCoin.reveal();

			// A new user id resyncs the last values, so switching users plays no effects. It also
			// sets each shown value one above the real count so that the label is redrawn.
			// Example: gold 500 gives shownGold 501. Any positive progress step then moves it to
			// within 1 of 500, and it snaps to 500 in that same frame.
			if (userId != lastUserId) {
				lastUserId = userId;
				lastGold = gold;
				lastGems = gems;
				lastTickets = tickets;
				lastAdPoint = adPoint;
				lastGuildPoint = guildPoint;
				lastPvPoint = pvPoint;
				lastGaPoint = gaPoint;
				lastStella = stella;
				lastNwCoin = nwCoin;

				shownGold = gold + 1;
				shownGems = gems + 1;
				shownTickets = tickets + 1;
				shownAdPoint = adPoint + 1;
				shownGuildPoint = guildPoint + 1;
				shownPvPoint = pvPoint + 1;
				shownGaPoint = gaPoint + 1;
				shownStella = stella + 1;
				shownNwCoin = nwCoin + 1;
			}

			// A last value that is still negative is taken from the profile without counting as a
			// change.
			if (lastGold < 0) {
				lastGold = gold;
			}
			if (lastGems < 0) {
				lastGems = gems;
			}
			if (lastTickets < 0) {
				lastTickets = tickets;
			}
			if (lastAdPoint < 0) {
				lastAdPoint = adPoint;
			}
			if (lastGuildPoint < 0) {
				lastGuildPoint = guildPoint;
			}
			if (lastPvPoint < 0) {
				lastPvPoint = pvPoint;
			}
			if (lastGaPoint < 0) {
				lastGaPoint = gaPoint;
			}
			if (lastStella < 0) {
				lastStella = stella;
			}
			if (lastNwCoin < 0) {
				lastNwCoin = nwCoin;
			}

			// Check for resource changes
			if (gold != lastGold) {
				// The effect and sound play only when the counter's cell holds its stack, meaning
				// it is on screen. A hidden counter still records the new value, so the effect is
				// not played later when it is shown. gold > lastGold selects a rise: going from
				// 120 to 150 passes true.
				if (goldCell.getActor() != null) {
					playGoldChange(gold > lastGold);
				}

				lastGold = gold;
				// Resetting progress to 0 makes the label start easing toward the new count
				// slowly, then faster as progress grows.
				goldAnimProgress = 0;
			}
			if (gems != lastGems) {
				if (gemsCell.getActor() != null) {
					playGemsChange(gems > lastGems);
				}
				lastGems = gems;
				gemsAnimProgress = 0;
			}
			if (tickets != lastTickets) {
				if (ticketsCell.getActor() != null) {
					playTicketsChange(tickets > lastTickets);
				}

				lastTickets = tickets;
				ticketsAnimProgress = 0;
			}
			if (adPoint != lastAdPoint) {
				if (adPointCell.getActor() != null) {
					playAdPointChange(adPoint > lastAdPoint);
				}

				lastAdPoint = adPoint;
				adPointAnimProgress = 0;
			}
			if (pvPoint != lastPvPoint) {
				if (pvPointCell.getActor() != null) {
					playPvPointChange(pvPoint > lastPvPoint);
				}

				lastPvPoint = pvPoint;
				pvPointAnimProgress = 0;
			}
			if (gaPoint != lastGaPoint) {
				if (gaPointCell.getActor() != null) {
					playGaPointChange(gaPoint > lastGaPoint);
				}

				lastGaPoint = gaPoint;
				gaPointAnimProgress = 0;
			}
			if (stella != lastStella) {
				if (stellaCell.getActor() != null) {
					playStellaChange(stella > lastStella);
				}

				lastStella = stella;
				stellaAnimProgress = 0;
			}
			if (nwCoin != lastNwCoin) {
				if (nwCoinCell.getActor() != null) {
					playNwCoinChange(nwCoin > lastNwCoin);
				}

				lastNwCoin = nwCoin;
				nwCoinAnimProgress = 0;
			}

			// Update amount shown when animation happens
			if (shownGold != gold) {
				// Each frame, progress grows by rate × delta, capped at 1, and the shown value
				// covers that fraction of the remaining gap. Example for gold going from 100 to
				// 200 with delta 0.5: progress 0.5 gives 150, and on the next frame progress 1
				// gives exactly 200.
				goldAnimProgress = Math.min(1, goldAnimProgress + FULL_SCALE * delta);
				shownGold += (gold - shownGold) * goldAnimProgress;
				// Snapping once the gap is under 1 makes the shown value exactly equal the real
				// count. That ends this block's setText calls from the next frame on.
				if (Math.abs(gold - shownGold) < 1) {
					shownGold = gold;
				}
				goldLabel.setText(TextFormat
						.formatGrouped((int) shownGold));
			}
			if (shownGems != gems) {
				// Gems use half the rate. From 100 to 200 with delta 0.5, progress goes 0.25, 0.5,
				// 0.75 and 1, and the shown value goes 125, 162.5, 190.625 and then 200.
				gemsAnimProgress = Math.min(1, gemsAnimProgress + HALF_SCALE
						* delta);
				shownGems += (gems - shownGems) * gemsAnimProgress;
				if (Math.abs(gems - shownGems) < 1) {
					shownGems = gems;
				}
				gemsLabel.setText(TextFormat
						.formatGrouped((int) shownGems));
			}
			if (shownTickets != tickets) {
				ticketsAnimProgress = Math.min(1, ticketsAnimProgress
						+ HALF_RATE * delta);
				shownTickets += (tickets - shownTickets) * ticketsAnimProgress;
				if (Math.abs(tickets - shownTickets) < 1) {
					shownTickets = tickets;
				}
				ticketsLabel.setText(TextFormat
						.formatGrouped((int) shownTickets));
			}

			if (shownAdPoint != adPoint) {
				adPointAnimProgress = Math.min(1, adPointAnimProgress
						+ HALF_RATE * delta);
				shownAdPoint += (adPoint - shownAdPoint) * adPointAnimProgress;
				if (Math.abs(adPoint - shownAdPoint) < 1) {
					shownAdPoint = adPoint;
				}
				adPointLabel.setText(TextFormat
						.formatGrouped((int) shownAdPoint));
			}
			if (shownGuildPoint != guildPoint) {
				guildPointAnimProgress = Math.min(1,
						guildPointAnimProgress + HALF_RATE * delta);
				shownGuildPoint += (guildPoint - shownGuildPoint)
						* guildPointAnimProgress;
				if (Math.abs(guildPoint - shownGuildPoint) < 1) {
					shownGuildPoint = guildPoint;
				}
				guildPointLabel.setText(TextFormat
						.formatGrouped((int) shownGuildPoint));
			}
			if (shownPvPoint != pvPoint) {
				pvPointAnimProgress = Math.min(1, pvPointAnimProgress + HALF_RATE * delta);
				shownPvPoint += (pvPoint - shownPvPoint) * pvPointAnimProgress;
				if (Math.abs(pvPoint - shownPvPoint) < 1) {
					shownPvPoint = pvPoint;
				}
				pvPointLabel.setText(TextFormat
						.formatGrouped((int) shownPvPoint));
			}
			if (shownGaPoint != gaPoint) {
				gaPointAnimProgress = Math.min(1, gaPointAnimProgress + HALF_RATE * delta);
				shownGaPoint += (gaPoint - shownGaPoint) * gaPointAnimProgress;
				if (Math.abs(gaPoint - shownGaPoint) < 1) {
					shownGaPoint = gaPoint;
				}
				gaPointLabel.setText(TextFormat
						.formatGrouped((int) shownGaPoint));
			}
			if (shownStella != stella) {
				stellaAnimProgress = Math.min(1, stellaAnimProgress + HALF_RATE * delta);
				shownStella += (stella - shownStella) * stellaAnimProgress;
				if (Math.abs(stella - shownStella) < 1) {
					shownStella = stella;
				}
				stellaLabel.setText(TextFormat
						.format((int) shownStella));
			}
			if (shownNwCoin != nwCoin) {
				nwCoinAnimProgress = Math.min(1, HALF_RATE * delta + nwCoinAnimProgress);
				shownNwCoin += (nwCoin - shownNwCoin) * nwCoinAnimProgress;
				if (Math.abs(nwCoin - shownNwCoin) < 1) {
					shownNwCoin = nwCoin;
				}
				nwCoinLabel.setText(TextFormat
						.format((int) shownNwCoin));
			}
		}
	}

	/**
	 * Waits until the group has finished loading, then takes the pools and sound players from it.
	 * The resourcesLoaded flag makes every later call, including those from each play method,
	 * return at once. loadResources clears the flag, so a newly made group is read again.
	 */
	private void loadAssets() {
		if (resourcesLoaded)
			return;

		resources.waitUntilLoaded();

		goldInPool = resources.getResource(Game.services.goldInEffect);
		goldChangePool = resources.getResource(Game.services.goldChangeEffect);
		gemsInPool = resources.getResource(Game.services.gemsInEffect);
		gemsChangePool = resources.getResource(Game.services.gemsChangeEffect);
		ticketsInPool = resources.getResource(Game.services.ticketsInEffect);
		ticketsChangePool = resources
				.getResource(Game.services.ticketsChangeEffect);
		adPointInPool = resources.getResource(Game.services.adPointInEffect);
		adPointChangePool = resources
				.getResource(Game.services.adPointChangeEffect);
		pvPointInPool = resources.get(Game.services.pvPointInEffect);
		pvPointChangePool = resources
				.get(Game.services.pvPointChangeEffect);
		gaPointInPool = resources.get(Game.services.gaPointInEffect);
		gaPointChangePool = resources
				.get(Game.services.gaPointChangeEffect);
		stellaInPool = resources.getResource(Game.services.stellaInEffect);
		stellaChangePool = resources
				.getResource(Game.services.stellaChangeEffect);
		nwCoinInPool = resources.getResource(Game.services.nwCoinInEffect);
		nwCoinChangePool = resources
				.getResource(Game.services.nwCoinChangeEffect);

		// Only four sound players are built: gold, gems, tickets and adPoint.
		goldInSound = new SoundPlayer(resources.getResourceTyped(
				Game.services.goldInSound, Sound.class));
		gemsInSound = new SoundPlayer(resources.getResourceTyped(
				Game.services.gemsInSound, Sound.class));
		ticketsInSound = new SoundPlayer(resources.getResourceTyped(
				Game.services.ticketsInSound, Sound.class));
		adPointInSound = new SoundPlayer(resources.getResourceTyped(
				Game.services.adPointInSound, Sound.class));

		resourcesLoaded = true;
	}

	/**
	 * Lists every asset the bar needs and registers them as one group with the global resource
	 * manager. It does not wait for loading; loadAssets does that through finishLoading.
	 */
	private void loadResources() {
		PointerGroup list = new PointerGroup();
		list.add(
				// Effects
				Game.services.goldChangeEffect,
				Game.services.goldInEffect,
				Game.services.gemsChangeEffect,
				Game.services.gemsInEffect,
				Game.services.ticketsChangeEffect,
				Game.services.ticketsInEffect,
				Game.services.adPointChangeEffect,
				Game.services.adPointInEffect,
				Game.services.pvPointChangeEffect,
				Game.services.pvPointInEffect,
				Game.services.gaPointChangeEffect,
				Game.services.gaPointInEffect,
				Game.services.stellaInEffect,
				Game.services.stellaChangeEffect,
				Game.services.nwCoinInEffect,
				Game.services.nwCoinChangeEffect);

		list.addPointers(
				// Sounds
				Game.services.goldInSound,
				Game.services.gemsInSound,
				Game.services.ticketsInSound,
				Game.services.adPointInSound);
		
		list.add(
				// Discount
				Game.services.discountUp,
				Game.services.discountDown);
		
		list.add(
				// Xmas Discount
				Game.services.xmasDiscountUp,
				Game.services.xmasDiscountDown);
		
		list.add(
				// Subs
				Game.services.subsIconUp,
				Game.services.subsIconDown);
		
		// Listed here for FreeGemsNotif, which is given this same group in addedToTopUi.
		list.add(
				Game.services.freegemnotif);

		resources = Game.resources.batchOf(list);

		resourcesLoaded = false;
	}

	/**
	 * Every play method first calls loadAssets, which returns at once after the first load. It
	 * then spawns the effects at the counter's label and plays a sound only when the count rose.
	 */
	private void playAdPointChange(boolean isIn) {
		loadAssets();
		spawnEffect(isIn, adPointLabel, adPointChangePool, adPointInPool);
		if (isIn) {
			adPointInSound.play();
		}
	}

	/**
	 * gaPoint, pvPoint, stella and nwCoin play adPointInSound because no sound of their own is
	 * loaded.
	 */
	private void playGaPointChange(boolean isIn) {
		loadAssets();
		spawnEffect(isIn, gaPointLabel, gaPointChangePool, gaPointInPool);
		if (isIn) {
			adPointInSound.play();
		}
	}

	private void playGemsChange(boolean isIn) {
		loadAssets();
		spawnEffect(isIn, gemsLabel, gemsChangePool, gemsInPool);
		if (isIn) {
			gemsInSound.play();
		}
	}


	private void playGoldChange(boolean isIn) {
		loadAssets();
		spawnEffect(isIn, goldLabel, goldChangePool, goldInPool);
		if (isIn) {
			goldInSound.play();
		}
	}

	private void playNwCoinChange(boolean isIn) {
		loadAssets();
		// nwCoin and stella use spawnEffectAt so that the Change effect sits at (-30, 30) from the
		// label, not at spawnEffect's fixed offsets.
		spawnEffectAt(isIn, nwCoinLabel, nwCoinChangePool, nwCoinInPool, -30, 30);
		if (isIn) {
			adPointInSound.play();
		}
	}
	
	private void playPvPointChange(boolean isIn) {
		loadAssets();
		spawnEffect(isIn, pvPointLabel, pvPointChangePool, pvPointInPool);
		if (isIn) {
			adPointInSound.play();
		}
	}

	private void playStellaChange(boolean isIn) {
		loadAssets();
		spawnEffectAt(isIn, stellaLabel, stellaChangePool, stellaInPool, -30, 30);
		if (isIn) {
			adPointInSound.play();
		}
	}

	private void playTicketsChange(boolean isIn) {
		loadAssets();
		spawnEffect(isIn, ticketsLabel, ticketsChangePool, ticketsInPool);
		if (isIn) {
			ticketsInSound.play();
		}
	}

	/**
	 * Each effect comes from its pool's obtain, is wrapped in a new ParticleActor that
	 * follows the label through setStickTo, and is added to topUi. Both effects are spawned only
	 * when isIn is true; with false, the call adds nothing.
	 */
	private void spawnEffect(boolean isIn, Actor stickTo,
			ParticleEffectPool changePool,
			ParticleEffectPool inPool) {
		if (isIn) {
			ParticleActor effect = new ParticleActor(inPool.obtain());
			effect.setStickTo(stickTo, 0, 30);
			topUi.addActor(effect);
		}

		if (isIn) {
			ParticleActor effect = new ParticleActor(changePool.obtain());
			int offsetX;
			// The gems pool is recognized by reference. Gems get a Change offset of -5 - 25 = -30,
			// and every other counter gets -25; both use a y offset of 25.
			if (changePool == gemsChangePool) {
				offsetX = -5;
			} else {
				offsetX = 0;
			}
			offsetX -= 25;
			effect.setStickTo(stickTo, offsetX, 25);
			topUi.addActor(effect);
		}
	}
	
	/**
	 * Works like spawnEffect: the In effect is placed at (0, 30), and the Change effect is placed
	 * at the caller's (px, py).
	 */
	private void spawnEffectAt(boolean isIn, Actor stickTo,
			ParticleEffectPool changePool,
			ParticleEffectPool inPool,
			float px, float py) {
		if (isIn) {
			ParticleActor any = new ParticleActor(inPool.obtain());
			any.setStickTo(stickTo, 0, 30);
			topUi.addActor(any);
		}

		if (isIn) {
			ParticleActor any = new ParticleActor(changePool.obtain());
			any.setStickTo(stickTo, px, py);
			topUi.addActor(any);
		}
	}
}
