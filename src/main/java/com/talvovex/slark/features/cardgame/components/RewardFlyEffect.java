/*
 * Plays a burst of ten gold or gem icons, depending on isGold, from one point to another. Each
 * icon pops out to a random point near the start and then flies to the target. The icons are Image
 * actors kept in a pool and reused across plays. Each one is added to this group, driven entirely
 * by a scene2d action sequence, and at the end is handed back to the pool and detached. Icons
 * start 0.1 s apart, so a burst is staggered rather than simultaneous.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.utils.CardGameSkin;

import java.util.Random;

public class RewardFlyEffect extends Group {

    /**
     * nextInt(spreadRadius) gives a pop-out distance of 0 to 99 units from the start point.
     */
    private final int spreadRadius = 100;
    private final int flyCount = 10;
    private Random random = new Random();

    /**
     * Recycled images keep no drawable or size of their own; Play sets both on every obtain.
     */
    public Pool<Image> pool = new Pool<Image>() {
        @Override
        protected Image newObject() {
            return new Image();
        }
    };
    private Vector2 fromPos = new Vector2();
    private Vector2 toPos = new Vector2();
    private Vector2 offset = new Vector2();

    /**
     * Writes into the shared fromPos/toPos vectors instead of allocating. The target coordinates
     * are read into the actions as they are built, so a later call reusing toPos does not move
     * icons already in flight.
     */
    public void Play(float fromX, float fromY, float toX, float toY, boolean isGold) {
        Play(fromPos.set(fromX, fromY), toPos.set(toX, toY), isGold);
    }

    public void Play(Vector2 from, Vector2 to, boolean isGold) {

        for (int i = 0; i < flyCount; i++) {
            final Image image = pool.obtain();

            CardGameSkin ui = Game.uiController.cardGameUi;

            image.setDrawable(isGold ? ui.iconGoldDrawable : ui.iconGemDrawable);
            image.setSize(48, 48);
            image.setOrigin(Align.center);

            float r = random.nextInt(spreadRadius);
            // Rotates a vector of length r by a random whole number of degrees and shifts it to
            // the start. Example: r = 40, angle 90 gives (0, 40) + from, a point 40 units above
            // the start.
            offset.set(r, 0).rotate(random.nextInt(360)).add(from.x, from.y);

            image.setPosition(from.x, from.y);
            // Hidden until its delay runs out, so icons waiting their turn do not sit visible at
            // the start point.
            image.setVisible(false);

            this.addActor(image);

            // Copied to finals because offset is overwritten by the next iteration before this
            // icon's actions run.
            final float destX = offset.x;
            final float destY = offset.y;

            RunnableAction actionVisible = Actions.run(new Runnable() {
                @Override
                public void run() {
                    image.setVisible(true);
                    // Scale drops to 0 at the moment of showing so the following scaleTo grows the
                    // icon from nothing.
                    image.setScale(0);
                }
            });

            // Timeline for icon i: wait 0.1*i s, then over 0.5 s grow to 1.2 and move to its
            // spread point, then over 0.5 s settle to 1 and move to the target. Positions are
            // aligned by the image centre. The last icon (i = 9) starts at 0.9 s and lands at 1.9
            // s.
            image.addAction(Actions.delay(0.1f * i, Actions.sequence(
                    actionVisible,
                    Actions.parallel(Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.swingOut),
                            Actions.moveToAligned(destX, destY, Align.center, 0.5f, Interpolation.sine)),
                    Actions.parallel(Actions.scaleTo(1f, 1f, 0.5f, Interpolation.sine),
                            Actions.moveToAligned(to.x, to.y, Align.center, 0.5f, Interpolation.sine)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Ends each icon's life: back to the pool for the next Play and off
                            // this group.
                            pool.free(image);
                            image.remove();
                        }
                    })
            )));

        }
    }

}
