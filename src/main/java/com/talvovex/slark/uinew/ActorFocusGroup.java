/*
 * Highlights one target actor on the stage: it dims everything around the target, pulses a
 * highlight image centred on it, and can block touches outside it until it closes. The constructor
 * adds the group to the stage. act() hides the HUD on its early frames, polls two tasks before
 * calling show(), then follows the target's position each frame and closes when the target leaves
 * the stage or is hidden. show() installs a stage capture listener whose touch-up decides when to
 * close. close() removes that listener, restores the HUD and flick scrolling, and fades the group
 * out; the shared closed flag makes that work run once per show.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.talvovex.jarvis.utils.ActorUtils;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.utils.Toast2;

public class ActorFocusGroup extends Group {

	/**
	 * Does nothing on either callback.
	 */
	public static class EmptyOverlayListener implements OverlayListener {
		@Override
		public void onBlockedTouch() {
		}

		@Override
		public void onClose() {
		}
	}

	/**
	 * onBlockedTouch runs when a touch outside the target is cancelled because blockOutside is
	 * set; onClose runs when close() shuts a group that show() has opened.
	 */
	public interface OverlayListener {
		void onBlockedTouch();

		void onClose();
	}

	/**
	 * Added to the stage as a capture listener, so it sees each touch before the actors under it
	 * and can cancel it.
	 */
	private class OutsideTouchListener extends InputListener {
		/**
		 * Set by a touch-down that was not blocked and cleared on every touch-up, so only a press
		 * that began unblocked can close the group.
		 */
		private boolean pressed = false;
		private float downStageX = 0;
		private float downStageY = 0;

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			downStageX = event.getStageX();
			downStageY = event.getStageY();
			// Check if the target is touched.
			Actor actor = event.getStage().hit(x, y, true);
			boolean targetTouched = actor != null && actor.isDescendantOf(target);
			// An outside touch while blocking is cancelled so no actor receives it, and pressed
			// stays false so its release cannot close the group.
			if (blockOutside && !targetTouched) {
				event.cancel();
				if (callback != null)
					callback.onBlockedTouch();
			} else {
				pressed = true;
				if (cancelTouches)
					event.cancel();

				// The flag is cleared for the nested call so touchUp runs its close check now;
				// setting it again makes the real touch-up return early.
				if (suppressTouchUp) {
					// Handle the touch up right away; later touch ups are ignored while the flag is set.
					suppressTouchUp = false;
					touchUp(event, x, y, pointer, button);
					suppressTouchUp = true;
				}
			}
			return true;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			// Keep the drag at the touch-down position.
			event.setStageX(downStageX);
			event.setStageY(downStageY);
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			if (suppressTouchUp)
				return;
			Stage stage = event.getStage();
			Actor actor = stage.hit(x, y, true);
			boolean targetTouched = actor != null && actor.isDescendantOf(target);
			// Releasing on the target always closes; an outside release closes only when
			// closeOnTargetTouch is set and blockOutside is not. Example: blockOutside false and
			// closeOnTargetTouch false leave the group open on an outside release.
			if (pressed && (!blockOutside || targetTouched) && (targetTouched || closeOnTargetTouch)) {
				close();
			}
			pressed = false;
		}
	}

	// Config
	private static final float pulseDuration = 0.5f;
	private static final float pulseScale = 1.2f;
	private static final float baseScale = 1.0f;
	/**
	 * Added in stage units on every side of the highlight image.
	 */
	private static final float padding = 15.0f;

	private Actor target;

	private boolean blockOutside;
	private boolean cancelTouches;
	private boolean suppressTouchUp;
	private boolean closeOnTargetTouch;
	private float fadeDelay;
	private float dimAlpha;

	private boolean autoScroll;

	/**
	 * While true, every act() hides the HUD again; only close() clears it.
	 */
	private boolean firstAct;
	private Tasks.Task loadTask;
	private Tasks.Task openTask;

	// input overlay
	private boolean hidesHud;
	private Actor frontActor;
	private OverlayListener callback;

	// internal state
	private boolean closed;

	// internal state - dim actor
	private Image dimImage;

	private final Vector2 tmpPosition = new Vector2();
	private ScrollPane scrollPane;

	private OutsideTouchListener touchListener;

	/** @param cancelTouches If true, touch events that are not blocked are cancelled.
	 * @param suppressTouchUp If true, the touch up is handled already on touch down and later touch ups are ignored. */
	public ActorFocusGroup(Stage stage, Actor target, boolean blockOutside, boolean cancelTouches, boolean suppressTouchUp, boolean closeOnTargetTouch, float fadeDelay,
			float dimAlpha) {
		this.target = target;

		this.blockOutside = blockOutside;
		this.cancelTouches = cancelTouches;
		this.suppressTouchUp = suppressTouchUp;
		this.closeOnTargetTouch = closeOnTargetTouch;
		this.fadeDelay = fadeDelay;
		this.dimAlpha = dimAlpha;

		this.autoScroll = true;

		this.firstAct = true;
		this.loadTask = new Tasks.Task();
		this.openTask = new Tasks.Task();

		this.hidesHud = false;
		this.callback = null;

		// Starts closed so close() only gives back the HUD until show() has run.
		this.closed = true;

		// Being on the stage makes act() run, and act() hides the HUD and later calls show().
		stage.addActor(this);

		setup();
	}

	public ActorFocusGroup(Stage stage, Actor target, boolean blockOutside, boolean cancelTouches) {
		// Defaults: touch-up handled normally, any unblocked release closes, no input pause after
		// closing, no dimming.
		this(stage, target, blockOutside, cancelTouches, false, true, 0, 0);
	}

	public ActorFocusGroup(Stage stage, Actor target, boolean blockOutside) {
		this(stage, target, blockOutside, false);
	}

	private void setup() {
		// The group never takes hits itself; touches reach it only through the capture listener.
		setTouchable(Touchable.disabled);
		setTransform(true);
		// Alpha 0 keeps the group and its dimming invisible until show() sets it to 1.
		setColor(0, 0, 0, 0);
	}

	private void show() {
		Stage stage = getStage();
		dimImage = new Image(Game.uiController.createHighlightPatch());
		this.addActor(dimImage);
		stage.addCaptureListener(touchListener = new OutsideTouchListener());
		// Re-adding first detaches the group, which calls setParent(null) and so close(); with
		// closed still true and hidesHud false, that close() returns without restoring the HUD.
		boolean hid = hidesHud;
		hidesHud = false;
		stage.addActor(this);
		hidesHud = hid;

		// Front!
		this.toFront();
		// Raised after this group so it draws above the dimming and highlight.
		if (frontActor != null)
			frontActor.toFront();

		// Animation
		setColor(0, 0, 0, 1);
		// Scales between 1.0 and 1.2 every half second forever; setTransform(true) in setup() is
		// what lets the scale apply to the children.
		addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(pulseScale, pulseScale, pulseDuration),
				Actions.scaleTo(baseScale, baseScale, pulseDuration))));

		closed = false;

		// Walks up from the target. Each ScrollPane ancestor with a widget scrolls to show the
		// current child, first the target and then the inner pane. The innermost pane is kept so
		// its flick scrolling can be turned off until close().
		if (autoScroll) {
			Actor parent = target.getParent();

			Actor child = target;
			while (parent != null) {
				if (parent instanceof ScrollPane) {
					ScrollPane scrollPane = (ScrollPane)parent;
					if (scrollPane.getWidget() != null) {
						// The child's origin is converted into the pane widget's coordinates,
						// which scrollTo expects.
						child.localToAscendantCoordinates(scrollPane.getWidget(), tmpPosition.set(0, 0));
						scrollPane.scrollTo(tmpPosition.x, tmpPosition.y, child.getWidth(), child.getHeight(), true, true);
						if (this.scrollPane == null)
							this.scrollPane = scrollPane;
						child = parent;
					}
				}
				parent = parent.getParent();
			}

			if (this.scrollPane != null) {
				this.scrollPane.setFlickScroll(false);
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (firstAct) {
			hidesHud = true;
			Game.hudView.getRoot().setVisible(false);
			Game.hudView.leftPanel.disableInput();
		}

		// A true result from loadTask.poll() ends the frame before show() and the position and
		// close checks.
		if (loadTask.poll())
			return;

		if (openTask.poll())
			show();

		if (target.getStage() != null) {
			if (target.getParent() != null) {
				// The target's corner is converted from its parent's coordinates into stage
				// coordinates.
				tmpPosition.set(target.getX(), target.getY());
				target.getParent().localToStageCoordinates(tmpPosition);
			} else {
				tmpPosition.set(0, 0);
			}
			// Bounds are centred on the group's origin. Example: target 100x40 at scale 1 gives
			// (-65, -35, 130, 70).
			dimImage.setBounds(-target.getWidth() * targetScale / 2 - padding, -target.getHeight() * targetScale / 2 - padding, target.getWidth() * targetScale + 2 * padding, target.getHeight() * targetScale + 2 * padding);
			// The group's origin sits at the target's centre, so the pulse scales the highlight
			// about that centre.
			setPosition(tmpPosition.x + target.getWidth() / 2, tmpPosition.y + target.getHeight() / 2);
		}

		// Close
		if (target.getStage() == null || !ActorUtils.isShownInHierarchy(target)) {
			close();
		}
	}

	public void close() {
		// Not shown yet: still give back the HUD that act() hid.
		if (closed) {
			// Not shown yet: still give back the HUD that act() hid.
			if (hidesHud) {
				hidesHud = false;
				firstAct = false;
				Game.hudView.getRoot().setVisible(true);
				Game.hudView.leftPanel.enableInput();
			}
			return;
		}
		closed = true;

		if (callback != null)
			callback.onClose();

		if (fadeDelay > 0) {
			// Disable input briefly.
			target.addAction(Actions.sequence(Actions.touchable(Touchable.disabled), Actions.delay(fadeDelay), Actions.touchable(target.getTouchable())));
		}
		if (this.getStage() != null)
			this.getStage().removeCaptureListener(touchListener);

		// HUD
		if (hidesHud) {
			Game.hudView.getRoot().setVisible(true);
			Game.hudView.leftPanel.enableInput();
			firstAct = false;
			hidesHud = false;
		}

		if(scrollPane != null)
			scrollPane.setFlickScroll(true);
		// Stops the dimming at once while the group itself fades.
		dimAlpha = 0;
		Toast2.fadeOutAndRemove(this);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Dim the stage around the target
		if (dimAlpha > 0 && target.getStage() != null) {
			TextureRegion image = Game.uiController.regionPixel;
			float w = getStage().getWidth(), h = getStage().getHeight();
			float x, y, x2, y2;

			tmpPosition.set(0, 0);
			target.localToStageCoordinates(tmpPosition);
			x = tmpPosition.x;
			y = tmpPosition.y;
			tmpPosition.set(target.getWidth(), target.getHeight());
			target.localToStageCoordinates(tmpPosition);
			x2 = tmpPosition.x;
			y2 = tmpPosition.y;

			// Multiplied by the group's alpha, so nothing is dimmed before show() and the dimming
			// fades with the group.
			batch.setColor(0, 0, 0, dimAlpha * parentAlpha * getColor().a);
			batch.draw(image, 0, 0, w, y); // bottom
			batch.draw(image, 0, y2, w, h - y2); // top
			batch.draw(image, 0, y, x, y2 - y); // left
			batch.draw(image, x2, y, w - x2, y2 - y); // right
		}

		super.draw(batch, parentAlpha);
	}

	public void notifyReady() {
		// Polls loadTask once outside act(); the result is ignored.
		loadTask.poll();
	}

	public void setFrontActor(Actor frontActor) {
		this.frontActor = frontActor;
	}

	public void setCallback(OverlayListener callback) {
		this.callback = callback;
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		// Any detach closes the group; show() guards its own re-add against this.
		if (parent == null)
			close();
	}


	/** The highlight's size as a share of the target's, kept centred on the target. */
	private float targetScale = 1f;

	/**
	 * Read by act() on the next frame for the image bounds only; the position ignores it, so the
	 * highlight stays centred.
	 */
	public void setTargetScale(float targetScale) {
		this.targetScale = targetScale;
	}
}
