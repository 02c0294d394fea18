package com.talvovex.slark.scenes.basic;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.ValueHolder;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.action.UiActions;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.uinew.UiConstants;
import com.talvovex.slark.utils.GameCommonUtil;

/**
 * A base class for popup dialog scene. Features:
 * <ul>
 * <li>Transition when enter and exit</li>
 * <li>Fit to content layout</li>
 * </ul>
 */
public class PopupScene<T> extends ValueHolder<T> {

    // ==================== Members ====================

    protected Stage stage;
    protected Button closeButton;
    protected Table table;
    private float startX;
    private float startY;
    private float offsetX;
    private float offsetY;
    protected FocusNavigator navigator;
    protected float width;
    protected float height;
    private boolean closable;
    /**
     * Null from construction until a subclass stores an answer; getValue hands it back unchanged.
     */
    protected T result;
    /**
     * The bag the scene manager loaded from getResources, as the subclasses read it (also as
     * assets); set in create.
     */
    protected ResourceBag sceneResources, assets;

    // ==================== Constructors ====================

    public PopupScene(float width, float height) {
        this(width, height, true);
    }

    public PopupScene(float width, float height, boolean closable) {
    	// The requested size loses GameConfig.offsetX/offsetY on each side; for example, 400 wide
    	// with offsetX 20 gives a 360-wide table.
    	this.width = width - GameConfig.offsetX * 2;
    	this.height = height - GameConfig.offsetY * 2;
    	this.closable = closable;

    	this.result = null;
    }

    // ==================== Overridden Methods ====================


	@Override
	public void onFocusLost() {
		GameCommonUtil.closeNavigation(this, navigator);
	}

    @Override
    public void render() {
        stage.draw();

        Toast2.updateStageDebug(stage);
    }

    @Override
    public ResourceBag getResources() {
    	return Game.resources.newBatch();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        Toast2.resizeStage(stage, width, height);
        // Recentering alone would drop the displacement recorded in getEnterDuration. The offsets
        // stay zero until that method runs.
        ActorLayout.centerInStage(table, stage);

        // Keep the offset the table had from its start position
        table.setPosition(table.getX() + offsetX, table.getY() + offsetY);
    }

	@Override
	public float getEnterDuration() {
		// Records how far the table has moved from where create centered it, so resize can restore
		// that displacement.
		offsetX = table.getX() - startX;
		offsetY = table.getY() - startY;
		// Both are reversed: the table starts at half the stage height and transparent, then slides
		// back and fades in over 0.2 s.
		table.addAction(UiActions.moveToYInterpolated(stage.getHeight() / 2,
				0.2f, UiConstants.SLIDE_OUT_CURVE));
		table.addAction(UiActions.fadeToInterpolated(0f, 0.2f, Interpolation.pow3In));
		
		return 0.1f;
	}

	@Override
	public float getExitDuration() {
		super.onFocusLost();

		table.addAction(UiActions.slideOutInterpolated(stage.getHeight() / 2,
				0.2f, UiConstants.SLIDE_IN_CURVE));
		table.addAction(UiActions.alphaActionInterpolated(0f, 0.2f, Interpolation.pow3Out));		
		return 0.2f;
	}
    

    @Override
    public void updateScene(float delta) {
        stage.act(delta);
    }

    @Override
    public T getValue() {
        return result;
    }

    // ==================== Methods ====================

    protected void fitToContent() {
    	layout(true, true);
    }

    /**
     * The first flag sets the width to the table's preferred width and the second the height. The
     * table is then recentered.
     */
    protected void layout(boolean fitWidth, boolean fitHeight) {
    	if (fitWidth) {
    		table.setWidth(table.getPrefWidth());
    	}
    	if (fitHeight) {
    		table.setHeight(table.getPrefHeight());
    	}

        ActorLayout.centerInStage(table, stage);

        // The close button is a child of the table, so it is realigned after every size change to
        // stay at the new top-right corner.
        if (closeButton != null) {
            ActorLayout.alignTopRightOf(closeButton, table, 0, -closeButton.getWidth());
        }
    }


    // ==================== Create & Dispose ====================

    @Override
    public void create() {
    	/** Create navigator */
    	navigator = GameCommonUtil.createGuideNavigation();

        /** Create stage */
        stage = new Stage(Toast2.createScreenViewport(), batch);
        addInputProcessor(stage);
        sceneResources = assets = resources;

        /** Create table */
        table = Game.uiController.createTable();
        // Tables pass touches only to their children by default. Enabled makes taps on the frame
        // itself land on the table.
        table.setTouchable(Touchable.enabled);
        table.setSize(width, height);
        table.setBackground(Game.uiController.createFramePatchDrawable());
        table.pad(15);

        stage.addActor(table);
		ActorLayout.centerInStage(table, stage);
        // Taken after centering; offsetX/offsetY are measured from this point.
        startX = table.getX();
        startY = table.getY();
        
        /** Create close button */
        if (closable) {
        	closeButton = Game.uiController.createButton(Game.uiController.getButtonStyleIconA());
        	closeButton.setSize(64, 64);
        	closeButton.addListener(new ChangeListener() {
        		@Override
        		public void changed(ChangeEvent event, Actor actor) {
        			// handleBack closes the popup, so this button dismisses it.
        			handleBack();
        		}
        	});
	        navigator.addFocusable(closeButton);
	        table.addActor(closeButton);
	        ActorLayout.alignTopRightOf(closeButton, table, 0, -closeButton.getWidth());
        }
    }

    @Override
    public void dispose() {
    	navigator.dispose();
        stage.dispose();
    }

	@Override
	public void onFocusGained() {
        GameCommonUtil.openNavigation(this, navigator);
	}

	@Override
	public boolean handleBack() {
		// Closes without touching result, so a popup dismissed this way returns whatever result
		// already holds.
		close();
		return true;
	}

}
