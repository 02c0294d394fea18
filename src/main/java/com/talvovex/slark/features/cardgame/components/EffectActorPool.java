/*
 * Pools particle-effect actors. Each obtain attaches a fresh effect taken from a
 * ParticleEffectPool and makes the actor ignore touch. Actors are created without an effect and
 * give themselves back to this pool whenever they are removed from their parent, so removing an
 * actor is how it is returned.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.ui.element.ParticleActor;

public class EffectActorPool extends Pool<EffectActorPool.PooledEffectActor> {

    public static class PooledEffectActor extends ParticleActor implements Pool.Poolable {

        /**
         * The pool this actor frees itself into on remove.
         */
        private final Pool<PooledEffectActor> owner;

        public PooledEffectActor(Pool<PooledEffectActor> owner, ParticleEffect effect) {
            super(effect);
            this.owner = owner;
        }

        public PooledEffectActor(Pool<PooledEffectActor> owner, ParticleEffect effect, int type_int) {
            super(effect, type_int);
            this.owner = owner;
        }

        @Override
        public void reset() {
        }

        @Override
        public boolean remove() {
            // Free me when I removed
            AppLog.info("I\'m FREEEEEEEEEEEEEE");
            // The super call detaches the actor from its parent; freed only when that detach happened.
            boolean removed = super.remove();
            if (removed) owner.free(this);
            return removed;
        }

        public void setEffect(ParticleEffect effect) {
            // Replaces the inherited effect field that the actor draws.
            this.effect = effect;
        }
    }

    private ParticleEffectPool effectPool;

    public EffectActorPool(ParticleEffectPool effectPool) {
        this.effectPool = effectPool;
    }

    @Override
    protected PooledEffectActor newObject() {
        // Created with a null effect; obtain supplies one before the actor is handed out.
        return new PooledEffectActor(this, null);
    }

    @Override
    public PooledEffectActor obtain() {
        PooledEffectActor actor = super.obtain();
        actor.setEffect(effectPool.obtain());
        actor.setTouchable(Touchable.disabled);
        return actor;
    }

}
