/*
 * Builds outlined labels that share one style or, when copyStyle is set, get a copy whose outline
 * color is the same Color object.
 */
package com.talvovex.jarvis.ui.creator;

import com.talvovex.jarvis.ui.element.OutlinedLabel;

@Deprecated
public class OutlinedLabelCreator implements ActorCreator<OutlinedLabel> {

	protected final OutlinedLabel.OutlinedLabelStyle style;

	public OutlinedLabelCreator(OutlinedLabel.OutlinedLabelStyle style) {
		this.style = style;
	}
	
	@Override
	public OutlinedLabel create(boolean copyStyle, Object... initValues) {
		// The first value becomes text through toString, so any object is accepted; no values give
		// null text.
		String text = initValues.length > 0 ? initValues[0].toString() : null;
		if (copyStyle) {
			return new OutlinedLabel(text, new OutlinedLabel.OutlinedLabelStyle(style));
		} else {
			return new OutlinedLabel(text, style);
		}	
	}

	

}
