/*
 * Applies the lasting effects of skill-use entities to the two battle units found through
 * BattleSideController, and undoes or completes them when an entity leaves the system. Each frame,
 * process acts by skill type: Swap keeps the entity on the opposing unit's position, Invisible
 * hides the caster's own unit, three types are passive here, and every other type deletes its
 * entity. removed restores an Invisible unit and, for Swap, exchanges the X positions of the two
 * units.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.talvovex.slark.components.AnimationComponent;
import com.talvovex.slark.components.AttributeModifiers;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Combatant.UnitStatus;
import com.talvovex.slark.components.CommandQueue;
import com.talvovex.slark.components.CooldownComponent;
import com.talvovex.slark.components.DamageInfo2;
import com.talvovex.slark.components.SkillUse;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.GameConstants;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.SkillType;

public class SkillEffectSystem extends EntityProcessingSystem {

    @Mapper private ComponentMapper<SkillUse> skillMapper;
    @Mapper private ComponentMapper<Combatant> unitMapper;
    @Mapper private ComponentMapper<AttributeModifiers> controlMapper;
    @Mapper private ComponentMapper<DamageInfo2> stateMapper;
    @Mapper private ComponentMapper<Transform> positionMapper;
    @Mapper private ComponentMapper<CooldownComponent> effectsMapper;
    @Mapper private ComponentMapper<CommandQueue> commandMapper;
    @Mapper private ComponentMapper<AnimationComponent> tagMapper;

    protected final BattleSideController battle;
    protected final BattleFieldSystem battleField;

    public SkillEffectSystem(BattleSideController battle, BattleFieldSystem battleField) {
        super(Aspect.getAspectForAll(SkillUse.class, Transform.class, Combatant.class));
        this.battle = battle;
        this.battleField = battleField;
    }

    @Override
    protected void process(Entity e) {
        SkillType skill = skillMapper.get(e).skill;

        Combatant unit = unitMapper.get(e);

        if (skill == SkillType.HealthWall
        ||  skill == SkillType.ExpireWall
        ||  skill == SkillType.DamageAfterDelay) {
            // Nothing to do for these skill types.
        } else if (skill == SkillType.Swap) {
            Entity side1Entity = battle.getEntity(Side.Left);
            Entity side2Entity = battle.getEntity(Side.Right);
            // Both units must exist and be active; otherwise the entity stays where it is this
            // frame.
            if (side1Entity != null && side1Entity.isActive()
            &&  side2Entity != null && side2Entity.isActive()) {
                Transform side1p = positionMapper.get(side1Entity);
                Transform side2p = positionMapper.get(side2Entity);
                Combatant skillUnit = unitMapper.getSafe(e);
                if (skillUnit != null) {
                    // side1p starts as the left unit's Transform, and a left-side caster switches
                    // it to the right one, so the entity always tracks the opposing unit.
                    if (skillUnit.side == Side.Left) {
                        side1p = side2p;
                    }
                    Transform p = positionMapper.get(e);
                    p.posX.store(side1p.posX.reveal());
                    p.posY.store(side1p.posY.reveal());
                    p.flipped = side1p.flipped;
                }
            }
        } else if (skill == SkillType.Invisible) {
            // unit.side is the skill entity's own side, so the caster's own unit is the one
            // affected.
            Entity unitEntity = battle.getEntity(unit.side);
            if (unitEntity != null && unitEntity.isActive()) {
                Combatant ownerUnit = unitMapper.get(unitEntity);
                Transform ownerTransform = positionMapper.getSafe(unitEntity);
                // While the owner is targetable, it is made invisible and drawn at half white.
                // Once its status is not targetable, the skill entity deletes itself, which leads
                // to removed below.
                if (ownerUnit.status.targetable) {
                    ownerUnit.status = UnitStatus.Invisible;
                    if (ownerTransform != null) {
                        ownerTransform.tint = GameConstants.HALF_WHITE_COLOR;
                    }
                } else {
                    e.deleteFromWorld();
                }
            }
        } else {
            // Skill types not listed above have no lasting effect here and are deleted on their
            // first processed frame.
            e.deleteFromWorld();
        }
    }

    @Override
    protected void removed(Entity e) {
        SkillType skill = skillMapper.get(e).skill;

        Combatant unit = unitMapper.get(e);
        if (skill == SkillType.Invisible) {
            Entity unitEntity = battle.getEntity(unit.side);
            if (unitEntity != null && unitEntity.isActive()) {
                Combatant ownerUnit = unitMapper.getSafe(unitEntity);
                Transform ownerTransform = positionMapper.getSafe(unitEntity);
                // Status returns to Normal only if it is still Invisible, so a status set
                // elsewhere in the meantime is kept. The tint is reset in any case.
                if (ownerUnit != null && ownerUnit.status == UnitStatus.Invisible) {
                    ownerUnit.status = UnitStatus.Normal;
                }
                if (ownerTransform != null) {
                    ownerTransform.tint = GameConstants.DEFAULT_COLOR;
                }
            }
        } else if (skill == SkillType.Swap) {
            Entity side1Entity = battle.getEntity(Side.Left);
            Entity side2Entity = battle.getEntity(Side.Right);
            if (side1Entity != null && side1Entity.isActive()
            &&  side2Entity != null && side2Entity.isActive()) {
                Transform side1p = positionMapper.get(side1Entity);
                Transform side2p = positionMapper.get(side2Entity);
                Combatant skillUnit = unitMapper.getSafe(e);
                if (skillUnit != null) {
                    Combatant victim;
                    if (skillUnit.side == Side.Left) {
                        victim = unitMapper.getSafe(side2Entity);
                    } else {
                        victim = unitMapper.getSafe(side1Entity);
                    }
                    // Only the X positions are exchanged while each unit keeps its Y, and only
                    // when the opposing unit's visible flag is set. p1x holds the left unit's
                    // value while it is overwritten.
                    if (victim != null && victim.visible) {
                        float p1x = side1p.posX.reveal();
                        side1p.posX.store(side2p.posX.reveal());
                        side2p.posX.store(p1x);
                    }
                }
            }
        }
    }

}
