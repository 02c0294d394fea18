/*
 * Moves an orthographic camera horizontally within centre limits, keeping y at baseY. Dragging
 * moves the camera directly, and a quick release can fling it when flinging is enabled. When not
 * dragging, update moves the camera linearly toward a snap target set by panTo, holdThenSnapTo or
 * the idle-return timer, and clamps it each time. Touch handlers return false, so other input
 * processors still receive the events.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class CameraController extends InputAdapter {

	private static final float DRAG_FACTOR = 2f;

	// --- fling variables --------------------
	private static boolean flingEnabled = false;
	private static final float FLING_IMPULSE = 4f;
	private static final Vector2 FLING_DECELERATION = new Vector2(-150f, 0f);
	private boolean flinging;
	private final Vector2 flingDirection;
	private final Vector2 flingVelocity;

	// --- pointer position at down -----------
	private Vector2 dragStart;
	private Vector2 cameraStart;

	// --- basic tap controller vars ----------
	protected final OrthographicCamera camera;
	protected float baseY;
	protected float minX;
	/**
	 * These bound the camera centre, not the edges of the view.
	 */
	protected float maxX;
	private boolean dragging;

	// --- tap length detector ----------------
	protected long tapMaxDuration;
	private long tapStartTime;

	// --- camera snap animation --------------
	private float snapProgress;
	private float snapTarget;
	private float snapStart;
	private boolean mirrored;
	private float pauseTimer;
	private float resumeX;

	// --- auto idle return animation --------------
	private float autoScrollTimer;
	private float autoScrollTarget;
	private final Vector3 tmpVector = new Vector3();

	private static final float SNAP_RATE = 2f;

	public CameraController(OrthographicCamera camera, float baseY, float minX, float maxX) {
		this.camera = camera;
		this.baseY = baseY;
		// Viewport 800 with map 0..3000 gives limits 400 and 2600. A map no wider than the
		// viewport pins the centre at 0.
		if (camera.viewportWidth < maxX - minX) {
			setMinX(minX);
			setMaxX(maxX);
		} else {
			this.minX = this.maxX = 0f;
		}
		tapMaxDuration = 200;
		camera.position.y = baseY;
		// --- input variables
		dragging = false;
		dragStart = new Vector2();
		cameraStart = new Vector2();
		tapStartTime = 0L;
		// --- fling stuffs
		flinging = false;
		flingDirection = new Vector2(0, 0);
		flingVelocity = new Vector2(0, 0);
		// --- camera snap animation vars
		snapProgress = 1;
		snapTarget = 0;
		snapStart = 0;
		mirrored = false;
		// ---
		clampCamera();
	}

	/**
	 * Not flipped and not mirrored, a target more than 150 left of centre, or anywhere right of
	 * centre, counts as out of range. Flipped swaps the two sides. Mirrored replaces 150 with -250
	 * on the left or +250 on the right.
	 */
	private boolean isOutOfRange(float targetX, float targetY, boolean isFlipped) {
		final float DEFAULT_MARGIN = 150;
		final float MARGIN_WITH_MUL = 250;
		float leftMargin;
		float rightMargin;
		leftMargin = isFlipped ? 0 : mirrored ? -MARGIN_WITH_MUL : DEFAULT_MARGIN;
		rightMargin = isFlipped ? mirrored ? +MARGIN_WITH_MUL : DEFAULT_MARGIN : 0;
		return targetX < camera.position.x - leftMargin || targetX > camera.position.x + rightMargin;
	}

	/**
	 * Every call also resets y to baseY, which undoes any vertical movement.
	 */
	protected void clampCamera() {
		if (camera.position.x <= minX) {
			camera.position.x = minX;
		} else if (camera.position.x >= maxX) {
			camera.position.x = maxX;
		}
		camera.position.y = baseY;
	}

	public void panTo(float targetX, float targetY, boolean isFlipped) {
		if (pauseTimer > 0) {
			resumeX = targetX;
			return;
		}
		// Auto scroll rule: if mid-snap or unit outside the margins, start lerp
		if (snapProgress < 1f || isOutOfRange(targetX, targetY, isFlipped)) {
			if (mirrored) {
				// The target leads the unit: 250 to the right when mirrored, otherwise 150 in its
				// facing direction.
				snapTarget = targetX + 250;
			} else {
				snapTarget = targetX + ((isFlipped ? -1 : 1) * 150);
			}
			snapProgress = 0f;
			snapStart = camera.position.x;
		}
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	public void setBaseY(float y) {
		baseY = y;
	}

	/**
	 * Subtracting half the viewport keeps the view's right edge at the map edge; setMinX mirrors
	 * this.
	 */
	public void setMaxX(float maxX) {
		maxX -= camera.viewportWidth / 2;
		this.maxX = maxX;
	}

	public void setMinX(float minX) {
		minX += camera.viewportWidth / 2;
		this.minX = minX;
	}

	/** Ends any running snap animation where the camera currently is. */
	public void finishSnap() {
		snapProgress = 1f;
	}

	/**
	 * Snap to {@code targetX}, hold there for {@code pauseDuration}, then lerp
	 * back to the previous target. Subsequent {@link #panTo} calls during the
	 * pause update that return target instead.
	 */
	public void holdThenSnapTo(float targetX, float targetY, float pauseDuration) {
		// The return point is the target of a snap in progress, otherwise the current x. The pause
		// counts down only after this snap finishes.
		pauseTimer = pauseDuration;
		resumeX = snapProgress < 1f ? snapTarget : camera.position.x;
		snapProgress = 0f;
		snapStart = camera.position.x;
		snapTarget = targetX;
	}

	public void setIdleReturn(float timer, float targetX, float targetY) {
		autoScrollTimer = timer;
		autoScrollTarget = targetX;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		camera.unproject(tmpVector.set(screenX, screenY, 0f));
		dragging = true;
		dragStart.set(screenX, screenY);
		cameraStart.set(camera.position.x, camera.position.y);
		tapStartTime = System.currentTimeMillis();
		finishSnap();
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (dragging) {
			// camera moves DRAG_FACTOR times the pointer distance
			float dx = dragStart.x - screenX;
			camera.position.x = cameraStart.x + dx * DRAG_FACTOR;
			clampCamera();
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (dragging) {
			// A release within tapMaxDuration (200 ms) counts as quick; the fling speed is four
			// times the drag distance.
			if (flingEnabled && (System.currentTimeMillis() - tapStartTime <= tapMaxDuration)) {
				// check for QUICK tap -> trigger fling animation
				flinging = true;
				flingDirection.set((dragStart.x > screenX ? 1f : -1f), 0);
				flingVelocity.set((dragStart.x - screenX) * FLING_IMPULSE, 0);
			}
			dragging = false;
		}
		return false;
	}

	public void update(float delta) {
		// fling animation
		if (flingEnabled && flinging) {
			// X axis
			if (flingVelocity.x * flingDirection.x > 0) {
				flingVelocity.x += FLING_DECELERATION.x * delta * flingDirection.x;
			} else {
				flingVelocity.x = 0f;
			}
			// Y axis
			if (flingVelocity.y * flingDirection.y > 0) {
				flingVelocity.y += FLING_DECELERATION.y * delta * flingDirection.y;
			} else {
				flingVelocity.y = 0f;
			}
			// offset camera by flingVelocity
			if (flingVelocity.x == 0 && flingVelocity.y == 0) {
				flinging = false;
			} else {
				camera.position.x += flingVelocity.x * delta;
				camera.position.y += flingVelocity.y * delta;
				clampCamera();
			}
		}
		// not dragging, snapping to unit
		if (!dragging && (snapProgress < 1f)) {
			snapProgress += SNAP_RATE * delta;
			if (snapProgress > 1f) {
				snapProgress = 1f;
			}
			camera.position.x = snapStart + (snapTarget - snapStart) * snapProgress;
			clampCamera();
		}
		// A hold takes priority over idle return. Both count down only once no snap is running,
		// then start a new snap from the current x.
		if (pauseTimer > 0 && snapProgress == 1) {
			pauseTimer -= delta;
			if (pauseTimer <= 0) {
				snapProgress = 0f;
				snapStart = camera.position.x;
				snapTarget = resumeX;
			}
		} else if (autoScrollTimer > 0 && snapProgress == 1) {
			// unit is idle long enough --> snap back to base
			autoScrollTimer -= delta;
			if (autoScrollTimer <= 0) {
				snapProgress = 0f;
				snapStart = camera.position.x;
				snapTarget = autoScrollTarget;
			}
		}
	}

}
