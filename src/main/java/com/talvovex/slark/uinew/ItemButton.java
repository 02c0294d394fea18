package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.ConditionChecker;

/**
 * Label showing a condition's text, with a hero icon or a star icon, and optionally coloured by
 * whether the condition is met.
 */
public class ItemButton extends LabelledTable {

	private ConditionChecker.Condition spec;
	private boolean showStatus;

	public ItemButton(final ConditionChecker.Condition _spec, TooltipTable _tip, boolean _showStatus, ResourceBag _resources) {
		super(_spec.text, Game.uiController.labelStyleLarge, iconFor(_spec, _resources));
		this.spec = _spec;
		this.showStatus = _showStatus;
		addTooltipListener(_tip);
	}

	/**
	 * Static because it runs inside the super() call. Falls back to the star icon when the
	 * condition is not UseHero or the hero id is not found. The hero icon must already be loaded
	 * in res.
	 */
	private static Drawable iconFor(ConditionChecker.Condition c, ResourceBag res) {
		if (c.type == ConditionChecker.Condition.ConditionType.UseHero) {
			DynamicIndex.CommonEntry h = Game.dynamicData.getHero(c.heroId);
			if (h != null) {
				return new TextureRegionDrawable(res.getResourceTyped(h.icon, TextureRegion.class));
			}
		}
		return Game.uiController.getStarIcon(c.type);
	}

	private void addTooltipListener(final TooltipTable _tip) {
		getLabel().setColor(UiSkinFactory.COLOR_TAN);
		this.setLabelFirst(true);
		if (_tip != null) {
			addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					_tip.showAt(ItemButton.this, x, y, Game.tModel.more_details, spec.details);
				}
			});
		}
	}

	/**
	 * Runs every frame. With showStatus it overrides the tan colour set at construction. Text is
	 * re-read from spec, so later changes to text appear.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if (this.showStatus) {
			getLabel().setColor(this.spec.passed ? Color.GREEN : Color.RED);
		}
		String newText = this.spec.text;
		this.setText(newText);
	}

	public void setActiveStyle(boolean active) {
		getLabel().setStyle(active ? Game.uiController.labelStyleSmall : Game.uiController.labelStyleNormal);
	}

}
