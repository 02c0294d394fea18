/*
 * Steers an owner entity along X toward a target and uses its configured skill through a state
 * machine that this controller also builds states for. MoveState runs every tick, steering and
 * checking the skill condition; when the condition fires it pushes IdleState, which selects skill
 * 0 and pops once the owner's Visual finishes. The states share the controller's timer and trigger
 * flags, and nothing ticks while either entity is inactive.
 */
package com.talvovex.slark.ingame.ai;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.Position;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.systems.BattleFieldSystem;

public class AiController implements AiBehavior, StateMachine.StateFactory {

    /**
     * Picked in the constructor from the skill's useOn condition; it stays null for a cosmetic
     * without a skill, and MoveState then only steers.
     */
    private enum TriggerMode {
        OnEachSeconds, OnLowHealth,
    }

    private TriggerMode triggerMode;
    private boolean lowHealthTriggered;
    /**
     * Used by MoveState as a distance band in X, fixed at 100: within it the owner stops and
     * copies the target's facing.
     */
    private float healthThreshold;
    private StateMachine stateMachine;

    private DynamicIndex.Cosmetic config;
    private Entity owner;
    private Entity target;
    private final BattleFieldSystem systems;
    private final Side side;
    private final World world;

    private ComponentMapper<Transform> transformMapper;
    private ComponentMapper<Scale> velocityMapper;
    private ComponentMapper<Combatant> moveMapper;
    private ComponentMapper<SkillComponent> weaponMapper;

    /**
     * Time left before the next push in OnEachSeconds mode, but the target-health threshold in
     * OnLowHealth mode.
     */
    private float timer;

    public AiController(DynamicIndex.Cosmetic config, Entity owner, Entity target, BattleFieldSystem systems, Side side) {
        // init members
        this.triggerMode = null;
        this.lowHealthTriggered = false;
        this.healthThreshold = 100f;
        this.stateMachine = new StateMachine(this);

        this.config = config;
        this.owner = owner;
        this.target = target;
        this.systems = systems;
        this.side = side;
        this.world = target.getWorld();
        transformMapper = world.getMapper(Transform.class);
        velocityMapper = world.getMapper(Scale.class);
        moveMapper = world.getMapper(Combatant.class);
        weaponMapper = world.getMapper(SkillComponent.class);

        final DynamicIndex.CosmeticDetails.CosmeticSkill weapon = config.getDetails().skill;

        if (weapon != null) {
            final DynamicIndex.CosmeticDetails.SkillCondition condition = weapon.useOn;
            // eachSeconds wins when set; otherwise ownerHealthPercentLower is dereferenced
            // unchecked, so one of the two must be present.
            if (condition.eachSeconds != null) {
                this.timer = condition.eachSeconds.reveal();
                this.triggerMode = TriggerMode.OnEachSeconds;
            } else {
                // This is a threshold taken from the target's max health; e.g. 30 percent of
                // 200 gives 60.
                this.timer = condition.ownerHealthPercentLower.reveal()
                        * target.getComponent(Health.class).max.reveal() / 100f;
                this.triggerMode = TriggerMode.OnLowHealth;
            }
        }
        stateMachine.push(MoveState.class);
    }

    @Override
    public StateMachine.State createState(Class<? extends StateMachine.State> cls) {
        try {
            return cls.getConstructor(AiController.class).newInstance(this);
        } catch (Exception e) {
            throw new RuntimeException(TextFormat.join("Can not create state by state class ", cls.getName()), e);
        }
    }

    @Override
    public void update(float dt) {
        // Inactivity freezes rather than resets: the current state and timer resume once both
        // entities are active again.
        if (target.isActive() && owner.isActive()) {
            stateMachine.update(dt);
        }
    }

    protected void syncTargetFlag() {
        owner.getComponent(Transform.class).flipped = target.getComponent(Transform.class).flipped;
    }

    /**
     * Faces the owner toward the entity findLeftNeighbor returns for the target on the opposite
     * side, so a neighbor at X 40 and an owner at X 90 give flipped true; with no such entity,
     * facing is untouched and false is returned.
     */
    protected boolean tryFlagNearest() {
        Transform ownerStats = transformMapper.get(owner);
        Entity left = systems.findLeftNeighbor(target, side.getOpposite());
        if (left != null) {
            ownerStats.flipped = transformMapper.get(left).posX.reveal() < ownerStats.posX.reveal();
            return true;
        }
        return false;
    }

    private abstract class BaseState extends StateMachine.State {

        /**
         * Builds a fresh instance of the same class through the constructor createState uses, so
         * no field values carry over.
         */
        @Override
        protected StateMachine.State clone() {
            try {
                return getClass().getConstructor(AiController.class).newInstance(AiController.this);
            } catch (Exception e) {
                throw new RuntimeException(TextFormat.join("Can not clone state ", getClass()
                        , ". Please override the clone method of this class.", e));
            }
        }

    }

    public class IdleState extends BaseState {
        private boolean armed;

        @Override
        public void enter(Object... objects) {
            // armed records whether skill 0 was actually selected; a non-movable owner skips the
            // skill and pops on its first tick.
            armed = false;
            final SkillComponent weapon = weaponMapper.get(owner);
            if (moveMapper.get(owner).status.movable) {
                weapon.select(0);
                armed = true;
            }
        }

        @Override
        public void tick(float dt) {
            if (armed) {
                Visual visual = owner.getComponent(Visual.class);
                if (visual.isFinished()) {
                    pop();
                }
            } else {
                pop();
            }
        }
    }

    public class MoveState extends BaseState {

        @Override
        public void enter(Object... args) {
        }

        @Override
        public void tick(float dt) {
            // Owners with a Position component are not steered, though the trigger checks below
            // still run for them.
            if (owner.getComponent(Position.class) == null) {
                Transform ownerStats = owner.getComponent(Transform.class);
                // Owner at X 250 and target at X 100 give offset 150, beyond the band, so Scale.x
                // becomes -150; with the owner at X 160 the offset 60 is inside it and Scale.x is
                // zeroed.
                float offset = ownerStats.posX.reveal() - target.getComponent(Transform.class).posX.reveal();
                if (Math.abs(offset) > healthThreshold) {
                    owner.getComponent(Scale.class).x.store(-offset);
                } else {
                    syncTargetFlag();
                    owner.getComponent(Scale.class).x.store(0f);
                }
            }

            if (triggerMode != null) {
                switch (triggerMode) {
                    case OnEachSeconds: {
                        if (timer > 0) {
                            timer -= dt;
                        } else {
                            timer = config.getDetails().skill.useOn.eachSeconds.reveal();
                            // Clears the steering value set above, then faces the nearest
                            // opposite-side entity, or takes the target's facing when none is
                            // found.
                            velocityMapper.get(owner).x.store(0f);
                            if (!tryFlagNearest()) {
                                syncTargetFlag();
                            }
                            stateMachine.push(IdleState.class);
                        }
                    }
                    break;
                    case OnLowHealth: {
                        // Health must drop strictly below the constructor's threshold, and the
                        // flag limits this push to a single one.
                        if (!lowHealthTriggered
                                && target.getComponent(Health.class).current.reveal() < timer) {
                            stateMachine.push(IdleState.class);
                            lowHealthTriggered = true;
                        }
                    }
                    break;
                }
            }
        }

    }

}
