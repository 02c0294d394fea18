/*
 * Shows a popup with a title label, a text field showing a hint, and one confirm button, and hands
 * back the typed text as the scene's value. Confirming, either with the button or through the
 * field's text-input binding, runs one shared runnable that stores the field text in result and
 * then closes the scene through handleBack. Closing any other way leaves result at the null set by
 * the PopupScene constructor.
 */
package com.talvovex.slark.scenes.basic;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.utils.AdHelper;

/**
 * Scene to input a text
 */
public class InputDialogScene extends PopupScene<String> {
    
    // ==================== Members ====================

	private final String title;
	private final String hint;
	private final String confirmLabel;
	
    // ==================== Constructors ====================

	// The last flag is not used
	public InputDialogScene(String title, String hint, String confirmLabel, boolean closable, boolean ignored) {
		// The popup is half the viewport wide and 40% of it high; PopupScene then subtracts twice
		// GameConfig.offsetX and offsetY from these.
		super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.4f, closable);
		
		this.title = title;
		this.hint = hint;
		this.confirmLabel = confirmLabel;
	}
	
	/**
	 * Builds exactly the same dialog as the five-argument constructor.
	 */
	public InputDialogScene(String title, String hint, String confirmLabel, boolean closable) {
		super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.4f, closable);
		
		this.title = title;
		this.hint = hint;
		this.confirmLabel = confirmLabel;
	}
	
    // ==================== Overridden Methods ====================

    @Override
    public ResourceBag getResources() {
    	// Adds an empty pointer group, so the dialog loads nothing beyond the fresh batch
    	// PopupScene.getResources returns.
    	ResourceBag resources = super.getResources();

    	PointerGroup pointers = new PointerGroup();
    	
    	return Game.resources.addGroupToBatch(resources, pointers);
    }

    // ==================== Create & Dispose ====================

    @Override
    public void create() {
    	super.create();

    	final Label messageLabel = Game.uiController.createNormalLabel(title);
    	final TextField field = Game.uiController.createTextField();
    	// The hint is the field's placeholder text, visible only while the field is empty.
    	field.setMessageText(hint);

    	final DefaultsTable buttonTable = new DefaultsTable();
        buttonTable.setDefaultSpace(40);
        final TextButton confirmButton = Game.uiController.createTextButtonLarge(confirmLabel);
        buttonTable.add(confirmButton);
        // Packing gives the button row its preferred size before it goes into the main table.
        buttonTable.pack();
    	
        table.add(messageLabel);
        table.row();
    	
        // The field grows to the table's free width, with 20 units of padding on every side.
        table.add(field).expand().fillX().pad(20);
        table.row();

        table.add(buttonTable);
        
        final Runnable confirmRunnable = new Runnable() {
            @Override public void run() {
            	// Result must be set before handleBack closes the scene so getValue sees the text.
            	// Closing with the close button leaves it null.
            	result = field.getText();
    			handleBack();
            }
		};

		// Hands the same runnable to the text-input helper, so confirming from the keyboard
		// behaves like the button.
		Toast2.bindTextInput(field, confirmLabel, confirmRunnable);

		// Focus order is the close button (added in PopupScene.create when closable), then the
		// field, then the confirm button.
		navigator.addFocusable(field);

		confirmButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, final Actor actor) {
				// Hides the keyboard before the dialog closes, so it is not left open over the
				// next scene.
				Toast2.hideKeyboard(field);
				confirmRunnable.run();
			}
		});
		navigator.addFocusable(confirmButton);
    }

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		
		// Runs after PopupScene has reopened navigation.
		AdHelper.reloadAds();
	}


}
