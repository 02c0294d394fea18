/*
 * Animates a card battle from the GameCommands of a bound BattleLogic. setGameLogic and
 * setPlayerSide must come before SpawnCards, which builds one face-down CardView per instance id
 * at its side's deck. setBags and setGameData must come before prepareEffects. Each ProcessCommand
 * turns one command into a Timeline on a private TweenManager and fires particle effects and
 * listener callbacks. act advances the tweens by delta times gameSpeed and keeps IsPlaying true
 * while any tween runs. Positions depend on playerSide: that side's deck and hand lie below the
 * centre.
 */
package com.talvovex.slark.features.cardgame.components.views;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.features.cardgame.components.EffectActorPool;
import com.talvovex.slark.features.cardgame.components.RunnableWithArg;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic.PlayerSide;
import com.talvovex.slark.features.cardgame.components.logics.GameCommands;
import com.talvovex.slark.features.cardgame.data.CardConstants;
import com.talvovex.slark.features.cardgame.data.CardGameData;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper.CardDrawableContainer;

import java.util.ArrayList;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.TweenManager;

/**
 * Shows a card battle: one CardView per card instance of the logic it is bound to, starting face
 * down on its side's deck (the player's at center - deckOffset, the opponent's at center +
 * deckOffset). ProcessCommand animates one GameCommand; IsPlaying stays true until that animation
 * ends. The player's hand lies below the centre, the opponent's above it. A click on a card
 * reports its instance id to OnCardClicked.
 */
public class CardGameView extends Group {

	/**
	 * DeselectCard puts the scale back to 1.
	 */
	private static final float SELECTED_SCALE = 1.1f;
	/**
	 * Seconds of pause at each turn start, before gameSpeed scaling.
	 */
	private static final float TURN_START_PAUSE = 0.3f;

	public final CardDrawableContainer drawablesContainer;
	/**
	 * Half the view size; decks and hand slots are placed relative to it.
	 */
	public final Vector2 center;
	public final Vector2 deckOffset;
	/**
	 * Set true when a timeline starts and recomputed in every act, so it stays true until every
	 * started tween has finished.
	 */
	public boolean IsPlaying;
	/**
	 * Receives the instance id of a clicked card; while null, clicks do nothing.
	 */
	public RunnableWithArg<Integer> OnCardClicked;
	/**
	 * Every callback is skipped while this is null.
	 */
	public IGameViewEventListener EventListener;

	/**
	 * Holds every animation this view starts; only act advances it.
	 */
	private final TweenManager tweens = new TweenManager();
	/**
	 * Indexed by instance id, because SpawnCards adds one view per id in ascending order.
	 */
	private final ArrayList<CardView> cardViews = new ArrayList<CardView>();
	private ResourceBag resources;
	private CardGameData gameData;
	private BattleLogic logic;
	private PlayerSide playerSide = PlayerSide.P1;
	/**
	 * Multiplier on tween time, kept between 0.25 and 4 by addGameSpeed.
	 */
	private float gameSpeed = 1f;
	/**
	 * Null until prepareEffects runs; showEffect skips a null pool.
	 */
	private EffectActorPool healEffects, poisonEffects, projectileEffects, healProjectileEffects, explosionEffects;

	public CardGameView(Vector2 size, CardDrawableContainer drawables) {
		this.drawablesContainer = drawables;
		setSize(size.x, size.y);
		center = new Vector2(size.x / 2, size.y / 2);
		// For a 1000 by 600 view, the centre is (500, 300) and the offset (380, 180). That puts
		// the player's deck at (120, 120) and the opponent's at (880, 480).
		deckOffset = new Vector2(size.x * 0.38f, size.y * 0.3f);
	}

	public CardGameView setBags(ResourceBag bag, ResourceBag resources) {
		// Keeps the bag that prepareEffects later loads particle pools from.
		this.resources = resources;
		return this;
	}

	public CardGameView setGameData(CardGameData gameData) {
		this.gameData = gameData;
		return this;
	}

	public CardGameView setGameLogic(BattleLogic logic) {
		this.logic = logic;
		return this;
	}

	public CardGameView setPlayerSide(PlayerSide side) {
		this.playerSide = side;
		return this;
	}

