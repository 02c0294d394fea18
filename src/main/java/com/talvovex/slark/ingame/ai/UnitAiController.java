/*
 * Controls one unit by running a StateMachine whose states are inner classes sharing this
 * controller's unit, opponent, side, component mappers and lane system. The controller is the
 * machine's factory: createState and the clone in BaseState build states by reflection through the
 * constructor that takes the enclosing controller. The constructor seeds the stack by AiType with
 * a base state and a DashState above it, so the dash runs first and the base state is entered
 * after the dash pops. Base states run timers and push DashState, AttackState, ChaseState or
 * MoveToPositionState above themselves; these pop when done and hand control back.
 */
package com.talvovex.slark.ingame.ai;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.ai.StateMachine.State;
import com.talvovex.slark.ingame.ai.StateMachine.StateFactory;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.systems.BattleFieldSystem;

/**
 * Drives a single unit through a stack of AI states chosen by its {@link AiType}.
 */
public class UnitAiController implements AiBehavior, StateFactory {

    private abstract class BaseState extends State {
    
        @Override
        protected State clone() {
            try {
                // Inner state classes have no no-argument constructor, so the default clone is
                // replaced by one that passes the enclosing controller; each subclass therefore
                // needs a public constructor.
                return getClass().getConstructor(UnitAiController.class).newInstance(UnitAiController.this);
            } catch (Exception e) {
                throw new RuntimeException(TextFormat.join("Can not clone state ", getClass(), ". Please override the clone method of this class.", e));
            }
        }
        
    }
    
    private final AiType type;
    
    private final SecureInt difficulty;
    
    private final DynamicIndex.Hero level;
    
    private final DynamicIndex.HeroDetails lane;
    
    private final Entity unit;
    
    private final Side side;
    
    private final BattleFieldSystem laneSystem;
    
    private final Entity opponent;
    
    private final World world;
    
    private ComponentMapper<Transform> movementMapper;
    
    private ComponentMapper<Scale> velocityMapper;
    
    private ComponentMapper<Combatant> unitStateMapper;
    
    private ComponentMapper<SkillComponent> abilityMapper;
    
    private StateMachine stateMachine;
    
    public UnitAiController(
            AiType type,
            int difficulty,
            DynamicIndex.Hero level,
            Entity unit,
            Side side,
            BattleFieldSystem laneSystem,
            Entity opponent) {
        this.type = type;
        this.difficulty = new SecureInt(difficulty);
        this.level = level;
        // ApproachState and RushState read skill details from lane, indexed by the skill index
        // they are given.
        this.lane = level.loadDetails();
        this.unit = unit;
        this.side = side;
        this.laneSystem = laneSystem;
        this.opponent = opponent;
        
        this.world = unit.getWorld();
        this.movementMapper = world.getMapper(Transform.class);
        this.velocityMapper = world.getMapper(Scale.class);
        this.unitStateMapper = world.getMapper(Combatant.class);
        this.abilityMapper = world.getMapper(SkillComponent.class);

        this.stateMachine = new StateMachine(this);
        switch (type) {
        case None:
        {
            // The stack becomes Idle under Dash: the unit dashes for 1 second, in direction +1 on
            // the left side and -1 on the right, and afterwards only turns to face the opponent.
            stateMachine.push(IdleState.class);
            stateMachine.push(DashState.class, side == Side.Left ? 1 : -1, 1f);
        } break;
            
        case Simple: {
            // Uses skill 0 with a check interval of 5 minus difficulty seconds, for example 3
            // seconds at difficulty 2.
            stateMachine.push(ApproachState.class, 0, 5f - this.difficulty.reveal());
            stateMachine.push(DashState.class, side == Side.Left ? 1 : -1, 1f);
        } break;
            
        case Test0: {
            // Same timing as Simple, but the opening dash lasts 5 seconds and Rush follows it.
            stateMachine.push(RushState.class, 0, 5f - this.difficulty.reveal());
            stateMachine.push(DashState.class, side == Side.Left ? 1 : -1, 5f);
        } break;

        }
    }
    
    @Override
    public State createState(Class<? extends State> stateClass) {
        try {
            // Needs a public constructor that takes the controller, which the public inner state
            // classes have implicitly.
            return stateClass.getConstructor(UnitAiController.class).newInstance(this);
        } catch (Exception e) {
            throw new RuntimeException(TextFormat.join("Can not create state by state class ", stateClass.getName()), e);
        }
    }
    
    @Override
    public void update(float delta) {
        // The machine is frozen while either entity is inactive, so the states' timers don't
        // advance then.
        if (unit.isActive() && opponent.isActive()) {
            stateMachine.update(delta);
        }
    }
    
    protected void updateFacing() {
        // Facing changes only while the opponent's status is actionable; flipped becomes true when
        // the opponent is at a smaller x.
        if (unitStateMapper.get(opponent).status.actionable) {
            Transform move = movementMapper.get(this.unit);
            move.flipped = movementMapper.get(this.opponent).posX.reveal() < move.posX.reveal();
        }
    }

