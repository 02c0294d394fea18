/*
 * Shows one card enlarged with rows describing its attack type and passive, over a transparent
 * layer that closes the scene when tapped. Card art comes either from a CardDrawableContainer
 * passed to the constructor, loaded into that container's bag at once, or from a bag that
 * requireAdditional loads when no container was given. When a card origin is set, the transitions
 * fly the card from that stage point to the centre and back. Meanwhile a private tween manager
 * animates tweenAlpha, and update copies it into the push-scene back color while tweening is set.
 */
package com.talvovex.slark.features.cardgame.scenes;

import static com.badlogic.gdx.math.Interpolation.exp5;
import static com.badlogic.gdx.math.Interpolation.swingIn;
import static com.badlogic.gdx.math.Interpolation.swingOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.primitives.MutableFloat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.views.CardView;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.data.models.TutorialText;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper.CardDrawableContainer;
import com.talvovex.slark.scenes.basic.BaseOverlayScene;

import java.util.HashMap;

public class CardDetailScene extends BaseOverlayScene {

	private String cardId;
	protected final CardData cardData;
	private boolean showSideBar;
	private CardView cardView;
	private Group cardGroup;
	private Vector2 cardOrigin;
	private boolean hasCardOrigin;
	/**
	 * Left null by the constructor when no container is passed; requireAdditional takes a non-null
	 * value to mean the art is already loaded.
	 */
	private CardDrawableContainer cardFaces;
	private ResourceBag dynamicBag;
	private TweenManager tweenManager;
	private static final float TRANSITION_DURATION = 0.35f;

	Actor detailsActor;
	HashMap<String, String> attackInfos;
	HashMap<String, String> passiveInfos;
	/**
	 * Alpha of the push-scene back color set by back just before closing.
	 */
	float backAlpha;
	boolean tweening;
	/**
	 * Animated by tweenManager; update copies it into the back color only while tweening is true.
	 */
	MutableFloat tweenAlpha;

	public CardDetailScene(String cardId, CardDrawableContainer faces) {
		TutorialText tutorial = Game.dynamicData.cardGame.Tutorial;
		attackInfos = tutorial.attack_infos;
		passiveInfos = tutorial.passive_infos;
		backAlpha = 0.7f;
		tweening = false;
		tweenAlpha = new MutableFloat(0);

		this.cardId = cardId;
		this.cardData = Game.dynamicData.cardGame.CardsMap.get(cardId);

		// finishLoading blocks until the appended card image is loaded, so the face can be
		// registered at once and createIcon can draw from the shared bag.
		if (faces != null) {
			this.cardFaces = faces;
			Game.sharedResources.addPointerToBatch(faces.dynamicBag, cardData.Image);
			faces.dynamicBag.waitUntilLoaded();
			faces.addCardFaceDrawable(this.cardId, cardData.Image, true);
			this.dynamicBag = faces.dynamicBag;
		}

		tweenManager = new TweenManager();
	}

	@Override
	public boolean back() {
		Game.sceneManager.setOverlayRgba(0, 0, 0, backAlpha);
		closeScene();
		return true;
	}

