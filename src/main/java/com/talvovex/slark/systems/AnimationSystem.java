/*
 * Plays a timed skill effect as a state machine held in ShooterSkillComponent.shotCount: the enter
 * step fades in, the skill goes to the unit's UnitOrder, the system waits, then the exit step
 * fades out and the entity deletes itself. applyStep starts the sprite animation and, for a move,
 * adds a motion entry to CooldownComponent. applyFade sets the Transform tint from elapsed time,
 * which shooter.time accumulates from world delta.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.CooldownComponent;
import com.talvovex.slark.components.ShooterSkillComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.UnitOrder;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.components.Visual.PlayMode;
import com.talvovex.slark.dynamic.DynamicIndex.PortableSkill.ShooterSkill;
import com.talvovex.slark.dynamic.DynamicIndex.PortableSkill.ShooterTransition;
import com.talvovex.slark.dynamic.DynamicIndex.PortableSkill.ShooterTransition.ShooterMove;
import com.talvovex.slark.entitycommands.CodeCommand;
import com.talvovex.slark.entitycommands.EntityCommand;
import com.talvovex.slark.entitycommands.PropertiesCommand;
import com.talvovex.slark.ingame.GameConstants;

public class AnimationSystem extends EntityProcessingSystem {

    @Mapper private ComponentMapper<ShooterSkillComponent> animationMapper;
    @Mapper private ComponentMapper<UnitOrder> commandQueueMapper;
    @Mapper private ComponentMapper<Transform> positionMapper;
    @Mapper private ComponentMapper<Visual> spriteMapper;
    @Mapper private ComponentMapper<CooldownComponent> effectsMapper;

    public AnimationSystem() {
        super(Aspect.getAspectForAll(ShooterSkillComponent.class,
                UnitOrder.class, Transform.class, Visual.class,
                CooldownComponent.class));
    }

    /**
     * Hands the pending skill to the unit's UnitOrder along with a CodeCommand whose run sets
     * shotCount to 3, moving process from waiting to the exit step. skill is cleared so it is
     * assigned only once.
     */
    private void queueFinish(final Entity e, final ShooterSkillComponent shooter) {
        if (shooter.skill != null) {
            UnitOrder q = commandQueueMapper.get(e);
            CodeCommand action = new CodeCommand() {
                @Override
                public void run() {
                    shooter.shotCount = 3;
                }
            };
            q.assign(shooter.skill, action);
            shooter.skill = null;
        } else {
            shooter.shotCount = 3;
        }
    }

    private void applyStep(Entity e, ShooterTransition step) {
        Visual sprite = spriteMapper.get(e);
        // Passes the step duration divided by its cycles: 1.2 over 3 cycles gives 0.4 in Loop
        // mode, while a single cycle uses Normal mode.
        sprite.playWith(step.play, step.duration / step.cycles,
                step.cycles > 1 ? PlayMode.Loop : PlayMode.Normal);
        if (step.flash == null && step.move != null) {
            Transform p = positionMapper.get(e);
            CooldownComponent effects = effectsMapper.get(e);
            ShooterMove move = step.move;
            float duration = step.duration;
            float velX = p.mirrorX(move.amount) / duration;
            float aX = 0;
            if (move.jump > 0) {
                aX = -move.jump * 2 / (duration * duration);
            }
            // velY is the upward speed that a constant acceleration aX stops halfway and brings
            // back to the start height at the end: jump 8 and duration 2 give aX -4 and velY 4, so
            // height is 2 at t=1 and 0 at t=2.
            float velY = move.jump > 0
                    ? -aX * duration * 0.5f
                    : 0;

            Array<EntityCommand> onFinish = new Array<EntityCommand>();
            onFinish.add(PropertiesCommand.obtain(null, 0f));
            effects.addEntryMinimal(true, velX, velY, 0, aX, 0,
                    duration, onFinish);
            // With autoFlip, moving by a negative amount turns the entity to face the other way.
            if (move.autoFlip && move.amount < 0) {
                p.flipped = !p.flipped;
            }
        }
    }

    private boolean applyFade(boolean opening, Transform position,
            float time, ShooterTransition step) {
        int color = opening ? GameConstants.WHITE_COLOR
                : GameConstants.CLEAR_COLOR;
        if (step.fade > 0) {
            float progress = MathUtils.clamp(
                    time / step.duration, 0, 1);
            // Opening fades alpha in over the first fade fraction of the duration and closing
            // fades it out over the last, with a white tint outside those windows. With fade 0.25
            // and duration 2, time 0.25 when opening and time 1.75 when closing both give alpha
            // 0.5.
            if ((opening && progress >= step.fade)
            ||  (!opening && progress <= 1 - step.fade)) {
                position.tint = GameConstants.WHITE_COLOR;
            } else {
                float p2 = opening ? progress / step.fade
                        : (progress - (1 - step.fade)) / step.fade;
                color = opening
                        ? Color.rgba8888(1, 1, 1, p2)
                        : Color.rgba8888(1, 1, 1, 1 - p2);
                position.tint = color;
            }
        } else {
            // A fade of 0 or less sets full white when opening, or clear when closing, at once.
            position.tint = color;
        }
        return time >= step.duration;
    }

    @Override
    protected void inserted(Entity e) {
        // The enter step starts as soon as the entity has all five components, and both the state
        // and the clock restart at zero.
        ShooterSkillComponent shooter = animationMapper.get(e);
        applyStep(e, shooter.shooter.enter);
        shooter.shotCount = 0;
        shooter.time = 0;
    }

    @Override
    protected void process(Entity e) {
        ShooterSkillComponent shooter = animationMapper.get(e);
        Transform position = positionMapper.get(e);
        float time = shooter.time + world.getDelta();
        shooter.time = time;

        // Case 2 waits until the command queued by queueFinish sets the state to 3.
        switch (shooter.shotCount) {
        case 5:
        default:
            e.deleteFromWorld();
            break;

        case 4:
            ShooterSkill skill = shooter.shooter;
            // The exit clock is the total time minus the enter duration and the cooldown field.
            if (applyFade(false, position,
                    time - skill.enter.duration - shooter.cooldown,
                    skill.exit)) {
                shooter.shotCount = 5;
            }
            break;

        case 3:
            applyStep(e, shooter.shooter.exit);
            shooter.shotCount = 4;
            break;

        case 2:
            break;

        case 1:
            queueFinish(e, shooter);
            shooter.shotCount = 2;
            break;

        case 0:
            if (applyFade(true, position, time, shooter.shooter.enter)) {
                shooter.shotCount = 1;
            }
            break;

        }
    }

}
