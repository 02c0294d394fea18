package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

/**
 * Pooled caption. obtain sets every field, so a recycled instance carries nothing over from its
 * last use.
 */
public class Caption extends PooledComponent {

	// --------------------------------------------------------------
	// Static Properties
	// --------------------------------------------------------------

	private static ObjectPool<Caption> instancePool = PoolManager.register(new ObjectPool<Caption>(2,
			new PoolFactory<Caption>() {
				@Override
				public Caption create() {
					return new Caption();
				}
			}));

	/** Makes a visible caption with the given text, font size, centering, spacing, alignment and wrapping.
	 * @param alignment the justification of multiple lines relative to each other.
	 * @return A new Caption. */
	public static Caption obtain(String text, float fontSize, boolean centerVertically, float spacing, int alignment,
			boolean wrapLines) {

		Caption obj = instancePool.obtain();
		
		obj.text = text;
		obj.fontSize = fontSize;
		obj.centered = centerVertically;
		obj.spacing = spacing;
		obj.align = alignment;
		obj.wrap = wrapLines;

		// Captions always start visible, whatever the previous user left.
		obj.visible = true;
		// baseSize keeps the size given here, so fontSize can change later and the original is
		// still known.
		obj.baseSize = fontSize;
		return obj;
	}

	// --------------------------------------------------------------
	// States
	// --------------------------------------------------------------

	public String text;
	/** Size of the text. */
	public float fontSize;
	/** Whether the caption is centered vertically. */
	public boolean centered;
	/** Whether the caption is visible. */
	public boolean visible;
	/** Distance between each character of text. */
	public float spacing;
	/** The alignment to use when drawing lines relative to each other. */
	public int align;
	/** Whether lines of text should be wrapped. */
	public boolean wrap;
	/** The font size the caption was made with. */
	public float baseSize;

	// --------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------

	private Caption() {
		// call obtain to use
	}

}
