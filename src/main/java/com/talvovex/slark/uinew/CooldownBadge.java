/*
 * Shows a number in a framed diamond label, either with a countdown timer pinned to its right or,
 * with no timer, bobbing up and down in a loop. When the timer finishes, its listener calls
 * show(0, value), which moves the badge from the countdown to the bobbing loop with the same
 * number. restY links the two modes, so each new show() starts from the loop's starting height.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;

import java.util.concurrent.TimeUnit;

public class CooldownBadge extends Table {

	private LabelledTable frame;
	private TimerLabel timer;
	/**
	 * Kept so that the timer's finish listener can show the same number again.
	 */
	private int value = 0;
	/** Y the running bobbing loop started from; NaN while none runs. */
	private float restY = Float.NaN;
	
	public CooldownBadge(ResourceBag res) {
		frame = Game.uiController.createDiamondLabel(0);
		frame.setBackground(new NinePatchDrawable(
			new NinePatch(
				res.getResourceTyped(Game.services.badgeBackground, TextureRegion.class),
				40, 13, 20, 10
				)));
		
		frame.pad(20, 10, 10, 10);
		frame.center();
		
		timer = new TimerLabel("");
		// Runs when the countdown ends and switches to the no-timer branch of show, which starts
		// the bobbing loop.
		timer.setFinishListener(new Runnable() {
			
			@Override
			public void run() {
				show(0, value);
			}
		});
		Container<TimerLabel> container = new Container<TimerLabel>(timer);
		container.setFillParent(true);
		frame.addActor(container);
		// The negative right pad pushes the timer 40 units past the frame's right edge.
		container.right().padTop(10).padRight(-40);
		add(frame).maxHeight(50).maxWidth(80);
		
		this.center();
	}
	
	public void show(long timerInMilis, int val) {
		value = val;
		setVisible(true);
		// Stops any running bob loop before restY is restored, so the restored height is not moved
		// again.
		clearActions();
		// A move cut off partway would leave an offset, so the badge goes back where the loop started.
		if (!Float.isNaN(restY)) {
			setY(restY);
			restY = Float.NaN;
		}
		frame.getLabel().setText(TextFormat.format(value));
		if (timerInMilis > 0) {
			timer.setVisible(true);
			// The conversion truncates: 1500 ms gives 1 second, and anything under 1000 ms gives
			// 0.
			timer.reset(TimeUnit.MILLISECONDS.toSeconds(timerInMilis));
		} else {
			timer.setVisible(false);
			// Saved so the next show() can undo whatever part of the 5-unit rise is still applied.
			restY = getY();
			addAction(
				Actions.forever(
					Actions.sequence(
						Actions.moveBy(0, 5F, 0.6F, Interpolation.sineIn),
						Actions.moveBy(0, -5F, 0.6F, Interpolation.sineOut)
					)
				)
			);
		}
	}
	
	public void hide() {
		setVisible(false);
	}
	
}
