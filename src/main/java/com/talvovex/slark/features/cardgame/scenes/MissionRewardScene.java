/*
 * Shows a mission board with a header and a scrollable list of per-mission rewards; the header
 * holds overall progress, the final reward pack and a claim button. requireResources loads the
 * board and bar textures, requireAdditional loads card and reward assets into resources, and
 * create reads resources to build the layout before calling RefreshFinal. The caller wires claim
 * and query callbacks through the chained setters, and the header callbacks and setOriginPos must
 * be set before create and the transitions run. Every claim, from a list entry or the header
 * button, runs its callback and then refreshes the header.
 */
package com.talvovex.slark.features.cardgame.scenes;

import static com.badlogic.gdx.math.Interpolation.pow2In;
import static com.badlogic.gdx.math.Interpolation.pow2Out;
import static com.badlogic.gdx.math.Interpolation.swingIn;
import static com.badlogic.gdx.math.Interpolation.swingOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.CardRewardList;
import com.talvovex.slark.features.cardgame.components.RewardPackView;
import com.talvovex.slark.features.cardgame.components.RunnableWithArg;
import com.talvovex.slark.features.cardgame.components.RunnableWithReturn;
import com.talvovex.slark.features.cardgame.data.MissionData;
import com.talvovex.slark.features.cardgame.data.MissionData.MissionEntry;
import com.talvovex.slark.features.cardgame.data.models.MissionsText;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper.CardDrawableContainer;
import com.talvovex.slark.features.cardgame.utils.CardImageLoader;
import com.talvovex.slark.scenes.basic.BaseOverlayScene;

public class MissionRewardScene extends BaseOverlayScene {

	/**
	 * Stage point the board grows out of and shrinks back to; it is copied before each conversion
	 * so the stored point stays unchanged.
	 */
	private Vector2 originPos;
	private Table board;
	private ResourceBag resources;
	private CardDrawableContainer cardFaces;
	private MissionData missionData;
	private CardRewardList missionListView;
	private RunnableWithArg<Integer> claimRewardRunnable;
	private TextButton claimButton;
	private RunnableWithReturn<Void, Boolean> canClaimFinalRewardFunc;
	private RunnableWithReturn<Void, Boolean>	checkFinalRewardClaimedFunc;
	private Runnable claimFinalRewardFunc;
	private ProgressBar progressBar;
	private Label progressLabel;
	/**
	 * Read only in create, so it must be set before the scene is created.
	 */
	private boolean allowTapOutsideToClose = true;
	private RunnableWithReturn<Void, Integer> getTotalMissionClaimedFunc;

	public MissionRewardScene(MissionData missionData) {
		this.missionData = missionData;
		this.missionListView = new CardRewardList(missionData);
		
		// bind event
		missionListView.ClaimRewardRunnable = this::claimReward;
	}

	/**
	 * Must run after requireAdditional(true) has assigned resources. Only missions whose reward
	 * yields a card id get a face registered; the others are skipped.
	 */
	private void prepareDrawables() {
		this.cardFaces = new CardDrawableContainer(resources);

		for (MissionEntry entry : missionData.list) {
			String cardId = entry.Reward.getCardId();
			if (cardId == null) continue;
			
			CardViewHelper.addCardFaceToDrawableContainer(
					cardFaces,
					cardId,
					 true);
		}
	}

	/**
	 * Calls all three header callbacks directly, so none may be null. Example: with 3 of 5
	 * missions claimed the label reads "Total: 3/5" and the bar, ranged 0 to 5 in steps of 1, sits
	 * at 3. The disabled state follows canClaimFinalRewardFunc and the text follows
	 * checkFinalRewardClaimedFunc separately, so the button can read "Claim" while disabled.
	 */
	public void RefreshFinal() {
		int totalMissionClaimed = getTotalMissionClaimedFunc.run(null);
		boolean claimed = checkFinalRewardClaimedFunc.run(null);
		progressLabel.setText(TextFormat.join("Total: ", totalMissionClaimed, "/", this.missionData.list.size()));
		int progress = totalMissionClaimed;
		progressBar.setValue(progress);
		boolean needClaim = !canClaimFinalRewardFunc.run(null);
		this.claimButton.setDisabled(needClaim);
		this.claimButton.setText(claimed ? "Claimed" : "Claim");
	}
	
