package com.talvovex.slark.scenes.basic;

import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.utils.GameCommonUtil;

/**
 * A base scene that have a navigator
 */
public abstract class NavigatingScene extends StageScene {

    // ==================== Members ====================

    public FocusNavigator navigator;

    // ==================== Overridden Methods ====================


	@Override
	public void onFocusLost() {
		// Navigation is closed on enter and opened again in onFocusGained.
		GameCommonUtil.closeNavigation(this, navigator);
	}

    @Override
	public float getExitDuration() {
		// Closes navigation the same way onFocusLost does, then returns 0.
		GameCommonUtil.closeNavigation(this, navigator);
		return 0;
	}

    @Override
    public void createStage(Viewport viewport) {
    	// Both createStage and create set the navigator, so either path leaves one for subclasses.
    	super.createStage(viewport);

    	/** Create navigator */
    	navigator = GameCommonUtil.createGuideNavigation();
    }

    // ==================== Create & Dispose ====================

	@Override
	public void create() {
		super.create();

    	/** Create navigator */
    	navigator = GameCommonUtil.createGuideNavigation();
	}

	@Override
    public void dispose() {
		// The stage is disposed before the navigator.
		super.dispose();

    	navigator.dispose();
    }

	@Override
	public void onFocusGained() {
        GameCommonUtil.openNavigation(this, navigator);
	}

}
