/*
 * Shows a full-screen image of the battle keyboard controls with a prompt to continue, sliding and
 * fading the stage root in and out. Its single texture is requested in getResources and read in
 * create. Input bindings are attached on focus gain and removed on focus loss, and the back key
 * closes the scene.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.action.UiActions;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.uinew.UiConstants;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.InputBindings;

public class ControllerGuideScene extends StageScene
{
	@Override
	public void onFocusLost()
	{
		super.onFocusLost();
		// Controls are unbound on focus loss, and restart controls are bound again in onFocusGained.
		InputBindings.unbindControls(this);
	}

	@Override
	public ResourceBag getResources()
	{
		PointerGroup group = new PointerGroup();
		group.addPointer(Game.services.keyboardGuideBattle);
		return Game.resources.batchOf(group);
	}

	@Override
	public float getEnterDuration()
	{
		// Every call queues a 0.2 s slide in from half height and fade in from 0 on the stage root.
		this.stage.getRoot().addAction(UiActions.moveToYInterpolated(stage.getHeight() / 2, 0.2f, UiConstants.SLIDE_OUT_CURVE));
		this.stage.getRoot().addAction(UiActions.fadeToInterpolated(0, 0.2f, Interpolation.pow3In));
		return 0.1f;
	}

	@Override
	public float getExitDuration()
	{
		// Mirrors the entry: slides out by half the stage height and fades to zero alpha over 0.2
		// s, and reports the same 0.2 s as the exit duration.
		this.stage.getRoot().addAction(UiActions.slideOutInterpolated(stage.getHeight() / 2, 0.2f, UiConstants.SLIDE_IN_CURVE));
		this.stage.getRoot().addAction(UiActions.alphaActionInterpolated(0, 0.2f, Interpolation.pow3Out));
		return 0.2f;
	}

	@Override
	public void create()
	{
		super.create();

		// setup
		Image helpImage = new Image(sceneResources.getResourceTyped(Game.services.keyboardGuideBattle, TextureRegion.class));
		helpImage.setScaling(Scaling.fit);

		// The prompt text depends on the current input mode, with an ESC-key prompt as the last
		// choice passed.
		Actor pressToContinue = Game.uiController.createTinyLabel(GameCommonUtil.pickByInputMode(
				Game.tModel.press_to_continue_controller,
				Game.tModel.press_to_continue_remote,
				null,
				"Press ESC to continue")
		);
		pressToContinue.setColor(UiSkinFactory.COLOR_WHITE);

		// layout
		Table table = Game.uiController.createTable();
		// The table fills the stage, with the image padded 20 units above and at each side and 5
		// below, and the prompt on the next row.
		table.setFillParent(true);

		table.add(helpImage).pad(20, 20, 5, 20);

		table.row();
		table.add(pressToContinue);

		this.stage.addActor(table);
	}

	@Override
	public void onFocusGained()
	{
		super.onFocusGained();
		// Besides binding controls, each focus gain hides the HUD's left panel, reloads ads and
		// logs the screen name to analytics.
		InputBindings.bindRestartControls(this);
		Game.hudView.leftPanel.hideElements();
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("CONTROLLER_GUIDE_SCENE");
	}

	@Override
	public boolean handleBack()
	{
		// The back key closes the guide.
		this.close();
		return true;
	}
}
