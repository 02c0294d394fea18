/*
 * Asks a yes or no question in a popup and returns the answer as a Boolean value. No always gives
 * false; yes gives true, but when a price condition is set, yes does nothing until CostUtils
 * reports the scaled price as affordable. Back gives the opposite of the default answer: with
 * defaultYes true, pressing back yields false. The default button gets the checked style and the
 * initial focus.
 */
package com.talvovex.slark.scenes.basic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;

/**
 * Scene de yes no
 */
public class YesNoDialogScene extends PopupScene<Boolean> {
    
    // ==================== Members ====================

	private final String title;
	private final String message;
	/**
	 * Optional price the player must afford for yes to succeed; when it is null, yes always
	 * succeeds.
	 */
	private final PriceData condition;
	/**
	 * Scale passed with the price to both the button and the afford check; the constructors that
	 * omit it use 1.
	 */
	private final float conditionValue;
	private final boolean defaultYes;

	/**
	 * Set only through withRemember and read in onFocusGained.
	 */
	private boolean remember = false;
	
    // ==================== Constructors ====================

    public YesNoDialogScene(String title, String message) {
    	// Yes is the default answer.
    	this(title, message, true);
    }
    
    public YesNoDialogScene(String title, String message, boolean defaultYes) {
    	// No price condition, so the value 1 is not used.
    	this(title, message, null, 1, defaultYes);
    }
    
	public YesNoDialogScene(String title, String message, PriceData condition) {
    	this(title, message, condition, 1);
	}
	
	public YesNoDialogScene(String title, String message, PriceData condition,
			float conditionValue) {
    	this(title, message, condition, conditionValue, true);
	}

	public YesNoDialogScene(String title, String message, PriceData condition, boolean defaultYes) {
    	this(title, message, condition, 1, defaultYes);
	}

	public YesNoDialogScene(String title, String message, PriceData condition,
			float conditionValue, boolean defaultYes) {
		// The popup is 60% of the viewport wide; since defaultYes is passed as the closable flag,
		// a close button exists only when yes is the default.
		super(GameConfig.viewportWidth * 0.6f, GameConfig.viewportHeight * 0.4f, defaultYes);
		
		this.title = title;
		this.message = message;
		this.defaultYes = defaultYes;
		
		this.condition = condition;
		this.conditionValue = conditionValue;
	}
    
    // ==================== Overridden Methods ====================

    @Override
    public ResourceBag getResources() {
    	ResourceBag resources = super.getResources();

    	PointerGroup pointers = new PointerGroup();
    	
    	return Game.resources.addGroupToBatch(resources, pointers);
    }

    // ==================== Methods ====================

    public YesNoDialogScene withRemember() {
    	remember = true;
    	return this;
    }

    // ==================== Create & Dispose ====================

    @Override
    public void create() {
    	super.create();

    	Label titleLabel = Game.uiController.createNormalLabel(title, Align.center, true);
    	Label messageLabel = Game.uiController.createNormalLabel(message, Align.center, true);

    	DefaultsTable buttonTable = new DefaultsTable();
        // Buttons keep 10 units of spacing and are at least 100 units wide.
        buttonTable.setDefaultSpace(10).setDefaultMinWidth(100);
        TextButton noButton;
        TextButton yesButton;
    	{
        	/** No button */
    		noButton = Game.uiController.createTextButtonLarge(Game.tModel.no);
    	    buttonTable.add(noButton);

        	/** Yes button */
            if (condition != null) {
            	// With a condition, the yes button is a ValueButton built from the price and its
            	// scale.
            	yesButton = new ValueButton(Game.tModel.yes, condition, conditionValue);          
            }
            else {
            	yesButton = Game.uiController.createTextButtonLarge(Game.tModel.yes);
            }
    	    buttonTable.add(yesButton);

	        buttonTable.pack();
    	}
    	
    	Table innerTable = Game.uiController.createTable();
    	{
    		innerTable.add(titleLabel).fill();

    		AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, messageLabel);
            innerTable.row().spaceTop(5);
    		innerTable.add(scrollPane).expand().fill().top().minHeight(100).pad(0, 10, 0, 10);

            innerTable.row().spaceTop(5);
    		innerTable.add(buttonTable).bottom();
    	}
        table.add(innerTable).expand().fill();
        
        Button defaultButton;
        if (defaultYes) {
        	defaultButton = yesButton;
        }
        else {
        	defaultButton = noButton;
        }
        // Only the default button is restyled and checked, which marks it as the expected answer.
        defaultButton.setStyle(Game.uiController.getButtonStyleChecked());
        defaultButton.setChecked(true);

        /** Listeners */
        noButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				result = false;
				close();
			}
		});
        
        yesButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
		    	// An unaffordable price leaves result unset and the dialog open, so the player can
		    	// still pick no or go back.
		    	if (condition != null) {
		    		if (!CostUtils.canAffordPriceScaled(condition, conditionValue)) {
		    			return;
		    		}
		    	}
				result = true;
				close();
			}
		});

        /** Focus */
        navigator.addFocusable(noButton);
        navigator.addFocusable(yesButton);
        // Focus starts on the default button whichever order the buttons were added in.
        navigator.focusActor(defaultButton);
        
        /** Layout */
        layout(false, true);
    }

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		
		// Only dialogs built with withRemember call this each time they gain focus.
		if (remember) {
			AnalyticsLogger.setRemembered(false);
		}
		
		AdHelper.reloadAds();
	}

	@Override
	public boolean handleBack() {
		// For example, defaultYes false makes back return true.
		result = !defaultYes;
		close();
		return true;
	}

}
