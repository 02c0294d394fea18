/*
 * Shows a full-screen spinner with a message under it, meant to cover a wait. The only resource it
 * asks for is the loading image, which create reads back from the loaded bag to build a rotating
 * spinner. The back key is swallowed, so the user cannot leave this scene with it. Entering and
 * exiting fade the whole stage root rather than a single table.
 */
package com.talvovex.slark.scenes.basic;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.utils.AdHelper;

/**
 * General loading scene
 */
public class LoadingScene extends StageScene {

    // ==================== Members ====================

	private static final float SPIN_DURATION = 0.8f;

	/**
	 * Fills the stage and holds the spinner above the message; it is protected so subclasses can
	 * add rows to it.
	 */
	protected Table contentTable;
	private String message;

    // ==================== Constructors ====================

	public LoadingScene(String message) {
		this.message = message;
	}

    // ==================== Overridden Methods ====================


	@Override
	public ResourceBag getResources() {
		PointerGroup pointers = new PointerGroup();
		// The loading image read in create must be in this batch; without it the assets.get call
		// in create has nothing to return.
		pointers.addPointer(Game.services.commonLoading);

		return Game.resources.batchOf(pointers);
	}

    @Override
	public float getEnterDuration() {
    	// The stage root fades to full opacity over 0.2 s, while the scene reports 0.1 s as its
    	// enter duration.
    	stage.getRoot().addAction(alpha(1f, 0.2f, Interpolation.pow3In));

    	return 0.1f;
	}

	@Override
	public float getExitDuration() {
		// Runs the inherited onFocusLost before the 0.2 s fade-out begins.
		super.onFocusLost();

    	stage.getRoot().addAction(alpha(0, 0.2f, Interpolation.pow3In));

    	return 0.2f;
	}

    // ==================== Create & Dispose ====================

	@Override
	public void create() {
		super.create();

		/** Spinner */
        Actor spinner = new Image(assets.get(Game.services.commonLoading, TextureRegion.class));
	    // Centering the origin makes the rotation spin the image in place instead of swinging it
	    // around its corner.
	    spinner.setOrigin(spinner.getWidth() / 2, spinner.getHeight() / 2);
	    // One full turn every 0.8 s, repeated until the actor is removed.
	    spinner.addAction(forever(rotateBy(360, SPIN_DURATION)));

	    /** Label */
        Label messageLabel = Game.uiController.createLargeLabel(message, Align.center, true);

        /** contentTable */
        contentTable = Game.uiController.createTable();
        // Filling the parent makes the table as large as the stage, so its content sits centered
        // on screen.
        contentTable.setFillParent(true);
        contentTable.add(spinner);
        contentTable.row().spaceTop(5);
        contentTable.add(messageLabel);

		/** Add to stage */
		stage.addActor(contentTable);
	}

	// ==================== Event listeners ====================

	@Override
	public void onFocusGained() {
		// Does not call super, so this scene only hides the HUD's left panel elements and reloads
		// ads.
		Game.hudView.leftPanel.hideElements();

		AdHelper.reloadAds();
	}

	@Override
	public boolean handleBack() {
		// Reports the back key as handled without closing, so the scene stays open.
		return true;
	}

}
