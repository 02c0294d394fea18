/*
 * Provides a framed, centered popup table on a navigating stage, with an optional close button and
 * an optional backdrop that dismisses the popup when it is clicked. create builds the table after
 * NavigatingScene has made the stage and navigator, records the table's centered start position,
 * and wires the close button and backdrop to handleBack, which closes the scene. getEnterDuration
 * records how far the table has moved from that start, and resize recenters and then reapplies
 * that offset. Subclasses add their content to table and call layoutTable or fitToContent to size
 * and center it.
 */
package com.talvovex.slark.scenes.basic;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.action.UiActions;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.uinew.UiConstants;

/**
 * A base class for popup dialog scene. Features:
 * <ul>
 * <li>Transition when enter and exit</li>
 * <li>Fit to content layout</li>
 * </ul>
 */
public class TablePopupScene extends NavigatingScene {

    // ==================== Members ====================

    protected Button closeButton;
    /**
     * Public so code outside the scene can reach the popup's content table.
     */
    public Table table;
    /**
     * Centered position recorded in create, the reference for offsetX and offsetY.
     */
    private float startX;
    private float startY;
    /**
     * Displacement from the start position recorded when entering, reapplied after every resize.
     */
    private float offsetX;
    private float offsetY;
    protected float width;
    protected float height;
    private boolean closable;
    /**
     * When set, create places a full-stage click catcher behind the table.
     */
    private boolean showBackdrop;
    
    // ==================== Constructors ====================

    public TablePopupScene(float width, float height) {
        // Closable, without a backdrop.
        this(width, height, true, false);
    }

    public TablePopupScene(float width, float height, boolean closable) {
        this(width, height, closable, false);
    }

    public TablePopupScene(float width, float height, boolean closable, boolean showBackdrop) {
    	// The requested size shrinks by twice the configured offsets; for example, a width of 640
    	// with an offsetX of 20 gives a table 600 wide.
    	this.width = width - GameConfig.offsetX * 2;
    	this.height = height - GameConfig.offsetY * 2;
    	this.closable = closable;
    	this.showBackdrop = showBackdrop;
    }

    // ==================== Overridden Methods ====================

	@Override
    public ResourceBag getResources() {
    	// Requests an empty batch; subclasses add their pointer groups to it.
    	return Game.resources.newBatch();
    }

    @Override
    public void resize(int width, int height) {
        // Must run first: StageScene.resize updates the stage size that the recentering below
        // measures against.
        super.resize(width, height);

        // Recentering alone would drop the displacement recorded in getEnterDuration. The offsets
        // stay zero until that method runs.
        ActorLayout.centerInStage(table, stage);

        // Keep the offset the table had from its start position
        table.setPosition(table.getX() + offsetX, table.getY() + offsetY);
    }

	@Override
	public float getEnterDuration() {
		// Measured before the enter actions are queued, so it holds the displacement from the
		// start position at that moment.
		offsetX = table.getX() - startX;
		offsetY = table.getY() - startY;
		// Slides in from half height and fades in from 0 over 0.2 s, using pow2 curves rather
		// than pow3.
		table.addAction(UiActions.moveToYInterpolated(stage.getHeight() / 2,
				0.2f, UiConstants.SLIDE_OUT_CURVE));
		table.addAction(UiActions.fadeToInterpolated(0f, 0.2f, Interpolation.pow2In));
		
		return 0.1f;
	}

	@Override
	public float getExitDuration() {
		// This is NavigatingScene.onFocusLost, which closes navigation.
		// NavigatingScene.getExitDuration is not called from here.
		super.onFocusLost();

		// Queues the slide and the alpha change; the returned 0.2 s matches their length.
		table.addAction(UiActions.slideOutInterpolated(stage.getHeight() / 2,
				0.2f, UiConstants.SLIDE_IN_CURVE));
		table.addAction(UiActions.alphaActionInterpolated(0f, 0.2f, Interpolation.pow2Out));		
		return 0.2f;
	}
    
    /**
     * Builds a full-parent stack of a black image at half opacity with the loading text in a
     * centered container on top of it.
     */
    protected Actor createBackdrop() {
    	Stack stack = new Stack();
        /** Backdrop */
    	Image backdrop = new Image(Game.uiController.createBlankDrawable(), Scaling.stretch);
        backdrop.setColor(0f, 0f, 0f, 0.5f);
    	stack.add(backdrop);


    	/** Label tai nguyen */
	    Container<Actor> containerToCenter = new Container<Actor>(Game.uiController.createTinyLabel(Game.tModel.loading_dot));
	    stack.add(containerToCenter);
    	
    	stack.setFillParent(true);
    	return stack;
    }

    // ==================== Methods ====================

    protected void fitToContent() {
    	// Fits both width and height to the content.
    	layoutTable(true, true);
    }

    protected void layoutTable(boolean fitWidth, boolean fitHeight) {
    	// Lays the table out first so its preferred size reflects the cells added since the last
    	// layout.
    	table.layout();
    	
    	if (fitWidth) {
    		table.setWidth(table.getPrefWidth());
    	}
    	if (fitHeight) {
    		table.setHeight(table.getPrefHeight());
    	}

        // Recenters after resizing, so the table stays centered even when the fitted size differs
        // from the constructor size.
        ActorLayout.centerInStage(table, stage);

        // Only closable popups have a close button, so its pinning to the table's top-right corner
        // is skipped otherwise.
        if (closeButton != null) {
            ActorLayout.alignTopRightOf(closeButton, table, 0, -closeButton.getWidth());
        }
    }


    // ==================== Create & Dispose ====================

    @Override
    public void create() {
    	// The parent creates the stage and navigator; both must exist before the table and the
    	// close button's focus entry use them.
    	super.create();

        /** Create table */
        table = Game.uiController.createTable();
        // Making the table touchable lets clicks on it stop at the table instead of reaching the
        // backdrop behind it.
        table.setTouchable(Touchable.enabled);
        table.setSize(width, height);
        table.setBackground(Game.uiController.createFramePatchDrawable());
        table.pad(15);

        stage.addActor(table);
		ActorLayout.centerInStage(table, stage);
        // Taken just after centering, so a table that is never moved keeps offsets of zero.
        startX = table.getX();
        startY = table.getY();
        
        /** Create close button */
        if (closable) {
        	// The close button is 64 by 64 and is added as a child of the table, so it moves with
        	// the table's slide actions.
        	closeButton = Game.uiController.createButton(Game.uiController.getButtonStyleIconA());
        	closeButton.setSize(64, 64);
        	closeButton.addListener(new ChangeListener() {
        		@Override
        		public void changed(ChangeEvent event, Actor actor) {
        			handleBack();
        		}
        	});
        	table.addActor(closeButton);
	        ActorLayout.alignTopRightOf(closeButton, table, 0, -closeButton.getWidth());
	        
	        navigator.addFocusable(closeButton);
        }
        
        // The invisible widget fills the stage and is sent behind the table, so only clicks that
        // miss the table reach it and dismiss the popup.
        if (showBackdrop) {
            Widget backdrop = new Widget();
            backdrop.setFillParent(true);
            stage.addActor(backdrop);
            backdrop.toBack();
            backdrop.addListener(new ClickListener() {
            	@Override
            	public void clicked(InputEvent event, float x, float y) {
            		handleBack();
            	}
            });
        }

    }

    @Override
    public void dispose() {
        super.dispose();
    }

	@Override
	public boolean handleBack() {
		// Closes the scene and reports the back key as handled.
		close();
		return true;
	}

}
