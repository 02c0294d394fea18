/*
 * Turns the removal of a visible captioned entity into a new short-lived entity that replays one
 * named clip, the one given by the Caption's text. It does nothing per frame. All of its work runs
 * in removed(), when an entity with Caption, Visual and Transform leaves the world. The clip is
 * copied from whichever of the old Visual's animation, spine sprite, particle emitter and sound
 * player has it. The position, hit box, side, cooldown entries and kinematics are copied as well,
 * and a Weight is added so FadeOutSystem can count the new entity down and delete it.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.annotations.Mapper;
import com.artemis.utils.ImmutableBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.components.AnimationComponent;
import com.talvovex.slark.components.Caption;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.CooldownComponent;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Kinematics;
import com.talvovex.slark.components.ParticleSystem;
import com.talvovex.slark.components.SoundPlayer;
import com.talvovex.slark.components.SpineAnimation;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.components.Weight;

public class DeadEntitySpawnSystem extends EntitySystem {
    @Mapper private ComponentMapper<Caption> dyingMapper;
    @Mapper private ComponentMapper<HitBox> boundsMapper;
    @Mapper private ComponentMapper<Visual> renderMapper;
    @Mapper private ComponentMapper<Transform> spatialMapper;
    @Mapper private ComponentMapper<Combatant> unitMapper;
    @Mapper private ComponentMapper<CooldownComponent> passiveForceMapper;
    @Mapper private ComponentMapper<Kinematics> replicaMapper;

    public DeadEntitySpawnSystem() {
        // The aspect guarantees Caption, Visual and Transform, which is why removed() uses get()
        // for those three and getSafe() for every other component.
        super(Aspect.getAspectForAll(Caption.class, Visual.class, Transform.class));
    }

    @Override
    protected boolean checkProcessing() {
        // Returning false means processEntities is never called; the class only acts through the
        // removed() callback.
        return false;
    }

    @Override
    protected void processEntities(ImmutableBag<Entity> entities) {
    }

    @Override protected void removed(Entity entity) {
        Caption dyingComp = dyingMapper.get(entity);
        // An invisible caption spawns nothing, and the clip lookup and exception below are
        // skipped.
        if (!dyingComp.visible) {
            return;
        }

        Visual renderComp = renderMapper.get(entity);
        // A new HitBox is built from the old one's fields, so the spawned entity does not hold the
        // removed entity's instance.
        HitBox oldBounds = boundsMapper.getSafe(entity);
        HitBox boundsComp = null;
        if (oldBounds != null)
            boundsComp = HitBox.create(oldBounds.type, oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);

        // Copy animation
        boolean hasPlay = false;
        AnimationComponent animationComponent = null;
        // Only the single keyframe named by the caption text is carried over, into a fresh
        // component that reuses the old frames and offsets.
        AnimationComponent animationPassiveForce = renderComp.particleComponent;
        if (animationPassiveForce != null && animationPassiveForce
                .hasAnimation(dyingComp.text)) {

            AnimationComponent.MoveKeyframe preferAnimRect = animationPassiveForce.animations.get(dyingComp.text);
            animationComponent = AnimationComponent.obtain(animationPassiveForce.frames);
            animationComponent.offsetX = animationPassiveForce.offsetX;
            animationComponent.offsetY = animationPassiveForce.offsetY;
            animationComponent.addKeyframe(dyingComp.text, preferAnimRect.frames, preferAnimRect.timeFactor);

            // The same caption text and fontSize value are passed to each of the four play calls,
            // so every copied clip starts from identical arguments.
            animationComponent.play(dyingComp.text, dyingComp.fontSize);
            hasPlay = true;
        }

        // Copy sprite animation
        SpineAnimation spineAnimationSpriteComponent = null;
        SpineAnimation spriteComponentUsedPreviously = renderComp.spriteComponent;
        if (spriteComponentUsedPreviously != null
                && spriteComponentUsedPreviously.hasAnimation(dyingComp.text)) {
            float extraOffsetX = 0f;
            // With wrap set, the hit box height is added to the sprite's X offset; for example
            // offsetX 4 and height 10 give an offset of 14.
            if (oldBounds != null && dyingComp.wrap)
                extraOffsetX += oldBounds.height;
            spineAnimationSpriteComponent = SpineAnimation.obtain(spriteComponentUsedPreviously.skeleton, spriteComponentUsedPreviously.speed.reveal(),
                    spriteComponentUsedPreviously.offsetX + extraOffsetX,
                    spriteComponentUsedPreviously.offsetY, spriteComponentUsedPreviously.animationAliases,
                    spriteComponentUsedPreviously.animationSpeeds,
                    spriteComponentUsedPreviously.loopingNames,
                    spriteComponentUsedPreviously.defaultMix);
            spineAnimationSpriteComponent.play(dyingComp.text, dyingComp.fontSize, SpineAnimation.PlayMode.Normal);

            hasPlay = true;
        }

        // Copy particle
        ParticleSystem particleEmitterComponent = null;
        ParticleSystem particleEmitterLast = renderComp.particleEmitter;
        if (particleEmitterLast != null && particleEmitterLast
                .hasTemplate(dyingComp.text)) {

            ParticleSystem.ParticleTemplate preferParticle = particleEmitterLast.templates.get(dyingComp.text);
            particleEmitterComponent = ParticleSystem.obtain(particleEmitterLast.x, particleEmitterLast.y);
            particleEmitterComponent.addTemplate(dyingComp.text, preferParticle.effectPool,
                    preferParticle.duration, preferParticle.scale, preferParticle.spread,
                    preferParticle.priority, preferParticle.loops, preferParticle.attached);
            particleEmitterComponent.play(dyingComp.text, dyingComp.fontSize, ParticleSystem.PlayMode.Normal);
            hasPlay = true;
        }

        // Copy sound effect
        SoundPlayer soundPackerComponent = null;
        SoundPlayer effectLasPlaying = renderComp.effectComponent;
        if (effectLasPlaying != null && effectLasPlaying
                .hasClip(dyingComp.text)) {

            SoundPlayer.SoundClip preferAnimRect = effectLasPlaying.clips.get(dyingComp.text);
            soundPackerComponent = SoundPlayer.obtain();
            soundPackerComponent.addClip(dyingComp.text, preferAnimRect.sound,
                    preferAnimRect.volume, preferAnimRect.pitch);
            soundPackerComponent.play(dyingComp.text, dyingComp.fontSize, SoundPlayer.PlayMode.Normal);
            hasPlay = true;
        }

        // At least one of the four sources must have held the clip, otherwise removal fails with
        // an exception that names the missing clip.
        if (!hasPlay) {
            throw new RuntimeException(
                    TextFormat.join("Can not do dead animation because entity does not have play: ",
                    dyingComp.text));
        }

        Transform spatialComp = spatialMapper.get(entity);
        Combatant dyingFlagsComp = unitMapper.getSafe(entity);

        Entity dyingEntity = world.createEntity();

        // The new Transform starts from the old one with zero offset, placed according to the
        // caption's align value.
        Transform newSpatialComp = Transform.obtainOffset(
                spatialComp, 0, 0,
                dyingComp.align);

        // Collidable kinds are dropped to the old anchorY and their rotation is cleared, so the
        // spawned entity starts level at that height.
        if (dyingFlagsComp != null
                && dyingFlagsComp.kind.collidable) {
            newSpatialComp.posY.store(spatialComp.anchorY);
            newSpatialComp.rotation = (0);
        }

        dyingEntity.addComponent(newSpatialComp);
        if (boundsComp != null)
            dyingEntity.addComponent(boundsComp);
        // The side is kept, but the kind becomes DeadEntity, so later checks on the kind treat the
        // spawned entity differently from the original.
        if (dyingFlagsComp != null)
            dyingEntity.addComponent(Combatant.obtain(dyingFlagsComp.side,
                    Combatant.EntityKind.DeadEntity));
        // This Weight is what FadeOutSystem counts down before deleting the spawned entity.
        dyingEntity.addComponent(Weight.obtainWith(dyingComp.baseSize, dyingComp.centered));

        CooldownComponent oldPassiveForce = passiveForceMapper.getSafe(entity);
        CooldownComponent newPassiveForce = null;
        // Each old cooldown entry is copied field by field into a new component, with the trailing
        // argument always null.
        if (oldPassiveForce != null && !oldPassiveForce.isEmpty()) {
            newPassiveForce = CooldownComponent.obtain();
            for (CooldownComponent.CooldownEntry entry : oldPassiveForce.entries) {
                newPassiveForce.addEntryMinimal(true, entry.velX,
                        entry.velY, entry.accelX, entry.accelY,
                        entry.delay, entry.lifetime, null);
            }
            dyingEntity.addComponent(newPassiveForce);
        }

        // A non-zero spacing adds one more entry, reusing the copied component when there is one,
        // or creating it otherwise.
        if (dyingComp.spacing != 0) {
            if (newPassiveForce == null) {
                newPassiveForce = CooldownComponent.obtain();
                dyingEntity.addComponent(newPassiveForce);
            }
            // Worked example: fontSize 2 gives kvf 1, which yields velY 200, accelY -400, delay 0
            // and lifetime 1. The X velocity is spacing mirrored by the old Transform.
            float kvf = dyingComp.fontSize / 2f;
            newPassiveForce.addEntryMinimal(true, spatialComp.mirrorX(dyingComp.spacing),
                    400 * kvf * 0.5f, 0f,
                    -400f, 0f, kvf, null);
        }

        Kinematics replicaComponent = replicaMapper.getSafe(entity);
        if (replicaComponent != null)
            dyingEntity.addComponent(Kinematics.copy(replicaComponent));

        if (animationComponent != null)
            dyingEntity.addComponent(animationComponent);
        if (spineAnimationSpriteComponent != null)
            dyingEntity.addComponent(spineAnimationSpriteComponent);
        if (particleEmitterComponent != null)
            dyingEntity.addComponent(particleEmitterComponent);
        if (soundPackerComponent != null)
            dyingEntity.addComponent(soundPackerComponent);

        // The Visual is created for the new entity only after the playback components above have
        // been attached to it.
        dyingEntity.addComponent(Visual.obtain(dyingEntity));

        // Nothing added above takes part in the world until this call.
        dyingEntity.addToWorld();

    }
}