    /**
     * While the own side outnumbers the enemy, dashes, attacks and chases the nearest enemy;
     * otherwise walks back to the position it started at.
     */
    public class RushState extends BaseState {
    
        private SimpleSecureInt speed;

        private final SimpleSecureInt index;

        private final SecureFloat distance;

        private final SecureFloat timer;
        
        private final SecureFloat startX;
        
        public RushState() {
            this.index = new SimpleSecureInt(0);
            this.distance = new SecureFloat(0);
            this.timer = new SecureFloat(0);
            this.startX = new SecureFloat(0);
        }
        
        /**
         * Expects an Integer skill index and a Float interval. The skill's suggested range becomes
         * the stop range handed to ChaseState, and the current x is saved as the spot to return
         * to.
         */
        @Override
        public void enter(Object... args) {
            Integer index = (Integer) args[0];
            this.index.store(index);
            Float distance = (Float) args[1];
            this.distance.store(distance);
            this.speed = lane.skills[this.index.reveal()].details.suggestRange;
            this.timer.store(0f);
            this.startX.store(movementMapper.get(unit).posX.reveal());
        }

        @Override
        public void tick(float dt) {
            updateFacing();
            Transform move = movementMapper.get(unit);
            this.timer.store(this.timer.reveal() - dt);
            // The timer only runs while this state is on top, because the machine ticks only the
            // top state; since it starts at zero, the first tick decides at once.
            if (this.timer.reveal() <= 0f) {
                // When the own side has more units than the enemy, rush forward
                if (laneSystem.getSideCount(side) > laneSystem.getSideCount(side.getOpposite())) {
                    // Pick an enemy unit to rush at
                    Entity target = laneSystem.findLeftNeighbor(unit, side.getOpposite());
                    if (target != null) {
                        // These are pushed in reverse of their run order: ChaseState runs first,
                        // then AttackState with the target requirement, then DashState. The dash
                        // direction is +1 if the unit was flipped at push time and -1 otherwise;
                        // after the dash, Rush ticks again.
                        push(DashState.class, move.flipped ? 1 : -1, 1f);
                        push(AttackState.class, index.reveal(), true);
                        push(ChaseState.class, target, speed);
                    }
                } else {
                    push(MoveToPositionState.class, startX.reveal());
                }
                // The next decision waits the full interval, for example 3 seconds when entered
                // with 5 minus difficulty 2.
                this.timer.store(this.distance.reveal());
            }
        }
        
    }
    
    public class IdleState extends BaseState {
        @Override
        public void tick(float dt) {
            updateFacing();
        }
    }
    
    public class DashState extends BaseState {
        
        private final SimpleSecureInt stepCounter;
        
        private final SecureFloat duration;
        
        private final SecureFloat elapsed;
        
        public DashState() {
            this.stepCounter = new SimpleSecureInt(0);
            this.duration = new SecureFloat(0f);
            this.elapsed = new SecureFloat(0f);
        }
        
        /**
         * Expects an Integer direction and a Float duration in seconds.
         */
        @Override
        public void enter(Object... args) {
            Integer stepCounter = (Integer) args[0];
            this.stepCounter.store(stepCounter);
            Float duration = (Float) args[1];
            this.duration.store(duration);
            this.elapsed.store(0f);
        }
        
        @Override
        public void tick(float delta) {
            // While the unit can't move, elapsed does not grow, so the dash is put off rather than
            // shortened.
            if (unitStateMapper.get(unit).status.movable) {
                // Start moving on the first tick, stop once the duration has passed
                if (this.elapsed.reveal() == 0) {
                    Scale velocity = velocityMapper.get(unit);
                    // Velocity is the Scale's scale times the direction; scale 3 and direction -1
                    // give -3.
                    velocity.x.store(velocity.scale.reveal() * this.stepCounter.reveal());
                }
                this.elapsed.store(this.elapsed.reveal() + delta);
                if (elapsed.reveal() >= duration.reveal()) {
                    // Velocity is zeroed before popping, so the next state starts from a
                    // standstill.
                    velocityMapper.get(unit).x.store(0f);
                    this.pop();
                }
            }
        }
        
    }
    
    public class MoveToPositionState extends BaseState {
        
        private final SecureFloat targetX;
        
        public MoveToPositionState() {
            targetX = new SecureFloat(0);
        }
        
        @Override
        public void enter(Object... args) {
            Float targetX = (Float) args[0];
            this.targetX.store(targetX);
        }
        
        @Override
        public void tick(float delta) {
            if (unitStateMapper.get(unit).status.movable) {
                Transform move = movementMapper.get(unit);
                Scale vel = velocityMapper.get(unit);
                // The arrival tolerance grows with speed: with scale 50 the unit stops within 5
                // units of the target.
                if (Math.abs(move.posX.reveal() - targetX.reveal()) <= vel.scale.reveal() * 0.1f) {
                    vel.x.store(0f);
                    this.pop();
                } else {
                    vel.x.store(vel.scale.reveal() * (targetX.reveal() > move.posX.reveal() ? 1 : -1));
                }
            }
        }
    }
    