	/**
	 * Used for the back key and the outside tap; returning true reports the back as handled.
	 */
	@Override
	public boolean back() {
		closeScene();
		return true;
	}

	/**
	 * Reached from list entries through the binding made in the constructor; with no
	 * claimRewardRunnable a tap does nothing and the header is not refreshed.
	 */
	public void claimReward(int missionId) {
		if (this.claimRewardRunnable == null) return;
		
		this.claimRewardRunnable.run(missionId);
		RefreshFinal();
	}

	/**
	 * prepareDrawables runs first because both the header's reward pack and the list draw from
	 * cardFaces.
	 */
	@Override
	public void create() {
		super.create();
		prepareDrawables();
		ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
		style.background = new NinePatchDrawable(new NinePatch(bag.get(
				Game.services.cardGame_missionProgressBarBG,
				TextureRegion.class), 10, 10, 0, 0));
		style.knobBefore = new NinePatchDrawable(new NinePatch(bag.get(
				Game.services.cardGame_missionProgressBarFG,
				TextureRegion.class), 10, 10, 0, 0));

		board = new Table();
		board.setTransform(true);
		Drawable bgDrawable = new NinePatchDrawable(new NinePatch(
				bag.get(Game.services.cardGame_missionBoard,
						TextureRegion.class),
				20, 20, 20, 20));
		board.setBackground(bgDrawable);
		board.pad(20).padLeft(40).padRight(40);
		board.setSize(650, GameConfig.viewportHeight * 0.8f);

		// Negative side padding lets the header reach 15px into the board's 40px side padding.
		board.add(createMissionsProgressTbl())
				.padLeft(-15).padRight(-15).height(150).spaceBottom(10).expandX().fill().row();

		ScrollPane scroll = new ScrollPane(missionListView);
		board.add(scroll).expand().fill();

		// Centred origin makes the scale animations grow and shrink about the board's middle.
		board.setOrigin(Align.center);
		this.missionListView.setCardViewDrawableContainer(this.cardFaces);
		// The board is 650 wide with padLeft 40, so the list gets 650 - 2 * 40 = 570.
		this.missionListView.setWidth(board.getWidth() - board.getPadLeft() * 2);
		this.missionListView.populateList();
		this.missionListView.Refresh();
		this.missionListView.Rearrange();
		
		Group boardGroup = new Group();
		boardGroup.setTransform(true);
		boardGroup.addActor(board);
		// The container fills the stage and centres the group at size 1x1, so moving the board's
		// centre to the group's (0,0) in transitionIn puts it at the screen centre.
		Container c = new Container<Group>(boardGroup);
		c.setFillParent(true);
		c.size(1f);
		stage.addActor(c);

		if (allowTapOutsideToClose) {
			// A 70% black full-screen layer sent behind the board, so only taps that miss the
			// board reach it and close the scene.
			Image closeOutside = new Image(Game.uiController.createBlankDrawable());
			closeOutside.setColor(0f, 0f, 0f, .7f);
			closeOutside.setFillParent(true);
			stage.addActor(closeOutside);
			closeOutside.toBack();
			closeOutside.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					back();
				}
			});
		}
		RefreshFinal();
	}

	/**
	 * Must run after prepareDrawables because RewardPackView reads cardFaces; it also creates
	 * progressBar, progressLabel and claimButton, which RefreshFinal uses.
	 */
	public Table createMissionsProgressTbl() {
		Table returnTbl = new Table();
		returnTbl.setBackground(Game.uiController.cardGameUi.secondBoardDrawable);
		this.progressBar = new ProgressBar(0, missionData.list.size(), 1, false,
				Game.uiController.cardGameUi.missionProgressBarStyle);

		this.progressLabel = Game.uiController.createLabelStroke("");
		this.progressLabel.setColor(Color.WHITE);
		this.claimButton = Game.uiController.cardGameUi.createTextButton("Claim");
		claimButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (claimButton.isDisabled()) return;
				// After the final claim the header is refreshed so the button's text and disabled
				// state follow the callbacks.
				claimFinalRewardFunc.run();
				MissionRewardScene.this.RefreshFinal();
			}
		});

		Table t = new Table();
		t.add(progressLabel).expand().fill().row();
		t.add(progressBar).expand().fill();
		
		returnTbl.add(t).expand().fill();
		returnTbl.add(
			new RewardPackView(this.missionData.FinalReward, this.cardFaces)
				.setCardScale(1)
				.setPackScale(0.5f)
				.setup()
			)
				.size(120).space(10).expandY();
		returnTbl.add(claimButton).width(120).height(70).fill();

		return returnTbl;
	}

	@Override
	public boolean isNeedBlackBackground() {
		return false;
	}
	
	@Override
	public float requireAdditional(boolean firstTime) {
		// The list is built only on the first call: general card resources, the final reward, then
		// each mission reward. Later calls only advance loading, and the returned ratio reports
		// progress from 0 to 1.
		if (firstTime) {
			PointerGroup list = new PointerGroup();
			CardViewHelper.RequireGeneralDynamicResources(list, false, true);
			CardImageLoader.Reward(missionData.FinalReward, list);
			for (MissionEntry me : this.missionData.list) {
				CardImageLoader.Reward(me.Reward, list);
			}
			resources = Game.sharedResources.batchOf(list);
		}
		resources.update();
		return resources.getProgress();
	}

	@Override
	public ResourceBag requireResources() {
		PointerGroup list = new PointerGroup();
		list.add(Game.services.cardGame_missionProgressBarBG);
		list.add(Game.services.cardGame_missionProgressBarFG);
		list.add(Game.services.cardGame_missionBoard);
		return Game.resources.batchOf(list);
	}

	public MissionRewardScene setAllowTapOutsideToClose(boolean allow) {
		this.allowTapOutsideToClose = allow;
		return this;
	}

	public MissionRewardScene setCanClaimFinalRewardFunc(
			RunnableWithReturn<Void, Boolean> func) {
		this.canClaimFinalRewardFunc = func;
		return this;
	}

	public MissionRewardScene setCheckFinalRewardClaimed(
			RunnableWithReturn<Void, Boolean> func) {
		this.checkFinalRewardClaimedFunc = func;
		return this;
	}

	public MissionRewardScene setClaimFinalRewardFunc(
			Runnable func) {
		this.claimFinalRewardFunc = func;
		return this;
	}
	
	public MissionRewardScene setClaimRewardRunnable(
			RunnableWithArg<Integer> claimRewardRunnable) {
		this.claimRewardRunnable = claimRewardRunnable;
		return this;
	}
	
	public MissionRewardScene setGetActionLogFunc(
			RunnableWithReturn<MissionsText.MissionType, Integer> getActionLogFunc) {
		this.missionListView.GetActionLogFunc = getActionLogFunc;
		return this;
	}
	
	public MissionRewardScene setGetTotalMissionClaimedFunc(
			RunnableWithReturn<Void, Integer> getTotalMissionClaimedFunc) {
		this.getTotalMissionClaimedFunc = getTotalMissionClaimedFunc;
		return this;
	}
	
	public MissionRewardScene setIsClaimFunc(
			RunnableWithReturn<Integer, Boolean> func) {
		this.missionListView.IsClaimedFunc = func;
		return this;
	}

	public MissionRewardScene setOriginPos(float x, float y) {
		if (originPos == null) originPos = new Vector2(x, y); 
		originPos.set(x, y);
		return this;
	}

	@Override
	public float transitionIn() {
		// stageToLocalCoordinates writes into its argument, hence the copy of originPos.
		Vector2 p = board.getParent().stageToLocalCoordinates(originPos.cpy());
		board.addAction(parallel(
				moveToAligned(p.x, p.y, Align.center),
				scaleTo(0, 0),
				alpha(0.1f),
				moveToAligned(0, 0, Align.center, 0.5f, pow2Out),
				scaleTo(1, 1, 0.5f, swingOut),
				alpha(1, 0.5f)
					));
		return 0.5f;
	}
	
	@Override
	public float transitionOut() {
		Vector2 p = board.getParent().stageToLocalCoordinates(originPos.cpy());
		board.addAction(parallel(
				moveToAligned(p.x, p.y, 1, 0.5f, pow2In),
				scaleTo(0, 0, 0.5f, swingIn),
				alpha(0, 0.5f)
					));
		return 0.5f;
	}

}
