/*
 * Builds labels that share one style or, when copyStyle is set, each get their own copy of it.
 */
package com.talvovex.jarvis.ui.creator;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

@Deprecated
public class LabelCreator implements ActorCreator<Label> {

	protected final Label.LabelStyle labelStyle;

	public LabelCreator(Label.LabelStyle labelStyle) {
		this.labelStyle = labelStyle;
	}
	
	@Override
	public Label create(boolean copyStyle, Object... initValues) {
		// Only the first value is used, as the text; no values give null text.
		CharSequence text = initValues.length > 0 ? (CharSequence) initValues[0] : null;
		if (copyStyle) {
			return new Label(text, new Label.LabelStyle(labelStyle));
		} else {
			return new Label(text, labelStyle);
		}	
	}

	

}
