/*
 * Drives hero skill use each tick for entities with SkillComponent, Combatant and UnitOrder. An
 * optional Countdown acts as an attack timer. When it expires, findLeftNeighbor on the opposite
 * side (loop set) or own side picks a target, and the hero is flipped to face it. If the target
 * lies within countdown.delay on x, the skill at countdown.index is selected, aimed at the
 * target's x and its y plus the hitbox offset. Skill points then grow by cooldown times delta,
 * clamped to 0..maxPoints, so 5 at delta 0.1 adds 0.5. Finally a pending selection becomes an
 * order on UnitOrder.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Countdown;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.UnitOrder;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.entitycommands.AddComponentCommand;
import com.talvovex.slark.ingame.model.Side;

public class HeroAttackSystem extends EntityProcessingSystem {

    @Mapper
    private ComponentMapper<SkillComponent> heroMapper;

    @Mapper
    private ComponentMapper<UnitOrder> skillMapper;

    @Mapper
    private ComponentMapper<Countdown> cooldownMapper;

    @Mapper
    private ComponentMapper<Transform> transformMapper;

    @Mapper
    private ComponentMapper<Scale> animatorMapper;

    @Mapper
    private ComponentMapper<HitBox> hitBoxMapper;

    @Mapper
    private ComponentMapper<Combatant> unitMapper;

    private final BattleFieldSystem targeter;

    public HeroAttackSystem(
            BattleFieldSystem targeter
    ) {
        super(Aspect.getAspectForAll(SkillComponent.class, Combatant.class, UnitOrder.class));
        this.targeter = targeter;
    }

    @Override
    protected void process(Entity e) {
        float delta = world.getDelta();

        SkillComponent skill = heroMapper.get(e);
        Combatant combatant = unitMapper.get(e);
        Countdown countdown = cooldownMapper.getSafe(e);

        // set order based on cooldown
        if (countdown != null) {
            // update attack time only if it is targetable
            if (combatant.status.targetable) {
                countdown.elapsed -= delta;
            }

            // While a selection is pending, the timer is not re-armed but keeps falling, so it can
            // sit well below zero and fire on successive ticks once the selection clears.
            if (!skill.hasSelection()) {
                if (countdown.elapsed <= 0) {
                    // Adding the duration instead of resetting keeps the overshoot: -0.1 with
                    // duration 2 becomes 1.9. Re-arming happens even when no target is found or it
                    // is out of range, so the next try waits a full period.
                    countdown.elapsed += countdown.duration;

                    // find left neighbor
                    Side aiAttackSide = countdown.loop ? combatant.side.getOpposite() : combatant.side;
                    Entity trigger = targeter.findLeftNeighbor(e, aiAttackSide);
                    if (trigger != null) {
                        Transform srcRender = transformMapper.get(e);
                        Transform triggerRender = transformMapper.get(trigger);
                        HitBox triggerStat = hitBoxMapper.get(trigger);
                        srcRender.flipped = triggerRender.posX.reveal() < srcRender.posX.reveal();
                        float distance = Math.abs(triggerRender.posX.reveal() - srcRender.posX.reveal());
                        if (distance <= countdown.delay.reveal()) {
                            skill.setSelection(countdown.index,
                                    triggerRender.posX.reveal(),
                                    triggerRender.posY.reveal() + triggerStat.y);
                        }
                    }
                }
            }
        }

        // out-of-range points mean tampered values
        if (skill.points.reveal() < 0 || skill.points.reveal() > 1000) {
            System.out.println("examplestudio HeroAttackSystem.process ============================== ");
            System.exit(0);
        }

        // update points
        skill.points.store(MathUtils.clamp(
                skill.points.reveal() + skill.cooldown.reveal() * delta,
                0.0f, skill.maxPoints.reveal()));

        // start the selected skill
        if (combatant.status.targetable && skill.hasSelection()) {
            // The selection is reset after the order is assigned so it is not cast again next
            // tick; a non-targetable entity keeps its selection until it becomes targetable.
            DynamicIndex.Skill castInfo = skill.skills[skill.selected.reveal()];
            animatorMapper.get(e).x.store(0);
            combatant.setStatus(Combatant.UnitStatus.Attacking);
            skillMapper.get(e).assign(castInfo,
                    AddComponentCommand.obtain(Combatant.UnitStatus.Normal));
            skill.reset();
        }
    }
}