	@Override
	public void create() {
		super.create();

		// Without a passed container this relies on requireAdditional having already loaded
		// dynamicBag.
		if (this.cardFaces == null) {
			this.cardFaces = new CardViewHelper.CardDrawableContainer(this.dynamicBag);
			this.cardFaces.addCardFaceDrawable(cardData.Id, cardData.Image);
		}

		cardView = CardViewHelper.createCardView(cardId, cardFaces, true);
		cardView.showFront(true);
		// Centring the card on its group's origin lets the 1x1 cell in layoutDetails act as the
		// card's centre point.
		cardView.setPosition(0, 0, Align.center);
		cardView.setScale(1);

		cardGroup = new Group();
		cardGroup.addActor(cardView);

		detailsActor = createDetailsTable();
		layoutDetails(cardGroup, detailsActor);

		// A transparent full-screen layer sent behind everything that catches taps outside the
		// card and details and closes the scene.
		Image back = new Image(Game.uiController.createBlankDrawable());
		back.setFillParent(true);
		back.getColor().a = 0f;
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				back();
			}
		});
		stage.addActor(back);
		back.toBack();
	}

	/**
	 * The attack row is always added and the passive row only when the card has a passive.
	 * Descriptions are looked up by the enum's name, icons by the enum itself.
	 */
	Actor createDetailsTable() {
		Table table = new Table();
		addDetailRow(table, attackInfos.get(cardData.AttackType.name()),
				Game.dynamicData.cardGame.attackIcons.get(cardData.AttackType));
		if (cardData.Passive != null) {
			addDetailRow(table, passiveInfos.get(cardData.Passive.Type.name()),
					Game.dynamicData.cardGame.passiveIcons.get(cardData.Passive.Type));
		}
		table.top();
		return table;
	}

	/**
	 * Each call adds an icon row, a 64px top-aligned icon beside a label that takes the remaining
	 * width, then an empty 10px row as spacing.
	 */
	void addDetailRow(Table table, String description, ResourcePointer iconPointer) {
		Actor icon = createIcon(iconPointer);
		Actor descriptionLabel = createDescriptionLabel(description);

		table.add(icon).size(64).top();
		table.add(descriptionLabel).expandX().fill().row();
		table.add().height(10).row();
	}

	Image createIcon(ResourcePointer pointer) {
		return new Image(dynamicBag.get(pointer, TextureRegion.class));
	}

	Label createDescriptionLabel(String description) {
		return Game.uiController.cardGameUi.createLabel(description, true);
	}

	/**
	 * Hides the card-game top UI on every focus unless setShowSideBar(true) was called.
	 */
	@Override
	public void focus() {
		super.focus();
		if (!showSideBar)
			Game.hudView.cardGameTopUi.hide();
	}

	/**
	 * The card sits in a 1x1 cell that expands over the space above a 500x200 details area, so the
	 * card is drawn around that cell.
	 */
	void layoutDetails(Actor theCard, Actor theDetails) {
		Table l = new Table();
		l.setFillParent(true);
		l.add(theCard).size(1).expand().fill().row();
		l.add(theDetails).height(200).width(500).top();
		stage.addActor(l);
	}

	@Override
	public boolean isNeedBlackBackground() {
		return true;
	}

	/**
	 * With a passed container the art was loaded in the constructor, so only the base loading
	 * runs. Otherwise the first call queues the general card resources and this card's image, and
	 * every call advances loading and returns the ratio.
	 */
	@Override
	public float requireAdditional(boolean firstTime) {
		if (cardFaces != null)
			return super.requireAdditional(firstTime);

		if (firstTime) {
			PointerGroup list = new PointerGroup();
			CardViewHelper.RequireGeneralDynamicResources(list, false, false);
			list.add(Game.dynamicData.cardGame.CardsMap.get(cardId).Image);
			dynamicBag = Game.sharedResources.batchOf(list);
		}
		dynamicBag.update();
		return dynamicBag.getProgress();
	}

	@Override
	public ResourceBag requireResources() {
		return Game.resources.newBatch();
	}

	/**
	 * Also turns on the fly-in and fly-out animations; without it both transitions return 0.
	 */
	public CardDetailScene setCardOrigin(Vector2 cardOrigin) {
		this.cardOrigin = cardOrigin;
		this.hasCardOrigin = true;
		return this;
	}

	public CardDetailScene setShowSideBar(boolean show) {
		this.showSideBar = show;
		return this;
	}

	/**
	 * Starts fading tweenAlpha to 0.7 over 0.35s. The card stays hidden until a run action fires
	 * after one frame's delay, so the origin is converted with cardGroup's position at that
	 * moment. It appears at the origin at 0.65 scale, flies to the group's centre while swinging
	 * up to 1.5, and only then are the details shown.
	 */
	@Override
	public float transitionIn() {
		if (this.hasCardOrigin) {
			tweening = true;
			Timeline.createSequence().push(
					Tween.to(tweenAlpha, 0, TRANSITION_DURATION).target(0.7f)).push(
					Tween.call(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							tweening = false;
						}
					})).start(tweenManager);
			cardView.setVisible(false);
			detailsActor.setVisible(false);
			cardView.addAction(
					sequence(
							 delay(Gdx.graphics.getDeltaTime()),
							run(new Runnable() {
								@Override
								public void run() {
									Vector2 p = cardGroup.stageToLocalCoordinates(cardOrigin.cpy());
									cardView.setVisible(true);
									cardView.setPosition(p.x, p.y, Align.center);
									cardView.setScale(0.65f);
								}
							}),
							parallel(
									moveToAligned(0, 0, Align.center, TRANSITION_DURATION, exp5),
									scaleTo(1.5f, 1.5f, TRANSITION_DURATION, swingOut)
									),
							run(new Runnable() {
								@Override
								public void run() {
									detailsActor.setVisible(true);
								}
							})
					));
			return TRANSITION_DURATION;
		}
		return 0f;
	}

	/**
	 * The details hide at once, and the card returns to the origin shrinking to 0.65 while
	 * tweenAlpha fades to 0 over the same 0.35s.
	 */
	@Override
	public float transitionOut() {
		if (this.hasCardOrigin) {
			tweening = true;
			detailsActor.setVisible(false);
			Timeline.createSequence().push(
					Tween.to(tweenAlpha, 0, TRANSITION_DURATION).target(0f)).push(
					Tween.call(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							tweening = false;
						}
					})).start(tweenManager);
			// The copy keeps cardOrigin unchanged, since the conversion writes into its argument.
			Vector2 p = cardGroup.stageToLocalCoordinates(cardOrigin.cpy());
			cardView.addAction(
					parallel(
							moveToAligned(p.x, p.y, Align.center, TRANSITION_DURATION, exp5),
							scaleTo(0.65f, 0.65f, TRANSITION_DURATION, swingIn)
							)
					);
			return TRANSITION_DURATION;
		}
		return 0f;
	}

	/**
	 * Tweens are advanced before super.update, so the alpha copied below is this frame's value.
	 */
	@Override
	public void update(float delta) {
		tweenManager.update(delta);
		super.update(delta);
		if (tweening) {
			Game.sceneManager.setOverlayRgba(0, 0, 0, tweenAlpha.floatValue());
		}
	}
}