	/** Needs the battle effects loaded in the resources bag. */
	public CardGameView prepareEffects() {
		// Each pointer is set by CardGameData.init, so gameData must come from CardGameData.load.
		healEffects = pool(gameData.HealEffect);
		poisonEffects = pool(gameData.PoisonEffect);
		projectileEffects = pool(gameData.ProjectileEffect);
		healProjectileEffects = pool(gameData.HealProjectileEffect);
		explosionEffects = pool(gameData.ExplosionEffect);
		return this;
	}

	private EffectActorPool pool(com.talvovex.jarvis.resources.ResourcePointer pointer) {
		return new EffectActorPool(resources.getResourceTyped(pointer, ParticleEffectPool.class));
	}

	public void SpawnCards() {
		for (int id = 0; id < logic.getCardCount(); id++) {
			// Copied to a final local so each click listener captures its own id rather than the
			// loop variable.
			final int instanceId = id;
			CardView view = CardViewHelper.createCardView(logic.getCard(id).Data.Id, drawablesContainer);
			// Cards start face down; DealCard later moves them to a slot and flips them.
			view.showFront(false);
			Vector2 deck = deckPosition(logic.getCard(id).Side);
			view.setPosition(deck.x, deck.y, Align.center);
			view.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (OnCardClicked != null) {
						OnCardClicked.run(instanceId);
					}
				}
			});
			cardViews.add(view);
			addActor(view);
		}
	}

	public void Start() {
		// Only signals the listener; dealing and turns arrive later as commands.
		if (EventListener != null) {
			EventListener.OnBattleStart();
		}
	}

	public CardView getCardView(int instanceId) {
		// Out-of-range ids, including -1 for an empty hand slot, give null.
		return instanceId < 0 || instanceId >= cardViews.size() ? null : cardViews.get(instanceId);
	}

	public void SelectCard(PlayerSide side, int instanceId) {
		if (getCardView(instanceId) != null) {
			// An unknown id changes nothing.
			getCardView(instanceId).setScale(SELECTED_SCALE);
		}
	}

	public void DeselectCard(PlayerSide side, int instanceId) {
		if (getCardView(instanceId) != null) {
			getCardView(instanceId).setScale(1f);
		}
	}

	/** Changes the playing speed by delta, between 0.25 and 4 times. */
	public void addGameSpeed(float delta) {
		// From 1, three steps of +0.5 give 2.5 and a fourth gives 3. Further steps stop at 4, and
		// lowering stops at 0.25.
		gameSpeed = Math.max(0.25f, Math.min(4f, gameSpeed + delta));
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Scaling delta makes every tween, turn pauses included, run gameSpeed times faster.
		tweens.update(delta * gameSpeed);
		// Recomputed each frame, so it drops to false once the last tween ends.
		IsPlaying = tweens.size() > 0;
	}

	public void ProcessCommand(GameCommands.GameCommand command) {
		// Stays null for Poison, Dead and EndGame, which start no tween and leave IsPlaying
		// unchanged.
		Timeline timeline = null;
		if (command instanceof GameCommands.DealCard) {
			GameCommands.DealCard c = (GameCommands.DealCard) command;
			Vector2 slot = slotPosition(c.Side, c.Slot);
			// Instance ids index cardViews directly, as SpawnCards laid them out.
			timeline = cardViews.get(c.CardId).MoveToAndFlip(slot.x, slot.y, 0, 0.3f, 0.2f);
			if (EventListener != null) {
				EventListener.OnCardDeal();
			}
		} else if (command instanceof GameCommands.TurnStart) {
			// A short beat at each turn start: the view is playing while the turn changes hands.
			timeline = Timeline.createSequence().pushPause(TURN_START_PAUSE);
		} else if (command instanceof GameCommands.Attack) {
			GameCommands.Attack c = (GameCommands.Attack) command;
			CardView attacker = cardViews.get(c.Attacker), target = cardViews.get(c.Target);
			// Both centres are read before the timeline starts, so the melee move runs between
			// where the cards stand now.
			Vector2 from = new Vector2(attacker.getX(Align.center), attacker.getY(Align.center));
			Vector2 to = new Vector2(target.getX(Align.center), target.getY(Align.center));
			// A range attacker stays in place and only zooms, while the projectile effect appears
			// on the target.
			if (c.IsRange) {
				showEffect(projectileEffects, to);
				timeline = Timeline.createParallel().push(attacker.PlayZoom(0.4f))
						.push(target.PlayGetHit(0.2f, c.TargetValue, c.TargetValue <= 0));
				if (EventListener != null) {
					EventListener.OnRangeAttack(attacker, target);
				}
			} else {
				// In melee both cards change value. A 5 attacking a 3, for example, leaves the
				// attacker at 2 and the target at -2, a kill.
				timeline = Timeline.createParallel()
						.push(attacker.Attack(from, to, 0.6f, c.AttackerValue, c.AttackerValue <= 0))
						.push(target.PlayGetHit(0.3f, c.TargetValue, c.TargetValue <= 0));
				if (EventListener != null) {
					EventListener.OnMeleeAttack(attacker, target);
				}
			}
		} else if (command instanceof GameCommands.Heal) {
			GameCommands.Heal c = (GameCommands.Heal) command;
			CardView target = cardViews.get(c.Target);
			// One effect appears at the healer and one at the healed card.
			showEffect(healProjectileEffects, new Vector2(cardViews.get(c.Source).getX(Align.center), cardViews.get(c.Source).getY(Align.center)));
			showEffect(healEffects, new Vector2(target.getX(Align.center), target.getY(Align.center)));
			// Shows the total the logic computed, which is the target's old value plus the
			// passive's value.
			target.setCardValue(c.Value);
			timeline = target.PlayZoom(0.4f);
			if (EventListener != null) {
				EventListener.OnHeal();
			}
		} else if (command instanceof GameCommands.Poison) {
			CardView target = cardViews.get(((GameCommands.Poison) command).Target);
			showEffect(poisonEffects, new Vector2(target.getX(Align.center), target.getY(Align.center)));
			// Reads passive state from the bound logic, so the logic must already have applied
			// this command.
			refreshPassives(((GameCommands.Poison) command).Target);
		} else if (command instanceof GameCommands.PoisonTick) {
			GameCommands.PoisonTick c = (GameCommands.PoisonTick) command;
			// A zero-delay hit showing the value left after the tick.
			timeline = cardViews.get(c.Target).PlayGetHit(0f, c.Value, c.Value <= 0);
			refreshPassives(c.Target);
		} else if (command instanceof GameCommands.Dead) {
			CardView dead = cardViews.get(((GameCommands.Dead) command).CardId);
			// A dead card stops taking clicks; nothing here moves or removes its view.
			dead.setTouchable(Touchable.disabled);
			showEffect(explosionEffects, new Vector2(dead.getX(Align.center), dead.getY(Align.center)));
			if (EventListener != null) {
				EventListener.OnDead(dead);
			}
		} else if (command instanceof GameCommands.EndGame && EventListener != null) {
			// Only a win for playerSide calls OnWin; any other winner calls OnLose.
			if (((GameCommands.EndGame) command).Winner == playerSide) {
				EventListener.OnWin();
			} else {
				EventListener.OnLose();
			}
		}
		if (timeline != null) {
			// All timelines share one manager, so animations of successive commands overlap unless
			// the caller waits for IsPlaying to turn false.
			timeline.start(tweens);
			IsPlaying = true;
		}
	}

	private void refreshPassives(int instanceId) {
		// Uses the bound logic's card, so it shows that instance's current passives.
		cardViews.get(instanceId).refresh(logic.getCard(instanceId), drawablesContainer.passiveIconDrawables);
	}

	private void showEffect(EffectActorPool pool, Vector2 at) {
		if (pool == null) {
			return;
		}
		EffectActorPool.PooledEffectActor effect = pool.obtain();
		// The point is in this group's coordinates, since the effect is added to this group.
		effect.setPosition(at.x, at.y);
		addActor(effect);
	}

	private Vector2 deckPosition(PlayerSide side) {
		// cpy leaves center unchanged. The player's deck lies below and left of the centre, the
		// opponent's above and right.
		return side == playerSide ? center.cpy().sub(deckOffset) : center.cpy().add(deckOffset);
	}

	private Vector2 slotPosition(PlayerSide side, int slot) {
		// Slot 1 is centred, and slots 0 and 2 lie one card width plus 30 to either side. With a
		// 180-wide card, the x offsets are -210, 0 and +210.
		float x = center.x + (slot - 1) * (CardConstants.CARD_SIZE.x + 30);
		// For a 250-high card, hands sit 145 from the centre: below for playerSide, above for the
		// opponent.
		float dy = CardConstants.CARD_SIZE.y / 2 + 20;
		return new Vector2(x, side == playerSide ? center.y - dy : center.y + dy);
	}
}
