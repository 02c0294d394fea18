/*
 * Shows a title and a scrollable message with a single button, on a popup without a close button.
 * An optional callback fires at most once: when the button is pressed, when back is pressed (both
 * go through handleBack), or at dispose if neither happened first. runCallback clears the field
 * after running it, which is what prevents a second call. The button text falls back to the
 * localized OK text when none is given.
 */
package com.talvovex.slark.scenes.basic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.utils.AdHelper;

/**
 * Scene showing a message
 */
public class MessageDialogScene extends TablePopupScene {
    
    // ==================== Members ====================

	private final String title;
	private final String message;
	/**
	 * Not final because runCallback sets it to null after the first run.
	 */
	private Runnable callback;
	private final String buttonText;
	
    // ==================== Constructors ====================

    public MessageDialogScene(String title, String message) {
    	// No callback, and the default button text.
    	this(title, message, null, null);
    }
    
    public MessageDialogScene(String title, String message, Runnable callback) {
    	this(title, message, callback, null);
    }
    
	public MessageDialogScene(String title, String message, Runnable callback, String buttonText) {
		// Not closable: the only ways out are the button and handleBack.
		super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.4f, false);
		
		this.title = title;
		this.message = message;
		this.callback = callback;
		// A null button text falls back to Game.tModel.ok.
		if (buttonText == null) {
			buttonText = Game.tModel.ok;
		}
		this.buttonText = buttonText;
	}

    
    // ==================== Overridden Methods ====================

    @Override
    public ResourceBag getResources() {
    	ResourceBag resources = super.getResources();

    	PointerGroup pointers = new PointerGroup();
    	
    	return Game.resources.addGroupToBatch(resources, pointers);
    }

    // ==================== Methods ====================

    private void runCallback() {
    	// Shared by handleBack and dispose; for example, pressing the button runs the callback
    	// through handleBack, and the later dispose then finds null and skips it.
    	if (callback != null) {
    		callback.run();
    		callback = null; // Chi callback 1 lan
    	}
    }

    // ==================== Create & Dispose ====================

    @Override
    public void create() {
    	super.create();

    	Label titleLabel = Game.uiController.createNormalLabel(title, Align.center, true);
    	Label messageLabel = Game.uiController.createNormalLabel(message, Align.center, true);

    	DefaultsTable buttonTable = new DefaultsTable();
        // Buttons keep 40 units of spacing and are at least 100 units wide.
        buttonTable.setDefaultSpace(40).setDefaultMinWidth(100);
    	{

        	/** Yes button */
        	final TextButton okButton = Game.uiController.createTextButtonLarge(buttonText);
        	okButton.addListener(new ChangeListener() {
    			@Override
    			public void changed(ChangeEvent event, Actor actor) {
    				// Goes through handleBack rather than close, so the callback fires before the
    				// popup closes.
    				handleBack();
    			}
    		});
    	    buttonTable.add(okButton);
    	    
	        navigator.addFocusable(okButton);
	        // Starts focus on the only button, so confirming with a key press works right away.
	        navigator.focusActor(okButton);

	        buttonTable.pack();
    	}
    	
    	Table innerTable = Game.uiController.createTable();
    	{
    		innerTable.add(titleLabel).fill();

    		// The message sits in a scroll pane, so a long text scrolls instead of growing the
    		// popup past the screen.
    		AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, messageLabel);
            innerTable.row().spaceTop(5);
    		// The message area takes all the free space and is at least 100 units tall, with 10
    		// units of side padding.
    		innerTable.add(scrollPane).expand().fill().top().minHeight(100).pad(0, 10, 0, 10);

            innerTable.row().spaceTop(5);
    		innerTable.add(buttonTable).bottom();
    	}
        // Only the height is fitted to content; the width stays at the size given to the
        // constructor.
        table.add(innerTable).expand().fill();
        
        /** Layout */
        layoutTable(false, true);
    }

    @Override
    public void dispose() {
    	super.dispose();

    	// Fires the callback if the scene was removed without the button or back having run it.
    	runCallback();
    }

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		
		AdHelper.reloadAds();
	}

	@Override
	public boolean handleBack() {
		// Runs before TablePopupScene.handleBack calls close, so the callback sees the dialog
		// still open.
		runCallback();
		return super.handleBack();
	}

}
