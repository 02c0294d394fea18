/*
 * Wraps a Button around one Label that fills its single cell, and switches that label between up
 * to three LabelStyles by button state. The constructors only store the styles and build the
 * label, so the style choice happens in draw.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;

public class LabelButton extends Button {

	protected LabelStyle normalStyle;
	protected LabelStyle pressedStyle;
	protected LabelStyle disabledStyle;
	private Label label;
	private Cell<Label> labelCell;
	
	public LabelButton(ButtonStyle buttonStyle,
			LabelStyle normalStyle,LabelStyle pressedStyle,LabelStyle disabledStyle) {
		super(buttonStyle);

		this.normalStyle = normalStyle;
		this.pressedStyle = pressedStyle;
		this.disabledStyle = disabledStyle;
		
		// Runs after the style fields are set, because the label is created with normalStyle.
		initLabel();
		
	}

	public LabelButton(ButtonStyle buttonStyle,
			LabelStyle normalStyle,LabelStyle pressedStyle) {
		this(buttonStyle,normalStyle,pressedStyle,null);
	}
	
	public LabelButton(ButtonStyle buttonStyle,
			LabelStyle normalStyle) {
		this(buttonStyle,normalStyle,null,null);
	}
	
	private void initLabel(){
		label = new Label(null, normalStyle) ;

		labelCell = add(label).expand().fill().center();
	}

    @Override
    public void draw (Batch batch, float parentAlpha) {
    	// Every branch sets a style, so a style set directly on the label is overwritten on the
    	// next draw. A null disabledStyle falls through to the pressed check, and a null
    	// pressedStyle falls back to normalStyle.
    	if (isDisabled() && disabledStyle != null) {
    		label.setStyle(disabledStyle);
    	} else if (isPressed()) {
    		if(pressedStyle != null) {
    			label.setStyle(pressedStyle);
    		}
    		else 
    			label.setStyle(normalStyle);
    	} else{
    		label.setStyle(normalStyle);
    	}
    	super.draw(batch, parentAlpha);
    }
    
	public Label getLabel() {
		return label;
	}
	
	public Cell<Label> getLabelCell() {
		return labelCell;
	}
}
