/*
 * Draws a battle background: a sky strip over the upper viewport and a ground texture tiled across
 * the map, with an optional colour flash tint and a random shake. update advances both effects by
 * delta. Each frame the caller calls beginShake, render, then endShake, so the shake offset moves
 * the ground and anything drawn before endShake, and the saved batch transform is then restored.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.dynamic.DynamicIndex;

import java.util.Random;

public class BackgroundRenderer {

	private final OrthographicCamera camera;
	private final TextureRegion skyRegion;
	private final TextureRegion groundRegion;
	private final float skyOffset;
	private final float groundOffset;

	private float span;
	private float baseX;
	private float endX;
	private static final float TILE_START_OFFSET = -200;

	private final Matrix4 shakeMatrix = new Matrix4();
	private final Matrix4 baseMatrix = new Matrix4();
	private float shakeX;
	private float shakeY;
	private final Random random = new Random(System.currentTimeMillis());

	private Color flashColor;
	private float flashDuration;
	private float flashPeak;
	private float flashFadeOut;
	private float flashElapsed;
	private Color flashTint;

	private int shakeState;
	private float shakeStrength;
	private float shakeTime;

	public BackgroundRenderer(ResourceBag resources, OrthographicCamera camera, float mapMinX, float mapMaxX, DynamicIndex.LevelBackground config) {
		this.camera = camera;
		this.baseX = mapMinX;
		this.endX = mapMaxX;
		skyRegion = (TextureRegion)resources.getResource(config.back);
		groundRegion = (TextureRegion)resources.getResource(config.front);
		// The sky sits half its height above the camera centre, the ground half its height below,
		// each shifted by its configured dy.
		skyOffset = skyRegion.getRegionHeight() / 2f + config.backDy;
		groundOffset = -groundRegion.getRegionHeight() / 2f + config.frontDy;
		span = mapMaxX - mapMinX;

		flashColor = new Color();
		flashDuration = 0f;
		flashPeak = 0f;
		flashFadeOut = 0f;
		flashElapsed = 0f;
		flashTint = new Color(Color.WHITE);

		shakeState = 0;
		shakeStrength = 0f;
		shakeTime = 0f;
	}

	/**
	 * Saves the batch transform so render can offset a copy and endShake can restore it; it has to
	 * run before render in the same frame.
	 */
	public void beginShake(Batch batch) {
		if (shakeState == 1) {
			baseMatrix.set(batch.getTransformMatrix());
		}
	}

	public void render(Batch batch) {
		float cameraMinX = camera.position.x - camera.viewportWidth / 2;
		float cameraMaxX = camera.position.x + camera.viewportWidth / 2;
		float cameraMinY = camera.position.y;

		// Color tint from flash
		if (flashDuration > 0) batch.setColor(flashTint);

		// cameraMinY is the camera centre, so the sky ends exactly at the top of the viewport; it
		// is drawn before the shake matrix is set and does not shake.
		batch.draw(skyRegion, cameraMinX, cameraMinY + skyOffset,
				camera.viewportWidth, camera.viewportHeight / 2f - skyOffset);

		// Shake: inject translation into transform matrix
		if (shakeState == 1) {
			shakeMatrix.set(baseMatrix);
			shakeMatrix.translate(shakeX, shakeY, 0);
			batch.setTransformMatrix(shakeMatrix);
		}

		// Rounded tiling
		int regWidth = groundRegion.getRegionWidth();
		// Example: baseX 0, camera x 400, width 800, span 2000, tile 512: the start is -200, tiles
		// -200 and 312 are drawn, tiles 824, 1336 and 1848 miss the view, and the loop stops at
		// 2360.
		float minX = Math.min(baseX, cameraMinX);
		if (span > camera.viewportWidth) {
			minX += TILE_START_OFFSET;
		} else {
			minX -= 50;
		}
		float maxX = this.baseX;
		while (minX < endX) {
			maxX = minX + regWidth;
			// A tile is drawn only when it overlaps the viewport.
			if (minX <= cameraMaxX && maxX >= cameraMinX) {
				batch.draw(groundRegion, minX, groundOffset + cameraMinY);
			}
			minX += regWidth;
		}

		// Reset tint; shake reset happens in endShake()
		if (flashDuration > 0) batch.setColor(Color.WHITE);
	}

	public void renderForeground(Batch batch) {
	}

	public void endShake(Batch batch) {
		if (shakeState == 1) {
			batch.setTransformMatrix(baseMatrix);
		}
	}

	// ------------------------------------------------------------------
	// Flash API
	// ------------------------------------------------------------------

	/**
	 * Start a flash overlay.
	 * @param r target red (0–1)
	 * @param g target green (0–1)
	 * @param b target blue (0–1)
	 * @param duration total flash length in seconds
	 * @param peak fraction of duration spent ramping in (0–1)
	 * @param fadeOut fraction of duration spent fading out (0–1)
	 */
	public void startFlash(float r, float g, float b, float duration, float peak, float fadeOut) {
		flashColor.set(r, g, b, 1f);
		flashDuration = duration;
		flashPeak = peak;
		flashFadeOut = fadeOut;
		flashElapsed = 0f;
	}

	// ------------------------------------------------------------------
	// Shake API
	// ------------------------------------------------------------------

	/**
	 * Start a camera shake.
	 * @param strength max shake radius in world units
	 * @param duration shake length in seconds
	 */
	public void startShake(float strength, float duration) {
		// A shake started while one is running keeps the stronger strength and the longer time; it
		// does not stack them.
		if (shakeState == 1) {
			shakeStrength = Math.max(strength, shakeStrength);
			shakeTime = Math.max(duration, shakeTime);
		} else {
			shakeStrength = strength;
			shakeTime = duration;
			shakeState = 1;
		}
	}

	// ------------------------------------------------------------------
	// Camera sync
	// ------------------------------------------------------------------

	public void setCameraX(float cameraX) {
		this.baseX = cameraX;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	// ------------------------------------------------------------------
	// Update
	// ------------------------------------------------------------------

	public void update(float delta) {
		// Drive flash overlay
		if (flashDuration > 0) {
			flashElapsed += delta;
			if (flashElapsed >= flashDuration) {
				flashElapsed = 0f;
				flashDuration = 0f;
			} else {
				// Alpha ramps from 0 to 1 over the peak fraction, holds at 1, then falls over the
				// fadeOut fraction. Example: peak 0.2 and fadeOut 0.3 give t 0.1 → 0.5, t 0.5 → 1,
				// t 0.85 → 0.5.
				float t = flashElapsed / flashDuration;
				float alpha;
				if (t <= flashPeak) {
					// Ramp in
					alpha = t / flashPeak;
				} else if (t >= 1f - flashFadeOut) {
					// Fade out
					alpha = 1f - ((t - (1f - flashFadeOut)) / flashFadeOut);
				} else {
					alpha = 1f;
				}
				// Lerp from white toward target color
				flashTint.r = 1f - (1f - flashColor.r) * alpha;
				flashTint.g = 1f - (1f - flashColor.g) * alpha;
				flashTint.b = 1f - (1f - flashColor.b) * alpha;
			}
		}

		// Drive shake
		if (shakeState == 1) {
			// Each frame picks a new offset in [-strength, strength) on both axes. When the time
			// runs out, beginShake, render and endShake stop touching the transform.
			shakeTime -= delta;
			if (shakeTime <= 0f) {
				shakeState = 0;
			} else {
				shakeX = (random.nextFloat() - 0.5f) * 2f * shakeStrength;
				shakeY = (random.nextFloat() - 0.5f) * 2f * shakeStrength;
			}
		}
	}

}
