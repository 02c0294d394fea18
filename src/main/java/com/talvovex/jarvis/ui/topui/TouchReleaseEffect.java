/*
 * Plays a visual effect where pointer 0 is lifted, using either a fading image or a particle
 * effect chosen by constructor. update compares this frame's pressed state with the previous one
 * and reacts only on the pressed-to-released change. The particle actor is attached once in
 * onAdded, kept alive and hidden until the first release, while the image is added anew on each
 * release and removes itself after fading. With the no-argument constructor both are null, so
 * nothing is shown.
 */
package com.talvovex.jarvis.ui.topui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.talvovex.jarvis.ui.element.ParticleActor;

public class TouchReleaseEffect extends TopStage.TopElement {

  public static final float RELEASE_DELAY = 0.1f;
  protected ParticleActor particle;
  protected TextureRegion region;
  protected Image image;
  private final Vector2 touchPos = new Vector2();
  protected float fadeDuration = 0.5f;
  /**
   * Pressed state from the previous update; needed to detect the release edge.
   */
  private boolean wasTouched = false;

  public TouchReleaseEffect() { }

  public TouchReleaseEffect(TextureRegion region, float size, float fadeDuration) {
    this();
    this.region = region;
    this.fadeDuration = fadeDuration;
    image = new Image(region);
    image.setTouchable(Touchable.disabled);
    image.setSize(size, size);
  }

  public TouchReleaseEffect(ParticleEffect particle) {
    this();
    this.particle = new ParticleActor(particle);
    // Kept alive so finishing the effect does not take the actor off the stage, letting
    // restartEffect reuse it.
    this.particle.setKeepAlive(true);
    this.particle.setVisible(false);
  }

  @Override
  protected void onAdded() {
    if (particle != null) {
      stage.addActor(particle);
    }
  }

  @Override
  public void update(float delta) {
    boolean pressed = Gdx.input.isTouched(0);
    // Show effect at the release position
    if (wasTouched && !pressed) {
      // The last reported position of pointer 0, converted from screen pixels to stage coordinates
      // next.
      touchPos.set(Gdx.input.getX(0), Gdx.input.getY(0));
      stage.screenToStageCoordinates(touchPos);
      if (image != null) {
        // Removing first restarts any fade in progress and re-adding later puts the image on top
        // of other actors.
        image.remove();
        image.clearActions();
        image.setColor(1, 1, 1, 1);
        // Centres the image on the touch, e.g. a 64-unit image at (100, 200) goes to (68, 168).
        image.setPosition(
          touchPos.x - image.getWidth() / 2,
          touchPos.y - image.getHeight() / 2);
        image.addAction(Actions.sequence(
          Actions.delay(RELEASE_DELAY),
          Actions.alpha(0, fadeDuration, Interpolation.pow2In),
          Actions.removeActor()));
        stage.addActor(image);
      } else if (particle != null) {
        particle.setVisible(true);
        // Brings the long-lived particle above actors added since onAdded.
        particle.toFront();
        particle.setPosition(
          touchPos.x - particle.getWidth() / 2,
          touchPos.y - particle.getHeight() / 2);
        particle.restartEffect();
      }
    }
    // Keep track on touched state
    wasTouched = pressed;
  }

}