    public class ChaseState extends BaseState {
        
        private Entity chased;
        
        private SimpleSecureInt range;
        
        public ChaseState() {
            super();
        }
        
        @Override
        public void enter(Object... args) {
            // Expects the Entity to follow and a SimpleSecureInt range; the same range object is
            // kept.
            this.chased = (Entity) args[0];
            this.range = (SimpleSecureInt) args[1]; 
        }
        
        @Override
        public void tick(float delta) {
            Combatant state = unitStateMapper.get(unit);
            if (state.status.movable) {
                Combatant chasedState = unitStateMapper.getSafe(chased);
                // Chasing ends once the target is inactive, has no Combatant or cannot act, and
                // velocity is left unchanged in that case.
                if (!chased.isActive() || chasedState == null || !chasedState.status.actionable) {
                    this.pop();
                    return;
                }
                Transform moveCurrent = movementMapper.get(unit);
                Transform moveChased = movementMapper.get(chased);
                float chasedX = moveChased.posX.reveal();
                float currentX = moveCurrent.posX.reveal();
                moveCurrent.flipped = chasedX < currentX;
                
                // While the chased unit cannot move, the velocity is left as it was.
                if (chasedState.status.movable) {
                    // Stops and pops once the horizontal gap is at most the range; otherwise moves
                    // at full scale toward the target.
                    boolean inRange = Math.abs(chasedX - currentX) <= this.range.reveal();
                    Scale vel = velocityMapper.get(unit);
                    if (!inRange) {
                        vel.x.store(vel.scale.reveal() * (chasedX > currentX ? 1 : -1));
                    } else {
                        vel.x.store(0f);
                        this.pop();
                    }
                }
            }
        }
    }
    
    public class ApproachState extends BaseState {

        /**
         * This field hides the controller's lane, so enter reaches the outer one through
         * UnitAiController.this.
         */
        private SimpleSecureInt lane;
        
        private final SimpleSecureInt index;

        private final SecureFloat distance;

        private final SecureFloat timer;
        
        public ApproachState() {
            this.index = new SimpleSecureInt(0);
            this.distance = new SecureFloat(0);
            this.timer = new SecureFloat(0);
        }
        
        @Override
        public void enter(Object... args) {
            Integer index = (Integer) args[0];
            this.index.store(index);
            Float distance = (Float) args[1];
            this.distance.store(distance);
            this.lane = UnitAiController.this.lane.skills[this.index.reveal()].details.suggestRange;
            this.timer.store(0f);
        }

        @Override
        public void tick(float dt) {
            // Check in range
            updateFacing();
            Transform current = movementMapper.get(unit);
            this.timer.store(this.timer.reveal() - dt);
            if (this.timer.reveal() <= 0f) {
                Entity target = laneSystem.findLeftNeighbor(unit, side.getOpposite());
                Transform move = null;
                // move is assigned only when a target exists, so it is non-null inside the inRange
                // branch.
                boolean inRange = target != null && 
                        Math.abs((move = movementMapper.get(target)).posX.reveal() - current.posX.reveal()) <= this.lane.reveal();
                if (inRange) {
                    current.flipped = move.posX.reveal() < current.posX.reveal();
                    push(AttackState.class, this.index.reveal());
                    // After an attack is pushed, the next check waits the interval. With no target
                    // in range the timer is set to 0, so the check repeats on the next tick.
                    this.timer.store(this.distance.reveal());
                } else {
                    this.timer.store(0f);
                }
            }
        }
        
    }
    
    public class AttackState extends BaseState {
        
        private final SimpleSecureInt stepCounter;
        
        private boolean requireTarget;
        
        private boolean attacking;
        
        public AttackState() {
            this.stepCounter = new SimpleSecureInt(0);
        }
        
        @Override
        public void enter(Object... args) {
            Integer stepCounter = (Integer) args[0];
            this.stepCounter.store(stepCounter);
            // A missing second argument means no target requirement, as with the push from
            // ApproachState.
            this.requireTarget = (Boolean) (args.length >= 2 ? args[1] : false);
            this.attacking = false;
            
            SkillComponent skills = abilityMapper.get(unit);
            Combatant status = unitStateMapper.get(unit);
            // Only select the skill when the unit can act and, if required, the opponent can be targeted
            if (status.status.movable && (!requireTarget || unitStateMapper.get(opponent).status.actionable)) {
                skills.select(this.stepCounter.reveal());
                this.attacking = true;
            }
        }
        
        @Override
        public void tick(float delta) {
            if (this.attacking) {
                // Waits until SkillComponent no longer has a selection, then pops; if no skill was
                // selected, it pops on the first tick.
                if (!abilityMapper.get(unit).hasSelection()) {
                    this.pop();
                }
            } else {
                this.pop();
            }
        }
        
    }
    
}
