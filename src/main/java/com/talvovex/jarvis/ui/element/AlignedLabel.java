package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.text.TextFormat;

/**
 * A Label that places itself in its parent Group according to {@link Align}
 * flags. The usual position setters are disabled.
 */
public class AlignedLabel extends Label {

	/**
	 * Flags are tested bitwise in act(). Left wins over right and top wins over bottom when both
	 * are set.
	 */
	private int alignmentFlags;

	/**
	 * @param text
	 * @param style
	 * @param alignmentFlags {@link Align} flags, relative to the parent
	 */
	public AlignedLabel(CharSequence text, LabelStyle style,
			int alignmentFlags) {
		super(text, style);
		this.alignmentFlags = alignmentFlags;

		applyDefaultLayout();
	}

	/**
	 * The label is made square, at least 50 wide. For example, text 30 wide gives 50x50, and text
	 * 80 wide gives 80x80.
	 */
	private void applyDefaultLayout() {
		setAlignment(Align.center);
		this.setWidth(Math.max(50, this.getWidth()));
		this.setHeight(this.getWidth());
	}

	public void setAlignmentFlags(int alignmentFlags) {
		this.alignmentFlags = alignmentFlags;
	}

	/**
	 * The position setters do nothing, so act() is the only thing that places the label. Values
	 * passed here are ignored.
	 */
	@Override
	@Deprecated
	public void setX(float x) {
	};

	@Override
	@Deprecated
	public void setY(float y) {
	};

	@Override
	@Deprecated
	public void moveBy(float x, float y) {
	};

	@Override
	@Deprecated
	public void setPosition(float x, float y) {
	};

	/**
	 * Repositions the label relative to its parent on every act.
	 * 
	 * @param delta
	 */
	@Override
	public void act(float delta) {
		super.act(delta);

		// Automatic reposition
		Actor parent = this.getParent();
		// Without a parent the label keeps its last position.
		if (parent != null) {
			float x;
			float y;

			// Default alignment
			x = (parent.getWidth() - this.getWidth()) / 2;
			y = (parent.getHeight() - this.getHeight()) / 2;

			// Apply horizontal alignment
			if ((alignmentFlags & Align.left) != 0) {
				// With width 60 this gives x = -40, so the label spans -40..20 and part of it lies
				// outside the parent's left edge.
				x = -this.getWidth() / 1.5F;
			} else if ((alignmentFlags & Align.right) != 0) {
				// With width 60 and parent width 200, x = 160, so the label spans 160..220.
				x = parent.getWidth() - this.getWidth() / 1.5F;
			}

			// Apply vertical alignment
			if ((alignmentFlags & Align.top) != 0) {
				y = parent.getHeight() - this.getHeight() / 1.5F;
			} else if ((alignmentFlags & Align.bottom) != 0) {
				y = -this.getHeight() / 1.5F;
			}

			// The own setPosition is disabled, so go through the base class.
			super.setPosition(x, y);
		}
	}

	/**
	 * Shortcut for the joinToString method.
	 * 
	 * @param text
	 * @param style
	 * @param alignmentFlags {@link Align} flags, relative to the parent
	 */
	public AlignedLabel(int text, LabelStyle style, int alignmentFlags) {
		this(TextFormat.joinToString(Integer.valueOf(text)), style, alignmentFlags);
	}

	/**
	 * This will use top-right alignment.
	 * 
	 * @param text
	 * @param style
	 */
	public AlignedLabel(CharSequence text, LabelStyle style) {
		// The default alignment is top-right.
		this(text, style, Align.right | Align.top);
	}

	/**
	 * Sets the text to the formatted number.
	 * 
	 * @param number
	 */
	public void setNumberText(int number) {
		setText(TextFormat.format(number));
	}

	/**
	 * This will use top-right alignment.
	 * 
	 * @param text
	 * @param style
	 */
	public AlignedLabel(int text, LabelStyle style) {
		this(text, style, Align.right | Align.top);
	}

}
