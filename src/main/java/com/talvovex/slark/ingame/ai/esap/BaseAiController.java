/*
 * Drives one battlefield unit's AI in two layers. Strategies each push a short sequence of jobs
 * onto a TaskStack, and jobs are ticked on each update to set the unit's horizontal velocity,
 * facing or selected skill before popping themselves. update advances the clock and the per-skill
 * cooldown timers, then ticks the stack. When the stack empties, update takes the next strategy
 * from stateQueue or asks a StateSource, chosen by difficulty, for a new queue. Controllers build
 * those queues from a TacticalContext snapshot of positions and neighbours, reconfiguring shared
 * strategy instances each time they queue them, and the static create method picks the concrete
 * controller for an AiType.
 */
package com.talvovex.slark.ingame.ai.esap;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.ai.AiBehavior;
import com.talvovex.slark.ingame.ai.esap.controllers.CombatController;
import com.talvovex.slark.ingame.ai.esap.controllers.HeroController;
import com.talvovex.slark.ingame.ai.esap.controllers.LaneController;
import com.talvovex.slark.ingame.ai.esap.controllers.MeleeAiController;
import com.talvovex.slark.ingame.ai.esap.controllers.RangedAiController;
import com.talvovex.slark.ingame.ai.esap.controllers.SupportAiController;
import com.talvovex.slark.ingame.ai.esap.controllers.SupportController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.SuggestTarget;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.systems.BattleFieldSystem;

import java.util.LinkedList;
import java.util.Random;

/**
 * Subclasses supply the decision logic by overriding initStates, which installs one StateSource
 * per difficulty, and may use the onPreUpdate and onUpdate hooks; this class owns timing, the job
 * factory and the reusable strategies.
 */
public abstract class BaseAiController implements AiBehavior,
		TaskStack.TaskFactory {

	protected final Entity unit;
	protected final Hero hero;
	protected final HeroDetails heroDetails;
	protected final Side side;
	protected final BattleSideController game;
	protected final BattleFieldSystem systems;
	/**
	 * Replaced by refreshTarget with the first active entry of targets once it becomes inactive;
	 * jobs read it for facing and skill selection.
	 */
	protected Entity currentTarget;
	/**
	 * Counted from 1: difficulty - 1 indexes REACTION_SCALES, THINK_INTERVALS and stateFactories,
	 * clamped to the last entry, so a value below 1 makes those lookups throw.
	 */
	protected final SecureInt difficulty;

	protected final World world;
	protected ComponentMapper<Transform> transformMapper;
	/**
	 * Scale components carry the x velocity that the jobs write and the scale magnitude they
	 * multiply by a direction sign.
	 */
	protected ComponentMapper<Scale> movementMapper;
	protected ComponentMapper<Combatant> unitMapper;
	/**
	 * SkillComponent holds the points, skill selection and cooldown value used by the attack job,
	 * isLaneReady and getApproachTime.
	 */
	protected ComponentMapper<SkillComponent> statusMapper;
	protected ComponentMapper<HitBox> hitBoxMapper;

	/**
	 * Strategies are added with addFirst and taken with pollLast, so they run in the order a
	 * controller queued them.
	 */
	protected LinkedList<Strategy> stateQueue;
	protected Strategy currentState;
	protected TaskStack stateMachine;
	/**
	 * Still true while the first queue is built, so BaseController.buildQueue takes its
	 * queueInitial branch exactly once.
	 */
	protected boolean firstUpdate;
	/**
	 * Rate at which cooldownTimers advance per second of dt, taken from REACTION_SCALES by
	 * difficulty.
	 */
	protected final SimpleSecureFloat speedScale = new SimpleSecureFloat(1f);
	/**
	 * Per skill slot, filled from UpgradeCalculator.getSkillManaCost; compared with SkillComponent
	 * points in isLaneReady and getApproachTime.
	 */
	protected final SimpleSecureFloat[] thresholds;
	/**
	 * Per skill slot, filled from UpgradeCalculator.getSkillCooldown; a slot is off cooldown once
	 * its cooldownTimers entry reaches this value.
	 */
	protected final SimpleSecureFloat[] rangeScales;
	/**
	 * Per skill slot; each starts equal to rangeScales so every slot begins off cooldown, grows by
	 * speedScale * dt in update and drops to zero in resetCooldown.
	 */
	protected final SimpleSecureFloat[] cooldownTimers;
	/**
	 * Unscaled seconds of active updates; AbstractController.isCooldownDone compares it with the
	 * think interval.
	 */
	protected final SimpleSecureFloat elapsedTime = new SimpleSecureFloat(0f);
	protected final Random randomSource = new Random();
	/**
	 * Margin kept from the battlefield bounds by canMoveSafely and isEdgeClose.
	 */
	public static final SimpleSecureFloat FAR_DISTANCE = new SimpleSecureFloat(
			50f);
	/**
	 * Indexed by difficulty - 1 and clamped: difficulty 1 advances cooldown timers at 0.4 of real
	 * time, difficulty 5 and above at full speed.
	 */
	public static final SimpleSecureFloat[] REACTION_SCALES = new SimpleSecureFloat[] {
			new SimpleSecureFloat(0.4f), new SimpleSecureFloat(0.5f),
			new SimpleSecureFloat(0.5555556f),
			new SimpleSecureFloat(0.6666667f), new SimpleSecureFloat(1f) };
	/**
	 * Indexed like REACTION_SCALES and stored as AbstractController.cooldown, e.g. 60 seconds at
	 * difficulty 1 and 10 at difficulty 5.
	 */
	public static final float[] THINK_INTERVALS = { 60f, 60f, 30f, 20f, 10f };
	/**
	 * Shared strategy instances: the queue helpers reconfigure one and add it, so a queue holding
	 * the same instance twice runs it with the last settings both times.
	 */
	protected WaitTimerState waitState;
	protected MoveAwayState moveState;
	protected CooldownState approachState;
	protected WaitAndStrikeState strikeState;
	protected DistanceControlState distanceState;
	protected IdleState idleState;
	protected LaneState[] laneStates;
	protected StateSource[] stateFactories;
	/**
	 * Fallback list given through setTargets; while null, refreshTarget does nothing.
	 */
	private Entity[] targets;

	/**
	 * Job that tries to use the skill in one slot: start attempts it at once, and then, depending
	 * on the outcome and the retry flag, the job waits for the selection to clear, retries every
	 * tick, or pops.
	 */
	public static class TimedAttackState extends TaskStack.Job {

		protected boolean retry;
		protected boolean active;
		protected boolean swapped;
		protected final SimpleSecureInt slot = new SimpleSecureInt(0);
		protected final SecureFloat duration = new SecureFloat(0f);
		protected final SecureFloat elapsed = new SecureFloat(0f);

		public TimedAttackState(BaseAiController factory, TaskStack stack) {
			super(factory, stack);
		}

		/**
		 * Argument array for start with retry off, laid out as { retry, slot, duration } in the
		 * order start casts them.
		 */
		public static Object[] attackData(int slot, float duration) {
			return new Object[] { false, slot, duration };
		}

		public static Object[] attackDataWith(boolean persistent, int slot,
				float duration) {
			return new Object[] { persistent, slot, duration };
		}

		@Override
		public void start(Object[] arguments) {
			// The casts assume the exact layout built by attackData or attackDataWith; any other
			// element type throws ClassCastException.
			this.retry = ((Boolean) arguments[0]).booleanValue();
			this.slot.store(((Integer) arguments[1]).intValue());
			this.duration.store(((Float) arguments[2]).floatValue());
			this.active = true;
			this.swapped = false;
			this.elapsed.store(0f);
			this.applyAttack();
		}

		/**
		 * Acts only when the unit is movable and either the slot's mana cost is zero or the unit's
		 * alive flag is false. The skill is selected only if the current target is targetable, but
		 * the cost is subtracted from points and the slot's cooldown reset in either case, so a
		 * retrying job pays again each time the condition holds.
		 */
		private void applyAttack() {
			SkillComponent st = factory.getProfile(factory.getEntity());
			Combatant unit = factory.getUnitStatus(factory.getEntity());
			Skill ma = factory.heroDetails.skills[this.slot.reveal()];
			int sc = ma.details.manaCost.reveal();
			if (unit.status.movable
					&& (sc == 0 || !unit.alive)) {
				if (factory.getUnitStatus(factory.getCurrentTarget()).status.targetable) {
					st.select(this.slot.reveal());
					this.swapped = true;
				}
				st.points.subtract(sc);
				this.factory.resetCooldown(this.slot.reveal());
			}
		}

		@Override
		public void tick(float dt) {
			if (!this.active)
				return;
			// A negative slot ends the job at once without touching the skill.
			if (this.slot.reveal() < 0) {
				this.active = false;
				this.stack.pop();
				return;
			}
			this.elapsed.store(this.elapsed.reveal() + dt);
			// After a successful selection the job lasts until SkillComponent reports no
			// selection; without one, a retrying job calls applyAttack again every tick and a
			// non-retrying job ends on its first tick.
			if (this.swapped) {
				if (!this.factory.getProfile(this.factory.getEntity())
						.hasSelection()) {
					this.stack.pop();
				}
			} else if (this.retry) {
				this.applyAttack();
			} else {
				this.stack.pop();
			}
		}

		@Override
		public void finish() {
			// no-op
		}

	}

	/**
	 * Job that walks the unit toward its own side's bound, toward smaller x for the left side and
	 * larger x for the right. It stops at the FAR_DISTANCE margin, when the unit stops moving, or
	 * when the unit found by the side lookup lies opposite the walking direction.
	 */
	public static class ApproachEdgeState extends TaskStack.Job {

		float lastPosX;

		public ApproachEdgeState(BaseAiController factory, TaskStack stack) {
			super(factory, stack);
		}

		public static Object[] noArgs() {
			return new Object[] {};
		}

		@Override
		public void start(Object[] arguments) {
			// Float.MAX_VALUE keeps the stuck check from matching on the first tick.
			this.lastPosX = Float.MAX_VALUE;
		}

		@Override
		public void tick(float dt) {
			Entity me = this.factory.getEntity();
			Combatant ms = this.factory.getUnitStatus(me);
			if (!ms.status.movable) {
				this.stack.pop();
				return;
			}
			Transform mt = this.factory.getTransform(me);
			Scale mm = this.factory.getMovement(me);
			Entity nb = null;
			// The left side uses findOppositeEntity and the right side findFirstOnSide; the same
			// split appears in the other jobs and in TacticalContext.refresh.
			if (this.factory.side == Side.Left) {
				nb = this.factory.systems.findOppositeEntity(
						this.factory.side, me);
			} else {
				nb = this.factory.systems
						.findFirstOnSide(this.factory.side, me);
			}
			// True when the found unit is at greater x for the left side, or at smaller x for the
			// right side, which ends the walk with zero velocity.
			boolean bk = false;
			if (nb != null) {
				Transform nt = this.factory.getTransform(nb);
				if (this.factory.side == Side.Left) {
					bk = nt.posX.reveal() > mt.posX.reveal();
				} else {
					bk = nt.posX.reveal() < mt.posX.reveal();
				}
			}
			// An unchanged position since the previous tick means the unit is blocked, so the job
			// ends, leaving the velocity as it was.
			if (mt.posX.reveal() == this.lastPosX) {
				this.stack.pop();
				return;
			}
			if (bk) {
				mm.x.store(0f);
				this.stack.pop();
			} else {
				// A true result means the reach is already within FAR_DISTANCE of the bound being
				// walked toward, so the unit stops.
				boolean isEdge = TacticalContext.canMoveSafely(
						this.factory,
						mt,
						this.factory.getProfileOf(me),
						this.factory.side == Side.Left ? true : false);
				if (isEdge) {
					mm.x.store(0f);
					this.stack.pop();
				} else {
					// The right side walks at +scale and the left side at -scale.
					mm.x.store(mm.scale.reveal()
							* (this.factory.side == Side.Right ? 1 : -1));
				}
			}
			this.lastPosX = mt.posX.reveal();
		}

		@Override
		public void finish() {
			// no-op
		}

	}

	/**
	 * Job that moves the unit toward the unit found by the side lookup. It ends when they are
	 * within 50 units, when the next step nears a bound, when requireBehind fails, or after
	 * timeout seconds; all of these exits zero the velocity, while losing movement ends it without
	 * doing so.
	 */
	public static class ChaseState extends TaskStack.Job {

		protected boolean requireBehind;
		protected final SecureFloat elapsed = new SecureFloat(0f);
		protected final SecureFloat timeout = new SecureFloat(0f);

		public ChaseState(BaseAiController factory, TaskStack stack) {
			super(factory, stack);
		}

		public static Object[] argsOf(float maxDuration, boolean requireBehind) {
			return new Object[] { maxDuration, requireBehind };
		}

		@Override
		public void start(Object[] arguments) {
			this.timeout.store(((Float) arguments[0]).floatValue());
			this.requireBehind = ((Boolean) arguments[1]).booleanValue();
			this.elapsed.store(0f);
		}

		@Override
		public void tick(float dt) {
			Entity me = this.factory.getEntity();
			Combatant ms = this.factory.getUnitStatus(me);
			if (!ms.status.movable) {
				this.stack.pop();
				return;
			}
			Transform mt = this.factory.getTransform(me);
			Scale mm = this.factory.getMovement(me);
			Entity nb = null;
			if (this.factory.getSide() == Side.Left) {
				nb = this.factory.getSystems().findOppositeEntity(
						this.factory.getSide(), me);
			} else {
				nb = this.factory.getSystems().findFirstOnSide(
						this.factory.getSide(), me);
			}
			if (nb == null) {
				mm.x.store(0f);
				this.stack.pop();
				return;
			}
			Transform tt = this.factory.getTransform(nb);
			this.elapsed.store(this.elapsed.reveal() + dt);
			// With requireBehind the unit must stay on its own side of x = 0, negative x for the
			// left side and positive for the right, judged by its Combatant side.
			if (this.requireBehind && !this.factory.isBehindSide(mt, ms)) {
				mm.x.store(0f);
				this.stack.pop();
				return;
			}
			float mbx = mt.posX.reveal();
			float mby = tt.posX.reveal();
			// Example: at x 100 chasing a unit at 140, the gap of 40 is within 50, so the job ends
			// without moving.
			if (Math.abs(mbx - mby) <= 50f) {
				mm.x.store(0f);
				this.stack.pop();
				return;
			}
			HitBox ppf = this.factory.getProfileOf(me);
			float mx = mt.posX.reveal();
			float dx = tt.posX.reveal();
			// leftMove is true when the target is at smaller x, so the check looks at the bound
			// the unit is moving toward.
			boolean isEdge = TacticalContext.canMoveSafely(this.factory, mt,
					ppf, mx > dx);
			if (isEdge) {
				mm.x.store(0f);
				this.stack.pop();
			} else {
				mm.x.store(mm.scale.reveal()
						* (mt.posX.reveal() < tt.posX.reveal() ? 1 : -1));
				// The timeout is checked after the velocity is set, so the final tick still leaves
				// zero velocity.
				if (this.elapsed.reveal() >= this.timeout.reveal()) {
					mm.x.store(0f);
					this.stack.pop();
				}
			}
		}

		@Override
		public void finish() {
			// no-op
		}

	}

	/**
	 * Job that moves the unit away from a reference unit until the gap reaches distance, because
	 * the velocity sign is the opposite of the side the reference lies on. Example: at x 100 with
	 * the reference at 200 and distance 300, the gap 100 is short, so the unit walks toward
	 * smaller x.
	 */
	public static class MoveTowardTargetState extends TaskStack.Job {

		protected SimpleSecureInt distance;
		protected SuggestTarget targetKind;
		protected boolean opposite;
		protected boolean requireBehind;
		private float lastX;

		public MoveTowardTargetState(BaseAiController factory, TaskStack stack) {
			super(factory, stack);
		}

		/**
		 * Sets opposite to true, so a Unit target is looked up with findLeftNeighbor on the
		 * opposing side.
		 */
		public static Object[] argsWithTrue(SimpleSecureInt minDistance,
				SuggestTarget suggestedTarget, boolean requireBehind) {
			return new Object[] { minDistance, suggestedTarget, true,
					requireBehind };
		}

		public static Object[] argsPlain(SimpleSecureInt minDistance,
				SuggestTarget suggestedTarget, boolean opposite,
				boolean requireBehind) {
			return new Object[] { minDistance, suggestedTarget, opposite,
					requireBehind };
		}

		@Override
		public void start(Object[] arguments) {
			this.distance = (SimpleSecureInt) arguments[0];
			this.targetKind = (SuggestTarget) arguments[1];
			this.opposite = ((Boolean) arguments[2]).booleanValue();
			this.requireBehind = ((Boolean) arguments[3]).booleanValue();
			this.lastX = Float.MAX_VALUE;
		}

		@Override
		public void tick(float dt) {
			Entity me = this.factory.unit;
			Combatant ms = this.factory.getUnitStatus(me);
			if (!ms.status.movable) {
				this.stack.pop();
				return;
			}
			Transform mt = this.factory.getTransform(me);
			Entity nb = this.factory.currentTarget;
			// With SuggestTarget.Unit the reference is looked up again every tick; any other kind
			// keeps currentTarget.
			if (this.targetKind == SuggestTarget.Unit) {
				if (this.opposite) {
					nb = this.factory.systems.findLeftNeighbor(me,
							this.factory.side.getOpposite());
				} else {
					if (this.factory.getSide() == Side.Left) {
						nb = this.factory.systems.findOppositeEntity(
								this.factory.side, me);
					} else {
						nb = this.factory.systems.findFirstOnSide(
								this.factory.side, me);
					}
				}
			}
			// A blocked unit ends the job here, before the null check, keeping its last velocity.
			if (mt.posX.reveal() == this.lastX) {
				this.stack.pop();
				return;
			}
			Scale mm = this.factory.getMovement(me);
			if (nb == null) {
				mm.x.store(0f);
				this.stack.pop();
				return;
			}
			Transform tt = this.factory.getTransform(nb);
			float mbx = mt.posX.reveal();
			float tbx = tt.posX.reveal();
			// The job ends once the gap is at least distance, meaning far enough.
			if (Math.abs(mbx - tbx) >= this.distance.reveal()) {
				mm.x.store(0f);
				this.stack.pop();
			} else if (this.requireBehind && !this.factory.isBehindSide(mt, ms)) {
				mm.x.store(0f);
				this.stack.pop();
			} else {
				HitBox ppf = this.factory.getProfileOf(me);
				float mx = mt.posX.reveal();
				float dx = tt.posX.reveal();
				// leftMove is true when the reference is at greater x, matching the walk toward
				// smaller x.
				boolean isEdge = TacticalContext.canMoveSafely(this.factory,
						mt, ppf, mx < dx);

				if (isEdge) {
					mm.x.store(0f);
					this.stack.pop();
				} else {
					mm.x.store(mm.scale.reveal()
							* (mt.posX.reveal() < tt.posX.reveal() ? -1 : 1));
				}
			}
			this.lastX = mt.posX.reveal();
		}

		@Override
		public void finish() {
			// no-op
		}

	}

	/**
	 * Job that walks the unit toward a reference unit until a measured gap falls to distance or
	 * below. With persistent set, it survives ticks where the unit cannot move instead of ending.
	 */
	public static class MaintainDistanceState extends TaskStack.Job {

		protected boolean persistent;
		protected SimpleSecureInt distance;
		protected SuggestTarget targetKind;
		protected boolean opposite;
		protected boolean requireBehind;
		private float lastX;

		public MaintainDistanceState(BaseAiController factory, TaskStack stack) {
			super(factory, stack);
		}

		/**
		 * argsDefault and argsWith both set opposite to true; argsDefault also sets persistent to
		 * false.
		 */
		public static Object[] argsDefault(SimpleSecureInt distance,
				SuggestTarget targetKind, boolean requireBehind) {
			return argsOf(false, distance, targetKind, true, requireBehind);
		}

		public static Object[] argsWith(boolean persistent,
				SimpleSecureInt distance, SuggestTarget targetKind,
				boolean requireBehind) {
			return argsOf(persistent, distance, targetKind, true, requireBehind);
		}

		public static Object[] argsOf(boolean persistent,
				SimpleSecureInt distance, SuggestTarget targetKind,
				boolean opposite, boolean requireBehind) {
			return new Object[] { persistent, distance, targetKind, opposite,
					requireBehind };
		}

		@Override
		public void start(Object[] arguments) {
			this.persistent = ((Boolean) arguments[0]).booleanValue();
			this.distance = (SimpleSecureInt) arguments[1];
			this.targetKind = (SuggestTarget) arguments[2];
			this.opposite = ((Boolean) arguments[3]).booleanValue();
			this.requireBehind = ((Boolean) arguments[4]).booleanValue();
			this.lastX = Float.MAX_VALUE;
		}

		@Override
		public void tick(float dt) {
			Entity me = this.factory.unit;
			Combatant ms = this.factory.getUnitStatus(me);
			// A persistent job stays on the stack while movement is blocked, waiting for the unit
			// to move again.
			if (!ms.status.movable) {
				if (!this.persistent) {
					this.stack.pop();
				}
				return;
			}
			Transform mt = this.factory.getTransform(me);
			Entity nb = this.factory.currentTarget;
			if (this.targetKind == SuggestTarget.Unit) {
				if (this.opposite) {
					nb = this.factory.systems.findLeftNeighbor(me,
							this.factory.side.getOpposite());
				} else {
					if (this.factory.getSide() == Side.Left) {
						nb = this.factory.systems.findOppositeEntity(
								this.factory.side, me);
					} else {
						nb = this.factory.systems.findFirstOnSide(
								this.factory.side, me);
					}
				}
			}
			if (mt.posX.reveal() == this.lastX) {
				this.stack.pop();
				return;
			}
			Scale mm = this.factory.getMovement(me);
			if (nb == null) {
				mm.x.store(0f);
				this.stack.pop();
				return;
			}
			Transform tt = this.factory.getTransform(nb);
			HitBox targetProfile = this.factory.getProfileOf(nb);
			float dd = 0f;
			float mxbx = mt.posX.reveal();
			float txbx = tt.posX.reveal();
			// Against a PreventAll or PreventEnemy hitbox, the gap is the distance to the nearer
			// box edge plus 100, capped at the centre distance. Example: a unit at 0 and a target
			// at 300 with width 150 give edges 150 and 450, so 150 + 100 = 250 beats 300; with
			// width 80 the edge sum 320 loses and the gap stays 300.
			switch (targetProfile.type) {
			case PreventAll:
			case PreventEnemy:
				float tbl = txbx - targetProfile.width;
				float tbr = txbx + targetProfile.width;
				float dll = Math.abs(mxbx - tbl);
				float drr = Math.abs(mxbx - tbr);
				dd = Math.min(dll, drr) + 100f;
				dd = Math.min(dd, Math.abs(mxbx - txbx));
				break;
			default:
				dd = Math.abs(mxbx - txbx);
				break;
			}
			// Close enough: stop and end.
			if (dd <= this.distance.reveal()) {
				mm.x.store(0f);
				this.stack.pop();
			} else if (this.requireBehind && !this.factory.isBehindSide(mt, ms)) {
				mm.x.store(0f);
				this.stack.pop();
			} else {
				float fx = mxbx;
				float nxb = txbx;
				// bd is true when the target is at smaller x, so the bound checked is the one the
				// unit walks toward.
				boolean bd = fx > nxb;
				if (TacticalContext.canMoveSafely(this.factory, mt,
						this.factory.getProfileOf(me), bd)) {
					mm.x.store(0f);
					this.stack.pop();
				} else {
					mm.x.store(mm.scale.reveal()
							* (mt.posX.reveal() < tt.posX.reveal() ? 1 : -1));
				}
			}
			this.lastX = mt.posX.reveal();
		}

		@Override
		public void finish() {
			// no-op
		}

	}

	/**
	 * Job that walks the unit to within 10 units of targetX. The direction is fixed in start from
	 * the position at that moment, so a unit pushed past the target keeps walking the same way
	 * until it reaches the margin or stops moving.
	 */
	public static class StopAtPositionState extends TaskStack.Job {

		protected boolean requireBehind;
		private float lastX;
		protected final SimpleSecureFloat targetX = new SimpleSecureFloat(0f);
		protected final SimpleSecureInt direction = new SimpleSecureInt(0);

		public StopAtPositionState(BaseAiController factory, TaskStack stack) {
			super(factory, stack);
		}

		public static Object[] argsOf(float targetX, boolean requireBehind) {
			return new Object[] { targetX, requireBehind };
		}

		@Override
		public void start(Object[] arguments) {
			this.targetX.store(((Float) arguments[0]).floatValue());
			this.requireBehind = ((Boolean) arguments[1]).booleanValue();
			Transform mt = this.factory.getTransform(this.factory.getEntity());
			// Example: starting at x 300 with targetX 0 stores -1, so the unit walks toward
			// smaller x.
			this.direction
					.store(mt.posX.reveal() > this.targetX.reveal() ? -1 : 1);
			this.lastX = Float.MAX_VALUE;
		}

		@Override
		public void tick(float dt) {
			Entity me = this.factory.getEntity();
			Combatant ms = this.factory.getUnitStatus(me);
			if (!ms.status.movable) {
				this.stack.pop();
				return;
			}
			Transform mt = this.factory.getTransform(me);
			Scale mm = this.factory.getMovement(me);
			if (this.lastX == mt.posX.reveal()) {
				this.stack.pop();
				return;
			}
			// Arrival tolerance of 10 units either side of targetX.
			if (Math.abs(mt.posX.reveal() - this.targetX.reveal()) <= 10f) {
				mm.x.store(0f);
				this.stack.pop();
			} else if (this.requireBehind && !this.factory.isBehindSide(mt, ms)) {
				mm.x.store(0f);
				this.stack.pop();
			} else {
				boolean isEdge = TacticalContext.canMoveSafely(this.factory,
						mt, this.factory.getProfileOf(me), this.direction
								.reveal() < 0);
				if (isEdge) {
					mm.x.store(0f);
					this.stack.pop();
				} else {
					mm.x.store(mm.scale.reveal() * this.direction.reveal());
				}
			}
			this.lastX = mt.posX.reveal();
		}

		@Override
		public void finish() {
			// no-op
		}

	}

	/**
	 * One-tick job that turns the unit toward currentTarget, flipped when the target is at smaller
	 * x. It changes nothing if the unit cannot move or the target is not targetable, and pops
	 * either way.
	 */
	public static class CheckFlipState extends TaskStack.Job {

		public CheckFlipState(BaseAiController factory, TaskStack stack) {
			super(factory, stack);
		}

		public static Object[] noArgs() {
			return new Object[] {};
		}

		@Override
		public void start(Object[] arguments) {
			// no-op
		}

		@Override
		public void tick(float dt) {
			if (this.factory.getUnitStatus(this.factory.getEntity()).status.movable
					&& this.factory.getUnitStatus(this.factory
							.getCurrentTarget()).status.targetable) {
				Transform mt = this.factory.getTransform(this.factory
						.getEntity());
				Transform tt = this.factory.getTransform(this.factory
						.getCurrentTarget());
				mt.flipped = tt.posX.reveal() < mt.posX.reveal();
			}
			this.stack.pop();
		}

		@Override
		public void finish() {
			// no-op
		}

	}

	/**
	 * One-tick job that faces the opposing-side unit found by findLeftNeighbor, measured not from
	 * the unit's centre but from its x plus its hitbox x offset as returned by mirrorX.
	 */
	public static class FaceTargetState extends TaskStack.Job {

		public FaceTargetState(BaseAiController factory, TaskStack stack) {
			super(factory, stack);
		}

		public static Object[] noArgs() {
			return new Object[] {};
		}

		@Override
		public void start(Object[] arguments) {
			// no-op
		}

		@Override
		public void tick(float dt) {
			Entity st = this.factory.getSystems().findLeftNeighbor(
					this.factory.getEntity(),
					this.factory.getSide().getOpposite());
			if (!this.factory.getUnitStatus(this.factory.getEntity()).status.movable
					|| st == null) {
				this.stack.pop();
				return;
			}
			Transform mt = this.factory.getTransform(this.factory.getEntity());
			HitBox ppf = this.factory.getProfileOf(this.factory.getEntity());
			float mfx = mt.posX.reveal() + mt.mirrorX(ppf.x);
			Transform et = this.factory.getTransform(st);
			mt.flipped = et.posX.reveal() < mfx;
			this.stack.pop();
		}

		@Override
		public void finish() {
			// no-op
		}

	}

	/**
	 * Job that does nothing for duration seconds of dt; a duration of zero or less ends it on the
	 * first tick.
	 */
	public static class WaitState extends TaskStack.Job {

		protected boolean active;
		protected final SecureFloat duration = new SecureFloat(0f);
		protected final SecureFloat elapsed = new SecureFloat(0f);

		public WaitState(BaseAiController factory, TaskStack stack) {
			super(factory, stack);
		}

		public static Object[] argsOf(float duration) {
			return new Object[] { duration };
		}

		@Override
		public void start(Object[] arguments) {
			this.duration.store(((Float) arguments[0]).floatValue());
			this.elapsed.store(0f);
			this.active = true;
		}

		@Override
		public void tick(float dt) {
			// active stops any tick that arrives after the pop from advancing the timer.
			if (!this.active)
				return;
			this.elapsed.store(this.elapsed.reveal() + dt);
			if (this.elapsed.reveal() >= this.duration.reveal()) {
				this.active = false;
				this.stack.pop();
				return;
			}
		}

		@Override
		public void finish() {
			// no-op
		}

	}

	/**
	 * Strategy with a flag that the queue helpers set before queueing; every subclass passes it to
	 * one of its jobs as requireBehind.
	 */
	public static abstract class ToggleState extends Strategy {

		protected boolean enabled = false;

		public ToggleState(BaseAiController factory) {
			super(factory);
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

	}

	/**
	 * Strategy that walks the unit to the x coordinate held in delay and then, with flipFirst,
	 * faces currentTarget. StopAtPositionState is pushed after the flip check, so it sits above it
	 * on the stack and runs first.
	 */
	public static class CooldownState extends ToggleState {

		protected final SimpleSecureFloat delay = new SimpleSecureFloat(0f);
		protected boolean flipFirst;

		public CooldownState(BaseAiController factory, boolean flipFirst) {
			super(factory);
			this.flipFirst = flipFirst;
		}

		@Override
		public void run(TaskStack stack) {
			if (this.flipFirst) {
				stack.push(stack.createWith(CheckFlipState.class,
						CheckFlipState.noArgs()));
			}
			// delay is passed as StopAtPositionState's target x, not as a time.
			stack.push(stack.createWith(StopAtPositionState.class,
					StopAtPositionState.argsOf(this.delay.reveal(),
							this.enabled)));
		}

		public void setDelay(float delay) {
			this.delay.store(delay);
		}

	}

	/**
	 * Strategy that walks the unit distance units toward its own side: smaller x for the left
	 * side, larger x for the right. The target is computed when run executes, from the position at
	 * that moment.
	 */
	public static class MoveAwayState extends Strategy {

		protected final SecureFloat distance;
		protected boolean flipFirst;

		public MoveAwayState(BaseAiController factory, float distance,
				boolean flipFirst) {
			super(factory);
			this.distance = new SecureFloat(distance);
			this.flipFirst = flipFirst;
		}

		@Override
		public void run(TaskStack stack) {
			Transform mt = this.ai
					.getTransform(this.ai.getEntity());
			// Example: a left-side unit at x 100 with distance 150 gets target -50.
			float tx = this.ai.getSide() == Side.Left ? mt.posX.reveal()
					- this.distance.reveal() : mt.posX.reveal() + this.distance
					.reveal();
			if (this.flipFirst) {
				stack.push(stack.createWith(CheckFlipState.class,
						CheckFlipState.noArgs()));
			}
			stack.push(stack.createWith(StopAtPositionState.class,
					StopAtPositionState.argsOf(tx, false)));
		}

		public void setDistance(float d) {
			this.distance.store(d);
		}

	}

	/**
	 * Strategy that pushes one WaitState of the stored duration.
	 */
	public static class WaitTimerState extends Strategy {

		private final SecureFloat duration;

		public WaitTimerState(BaseAiController factory, float duration) {
			super(factory);
			this.duration = new SecureFloat(duration);
		}

		@Override
		public void run(TaskStack stack) {
			stack.push(stack.createWith(WaitState.class,
					WaitState.argsOf(this.duration.reveal())));
		}

		public void setDuration(float duration) {
			this.duration.store(duration);
		}

	}

	/**
	 * Strategy that chases the nearest opposing unit for up to one second and then waits 0.25
	 * seconds; ChaseState is pushed last, so it runs first.
	 */
	public static class WaitAndStrikeState extends ToggleState {

		public WaitAndStrikeState(BaseAiController factory) {
			super(factory);
			this.enabled = false;
		}

		@Override
		public void run(TaskStack stack) {
			stack.push(stack.createWith(WaitState.class, WaitState.argsOf(0.25f)));
			stack.push(stack.createWith(ChaseState.class,
					ChaseState.argsOf(1f, this.enabled)));
		}

	}

	/**
	 * Strategy for one skill slot: it closes to the skill's suggested range, faces the opposing
	 * unit, attempts the skill and then waits 0.25 seconds, with the jobs pushed in reverse of
	 * that order.
	 */
	public static class LaneState extends ToggleState {

		protected boolean persistent = false;
		protected final SecureInt lane;
		protected Skill2 skill;

		public LaneState(BaseAiController factory, int laneIndex) {
			super(factory);
			this.lane = new SecureInt(laneIndex);
			// Reads the slot's Skill2 details once; every run takes suggestRange, suggestTarget
			// and lifeTime from them.
			this.skill = factory.getHeroDetails().skills[laneIndex].details;
		}

		@Override
		public void run(TaskStack stack) {
			stack.push(stack.createWith(WaitState.class, WaitState.argsOf(0.25f)));
			// persistent serves both as the attack job's retry flag and as the distance job's
			// persistent flag.
			stack.push(stack.createWith(TimedAttackState.class,
					TimedAttackState.attackDataWith(this.persistent,
							this.lane.reveal(), this.skill.lifeTime)));
			stack.push(stack.create(FaceTargetState.class));
			stack.push(stack.createWith(
					MaintainDistanceState.class,
					MaintainDistanceState.argsWith(this.persistent,
							this.skill.suggestRange, this.skill.suggestTarget,
							this.enabled)));
		}

		public void setPersistent(boolean persistent) {
			this.persistent = persistent;
		}

	}

	/**
	 * Strategy that keeps the unit about distance units from the nearest opposing unit, with a
	 * tolerance of 50 either way, and then faces its target and waits.
	 */
	public static class DistanceControlState extends ToggleState {

		private final SimpleSecureInt distance;

		public DistanceControlState(BaseAiController factory, int distance) {
			super(factory);
			this.distance = new SimpleSecureInt(distance);
			this.enabled = false;
		}

		@Override
		public void run(TaskStack stack) {
			Side side = this.ai.getSide();
			Entity me = this.ai.getEntity();
			Entity nb = null;
			if (side == Side.Left) {
				nb = this.ai.getSystems().findOppositeEntity(side, me);
			} else {
				nb = this.ai.getSystems().findFirstOnSide(side, me);
			}
			// With no opposing unit it only faces the target and waits half a second.
			if (nb == null) {
				stack.push(stack.createWith(WaitState.class, WaitState.argsOf(0.5f)));
				stack.push(stack.create(CheckFlipState.class));
				return;
			}
			stack.push(stack.createWith(WaitState.class, WaitState.argsOf(0.3f)));
			stack.push(stack.create(CheckFlipState.class));
			Transform mt = this.ai.getTransform(me);
			Transform mb = this.ai.getTransform(nb);
			// Example with distance 150: a left-side unit at 0 and an enemy at 400 give d = 400 >
			// 200, so it approaches; an enemy at 60 gives d = 60 < 100, so it backs away; d
			// between 100 and 200 adds no movement.
			float d = Math.abs(mt.posX.reveal() - mb.posX.reveal());
			if (side == Side.Left) {
				if (mt.posX.reveal() < mb.posX.reveal()) {
					if (d > this.distance.reveal() + 50) {
						stack.push(stack.createWith(
								MaintainDistanceState.class,
								MaintainDistanceState.argsDefault(
										new SimpleSecureInt(
												this.distance.reveal()),
										SuggestTarget.Unit, false)));
					} else if (d < this.distance.reveal() - 50) {
						stack.push(stack.createWith(
								MoveTowardTargetState.class,
								MoveTowardTargetState.argsWithTrue(
										new SimpleSecureInt(
												this.distance.reveal()),
										SuggestTarget.Unit, false)));
					}
				} else {
					// The unit is already past the enemy, so it is sent to a point distance units
					// on its own side of the enemy, with a second flip check to run after that
					// walk.
					stack.push(stack.create(CheckFlipState.class));
					stack.push(stack.createWith(
							StopAtPositionState.class,
							StopAtPositionState.argsOf(
									mb.posX.reveal() - this.distance.reveal(),
									this.enabled)));
				}
			} else {
				// Mirror of the left-side rules with the x comparisons reversed.
				if (mt.posX.reveal() > mb.posX.reveal()) {
					if (d > this.distance.reveal() + 50) {
						stack.push(stack.createWith(
								MaintainDistanceState.class,
								MaintainDistanceState.argsDefault(
										new SimpleSecureInt(
												this.distance.reveal()),
										SuggestTarget.Unit, false)));
					} else if (d < this.distance.reveal() - 50) {
						stack.push(stack.createWith(
								MoveTowardTargetState.class,
								MoveTowardTargetState.argsWithTrue(
										new SimpleSecureInt(
												this.distance.reveal()),
										SuggestTarget.Unit, false)));
					}
				} else {
					stack.push(stack.create(CheckFlipState.class));
					stack.push(stack.createWith(
							StopAtPositionState.class,
							StopAtPositionState.argsOf(
									mb.posX.reveal() + this.distance.reveal(),
									this.enabled)));
				}
			}
		}

		public void setDistance(int distance) {
			this.distance.store(distance);
		}

	}

	/**
	 * Strategy that walks toward the unit's own bound, then faces currentTarget and waits half a
	 * second.
	 */
	public static class IdleState extends Strategy {

		public IdleState(BaseAiController factory) {
			super(factory);
		}

		@Override
		public void run(TaskStack stack) {
			stack.push(stack.createWith(WaitState.class, WaitState.argsOf(0.5f)));
			stack.push(stack.createWith(CheckFlipState.class,
					CheckFlipState.noArgs()));
			stack.push(stack.createWith(ApproachEdgeState.class,
					ApproachEdgeState.noArgs()));
		}

	}

	/**
	 * StateSource base that refreshes one reused TacticalContext before each queue is built.
	 */
	public static abstract class AbstractController implements StateSource {

		protected BaseAiController ai;
		private TacticalContext context;
		protected final SecureFloat cooldown = new SecureFloat(0f);

		public AbstractController(BaseAiController factory) {
			this.ai = factory;
			this.context = new TacticalContext();
			// Think interval by difficulty, clamped to the last entry: difficulty 2 gives 60
			// seconds, difficulty 4 gives 20.
			this.cooldown.store(BaseAiController.THINK_INTERVALS[Math.min(
					BaseAiController.THINK_INTERVALS.length - 1,
					this.ai.difficulty.reveal() - 1)]);
		}

		@Override
		public LinkedList<Strategy> createQueue() {
			this.context.refresh(this.ai);
			return this.buildQueue(this.context);
		}

		protected abstract LinkedList<Strategy> buildQueue(TacticalContext tor);

		/**
		 * True while the controller's elapsedTime has not passed the think interval, e.g. during
		 * the first 30 seconds at difficulty 3; the queue helpers receive this result as their
		 * flip flag.
		 */
		protected boolean isCooldownDone() {
			return this.ai.elapsedTime.reveal() <= this.cooldown.reveal();
		}

		protected void queueLaneDefault(int laneIndex, LinkedList<Strategy> out) {
			this.queueLaneWith(false, laneIndex, out);
		}

		/**
		 * Queues this slot's LaneState with isCooldownDone as its enabled flag.
		 */
		protected void queueLaneWith(boolean persistent, int laneIndex,
				LinkedList<Strategy> out) {
			this.ai.queueLaneState(persistent, laneIndex,
					this.isCooldownDone(), out);
		}

	}

	/**
	 * Snapshot of the unit, its target, the tower, nearby units on both sides and per-lane counts,
	 * refilled by refresh before each decision and read by the controllers' queue methods.
	 */
	public static class TacticalContext {

		private BaseAiController ai;
		public Entity unit;
		public Transform unitTransform;
		public HitBox unitHitBox;
		public Entity target;
		public Transform targetTransform;
		public Entity tower;
		public Transform towerTransform;
		public HitBox towerHitBox;
		public Side side;
		public Entity neighbor;
		public Entity enemy;
		public Transform neighborTransform;
		public Transform enemyTransform;
		public final SecureInt ownLaneCount = new SecureInt(0);
		public int[] ownLanes;
		public final SecureInt ownLaneTotal = new SecureInt(0);
		public Entity oppositeNeighbor;
		public Transform oppositeNeighborTransform;
		public final SecureInt oppositeLaneCount = new SecureInt(0);
		public int[] oppositeLanes;
		public final SecureInt oppositeLaneTotal = new SecureInt(0);

		public TacticalContext() {
			// no-op
		}

		/**
		 * Left edge of the unit's reach: x minus the absolute hitbox offset and the width.
		 * Example: x 100, offset -10 and width 20 give 70.
		 */
		public static float minReach(Transform t, HitBox p) {
			return t.posX.reveal() - Math.abs(p.x) - p.width;
		}

		public static float maxReach(Transform t, HitBox p) {
			return t.posX.reveal() + Math.abs(p.x) + p.width;
		}

		/**
		 * True when moving in the given direction would put the reach within FAR_DISTANCE of that
		 * bound, which the jobs take as the signal to stop. Example: with a left bound of -1000, a
		 * reach of -960 is inside -950, so a leftward move returns true.
		 */
		public static boolean canMoveSafely(BaseAiController ai, Transform t,
				HitBox p, boolean leftMove) {
			if (leftMove) {
				return minReach(t, p) <= ai.systems.getLeftBound()
						+ BaseAiController.FAR_DISTANCE.reveal();
			} else {
				return maxReach(t, p) >= ai.systems.getRightBound()
						- BaseAiController.FAR_DISTANCE.reveal();
			}
		}

		// True while the unit's reach is still clear of its own side's bound.
		public boolean isEdgeClose() {
			// The exact negation of canMoveSafely toward the bound on the unit's own side.
			if (this.side == Side.Left) {
				return minReach(this.unitTransform, this.unitHitBox) > this.ai.systems
						.getLeftBound() + BaseAiController.FAR_DISTANCE.reveal();
			} else {
				return maxReach(this.unitTransform, this.unitHitBox) < this.ai.systems
						.getRightBound()
						- BaseAiController.FAR_DISTANCE.reveal();
			}
		}

		public boolean isFarFromTarget() {
			return this.isBeyondRange(400f);
		}

		/**
		 * No opposing neighbour counts as beyond any range.
		 */
		public boolean isBeyondRange(float range) {
			return this.oppositeNeighbor == null
					|| Math.abs(this.unitTransform.posX.reveal()
							- this.oppositeNeighborTransform.posX.reveal()) > range;
		}

		public boolean isNearTarget() {
			return this.isWithin(300f);
		}

		/**
		 * No opposing neighbour counts as not within range, so both tests treat a missing
		 * neighbour as far.
		 */
		public boolean isWithin(float range) {
			return this.oppositeNeighbor != null
					&& Math.abs(this.unitTransform.posX.reveal()
							- this.oppositeNeighborTransform.posX.reveal()) < range;
		}

		/**
		 * Same test as BaseAiController.isBehindSide but using the controller's side: negative x
		 * for the left side, positive for the right.
		 */
		public boolean isBehindLine() {
			if (this.side == Side.Left) {
				return this.unitTransform.posX.reveal() < 0f;
			}
			return this.unitTransform.posX.reveal() > 0f;
		}

		/**
		 * Entities that may be absent get null transforms, while the unit and target transforms
		 * are read directly.
		 */
		public void refresh(BaseAiController ai) {
			this.ai = ai;
			this.unit = ai.unit;
			this.target = ai.currentTarget;
			this.unitTransform = ai.transformMapper.get(this.unit);
			this.unitHitBox = ai.hitBoxMapper.get(this.unit);
			this.targetTransform = ai.transformMapper.get(this.target);
			this.tower = ai.game.getTowerEntity();
			this.towerTransform = this.tower != null ? ai.transformMapper
					.get(this.tower) : null;
			this.towerHitBox = this.tower != null ? ai.hitBoxMapper
					.get(this.tower) : null;
			this.side = ai.side;
			this.neighbor = ai.systems.findLeftNeighbor(this.unit, this.side);
			this.neighborTransform = this.neighbor != null ? ai.transformMapper
					.get(this.neighbor) : null;
			if (this.side == Side.Left) {
				this.enemy = ai.systems.findOppositeEntity(this.side, this.unit);
			} else {
				this.enemy = ai.systems.findFirstOnSide(this.side, this.unit);
			}
			this.enemyTransform = this.enemy != null ? ai.transformMapper
					.get(this.enemy) : null;
			// The lane arrays are new five-element arrays on each refresh, filled by countByLane,
			// whose return value is stored as the total; the opposing count passes target where
			// the own count passes unit.
			this.ownLaneCount.store(ai.systems.getSideCount(this.side) - 1);
			this.ownLanes = new int[5];
			this.ownLaneTotal.store(ai.systems.countByLane(this.side,
					this.ownLanes, this.unit));
			this.oppositeNeighbor = ai.systems.findLeftNeighbor(this.unit,
					this.side.getOpposite());
			this.oppositeNeighborTransform = this.oppositeNeighbor != null ? ai.transformMapper
					.get(this.oppositeNeighbor) : null;
			this.oppositeLaneCount.store(ai.systems.getSideCount(this.side
					.getOpposite()) - 1);
			this.oppositeLanes = new int[5];
			this.oppositeLaneTotal.store(ai.systems.countByLane(
					this.side.getOpposite(), this.oppositeLanes, this.target));
		}

		/**
		 * True with no enemy found, or when the unit is at greater x than the enemy on the left
		 * side and at smaller x on the right.
		 */
		public boolean hasRetreatRoom() {
			if (this.side == Side.Left) {
				return this.enemy == null
						|| this.unitTransform.posX.reveal() > this.enemyTransform.posX
								.reveal();
			}
			return this.enemy == null
					|| this.unitTransform.posX.reveal() < this.enemyTransform.posX
							.reveal();
		}

		public boolean isTargetFar() {
			return this.isEnemyFar(400f);
		}

		/**
		 * Uses the same-side neighbour from findLeftNeighbor rather than the opposing one, so
		 * isTargetFar and isFarFromTarget look at different units.
		 */
		public boolean isEnemyFar(float range) {
			return this.neighbor == null
					|| Math.abs(this.unitTransform.posX.reveal()
							- this.neighborTransform.posX.reveal()) > range;
		}

	}

	/**
	 * Controller that routes each decision to one of five abstract queue methods according to the
	 * TacticalContext.
	 */
	public static abstract class BaseController extends AbstractController {

		public BaseController(BaseAiController factory) {
			super(factory);
		}

		@Override
		protected LinkedList<Strategy> buildQueue(TacticalContext tor) {
			LinkedList<Strategy> out = new LinkedList<Strategy>();
			// Tests run in order: first update, same-side neighbour beyond 400, retreat room,
			// opposing neighbour beyond 400, and otherwise queueNoEnemy; both booleans are
			// computed before branching.
			if (this.ai.firstUpdate) {
				this.queueInitial(tor, out);
			} else if (tor.isTargetFar()) {
				this.queueFarEnemy(tor, out);
			} else {
				boolean canRetreat = tor.hasRetreatRoom();
				boolean farFromTarget = tor.isFarFromTarget();
				if (canRetreat) {
					this.queueBlocked(tor, out);
				} else if (farFromTarget) {
					this.queueCloseEnemy(tor, out);
				} else {
					this.queueNoEnemy(tor, out);
				}
			}
			return out;
		}

		protected abstract void queueCloseEnemy(TacticalContext tor,
				LinkedList<Strategy> out);

		protected abstract void queueNoEnemy(TacticalContext tor,
				LinkedList<Strategy> out);

		protected abstract void queueInitial(TacticalContext tor,
				LinkedList<Strategy> out);

		protected abstract void queueFarEnemy(TacticalContext tor,
				LinkedList<Strategy> out);

		protected abstract void queueBlocked(TacticalContext tor,
				LinkedList<Strategy> out);

		/**
		 * Retreats 200 units while the reach is clear of the unit's own bound, and otherwise
		 * defends.
		 */
		protected void queueByReach(TacticalContext tor, LinkedList<Strategy> out) {
			if (tor.isEdgeClose()) {
				this.ai.queueDefaultRetreat(out);
			} else {
				this.queueDefend(tor, out);
			}
		}

		/**
		 * Retreats delta units while the reach is clear of the unit's own bound, and otherwise
		 * waits 0.25 seconds.
		 */
		protected void queueSpacedMove(float delta, TacticalContext tor,
				LinkedList<Strategy> out) {
			if (tor.isEdgeClose()) {
				this.ai.queueRetreat(delta, out);
			} else {
				this.ai.queueWait(0.25f, out);
			}
		}

		/**
		 * Picks a distance that MoveAwayState, starting from the same position, turns into a point
		 * 50 units on the unit's own side of x = 0. A left-side unit at 120 gets 170 and target
		 * -50; a right-side unit at -120 gets 170 and target 50. The target is recomputed when the
		 * strategy runs, so movement in between shifts it.
		 */
		protected void queueRetreatStep(TacticalContext tor,
				LinkedList<Strategy> out) {
			float pos = tor.side == Side.Left ? tor.unitTransform.posX.reveal()
					: -tor.unitTransform.posX.reveal();
			pos += 50f;
			this.ai.queueRetreat(pos, out);
		}

		/**
		 * Uses slot 0 when getApproachTime reports it ready with a negative value, and otherwise
		 * idles.
		 */
		protected void queueDefend(TacticalContext tor, LinkedList<Strategy> out) {
			float requiredTimer = this.ai.getApproachTime(0);
			if (requiredTimer <= 0f) {
				this.ai.queueLane(0, this.isCooldownDone(), out);
			} else {
				this.ai.queueIdle(out);
			}
		}

		/**
		 * Like queueDefend, but instead of idling it waits the estimated time until slot 0 is
		 * ready.
		 */
		protected void queueSmartStrike(LinkedList<Strategy> out) {
			float requiredTimer = this.ai.getApproachTime(0);
			if (requiredTimer <= 0f) {
				this.ai.queueLane(0, this.isCooldownDone(), out);
			} else {
				this.ai.queueWait(requiredTimer, out);
			}
		}

	}

	/**
	 * Controller that mostly strikes or waits and uses skills only occasionally, with chances
	 * drawn from randomSource.
	 */
	public static class DefensiveController extends BaseController {

		/**
		 * Makes queueCloseEnemy alternate: after it queues a strike, the next call queues a 0.5
		 * second wait.
		 */
		protected boolean pendingWait = false;

		public DefensiveController(BaseAiController factory) {
			super(factory);
		}

		@Override
		protected void queueCloseEnemy(TacticalContext tor,
				LinkedList<Strategy> out) {
			if (this.pendingWait) {
				this.pendingWait = false;
				this.ai.queueWait(0.5f, out);
			} else {
				// nextInt(100) < 5 is a 5 percent chance; slot 0 is used only then, when it is
				// ready and the think interval has passed.
				if ((this.ai.randomSource.nextInt(100)) < 5
						&& this.ai.isLaneReady(0) && !this.isCooldownDone()) {
					this.ai.queueLane(0, this.isCooldownDone(), out);
				} else {
					this.pendingWait = true;
					this.ai.queueCooldown(this.isCooldownDone(), out);
				}
			}
		}

		@Override
		protected void queueNoEnemy(TacticalContext tor,
				LinkedList<Strategy> out) {
			if (tor.isBehindLine()) {
				if (tor.isNearTarget()) {
					if (this.ai.isLaneReady(0)) {
						this.ai.queueLane(0, this.isCooldownDone(), out);
					} else if ((this.ai.randomSource.nextInt(100)) < 10
							&& this.ai.isLaneReady(1)) {
						this.ai.queueLane(1, this.isCooldownDone(), out);
					} else {
						this.ai.queueWait(0.25f, out);
					}
				} else {
					// Both the skill and the distance strategy can be queued here; with addFirst
					// and pollLast the skill runs before the distance control.
					if ((this.ai.randomSource.nextInt(100)) < 5
							&& this.ai.isLaneReady(0)) {
						this.ai.queueLane(0, this.isCooldownDone(), out);
					}
					this.ai.queueDefaultDistance(this.isCooldownDone(), out);
				}
			} else {
				// Outside its own half, the unit steps back to 50 units on its own side of x = 0.
				this.queueRetreatStep(tor, out);
			}
		}

		@Override
		protected void queueInitial(TacticalContext tor, LinkedList<Strategy> out) {
			this.ai.queueWait(0.2f, out);
		}

		@Override
		protected void queueFarEnemy(TacticalContext tor,
				LinkedList<Strategy> out) {
			// Here the unit uses slot 0 only when the opposing neighbour is within 300 units and
			// the slot is ready; otherwise it idles.
			if (tor.isNearTarget() && this.ai.isLaneReady(0)) {
				this.ai.queueLane(0, this.isCooldownDone(), out);
			} else {
				this.ai.queueIdle(out);
			}
		}

		@Override
		protected void queueBlocked(TacticalContext tor,
				LinkedList<Strategy> out) {
			if (tor.isNearTarget() && this.ai.isLaneReady(0)) {
				this.ai.queueLane(0, this.isCooldownDone(), out);
			} else {
				this.ai.queueIdle(out);
			}
		}

	}

	/**
	 * Defensive controller with higher skill chances that prefers slot 1.
	 */
	public static class AggressiveController extends DefensiveController {

		public AggressiveController(BaseAiController factory) {
			super(factory);
		}

		@Override
		protected void queueCloseEnemy(TacticalContext tor,
				LinkedList<Strategy> out) {
			if (this.pendingWait) {
				this.pendingWait = false;
				this.ai.queueWait(0.5f, out);
			} else {
				// A 10 percent chance when either slot is ready; slot 1 wins if both are.
				if ((this.ai.randomSource.nextInt(100)) < 10
						&& (this.ai.isLaneReady(1) || this.ai.isLaneReady(0))) {
					if (this.ai.isLaneReady(1)) {
						this.ai.queueLane(1, this.isCooldownDone(), out);
					} else {
						this.ai.queueLane(0, this.isCooldownDone(), out);
					}
				} else {
					this.pendingWait = true;
					this.ai.queueCooldown(this.isCooldownDone(), out);
				}
			}
		}

		@Override
		protected void queueNoEnemy(TacticalContext tor,
				LinkedList<Strategy> out) {
			if (tor.isBehindLine()) {
				if (tor.isNearTarget()) {
					if (this.ai.isLaneReady(0) || this.ai.isLaneReady(1)) {
						// A 40 percent chance of slot 1 when it is ready, otherwise queueDefend,
						// which uses slot 0 if ready or idles.
						if ((this.ai.randomSource.nextInt(100)) < 40
								&& this.ai.isLaneReady(1)) {
							this.ai.queueLane(1, this.isCooldownDone(), out);
						} else {
							this.queueDefend(tor, out);
						}
					} else {
						if ((this.ai.randomSource.nextInt(100)) < 30
								&& this.ai.isLaneReady(1)) {
							this.ai.queueLane(1, this.isCooldownDone(), out);
						} else {
							this.ai.queueWait(0.25f, out);
						}
					}
				} else {
					// A 20 percent chance of slot 0 before the distance control is queued.
					if ((this.ai.randomSource.nextInt(100)) < 20
							&& this.ai.isLaneReady(0)) {
						this.ai.queueLane(0, this.isCooldownDone(), out);
					}
					this.ai.queueDefaultDistance(this.isCooldownDone(), out);
				}
			} else {
				this.queueRetreatStep(tor, out);
			}
		}

		@Override
		protected void queueInitial(TacticalContext tor, LinkedList<Strategy> out) {
			this.ai.queueWait(0.2f, out);
		}

	}

	/**
	 * Plain data holder pairing a skill slot and its Skill2 details with the enum classifications
	 * below; the constructor copies each argument into the public field of the same name.
	 */
	public static class PlanData {

		public enum Tier {
			Low, Medium, High
		}

		public enum Mode {
			Single, Multiple
		}

		public enum Stance {
			Mono, Bi
		}

		public enum Rank {
			Low, Medium, High
		}

		public enum Range {
			Short, Medium, Long
		}

		public int slot;
		public Skill2 skill;
		public Range range;
		public Rank rank;
		public Stance stance;
		public boolean enabled;
		public Mode mode;
		public Tier tier;

		public PlanData(int slot, Skill2 skill, Range range, Rank rank,
				Stance stance, boolean enabled, Mode mode, Tier tier) {
			this.slot = slot;
			this.skill = skill;
			this.range = range;
			this.rank = rank;
			this.stance = stance;
			this.enabled = enabled;
			this.mode = mode;
			this.tier = tier;
		}

	}

	public LinkedList<Strategy> getStateQueue() {
		return this.stateQueue;
	}

	public Combatant getUnitStatus(Entity unit) {
		return this.unitMapper.get(unit);
	}

	public BattleFieldSystem getSystems() {
		return this.systems;
	}

	public float getElapsedTime() {
		return this.elapsedTime.reveal();
	}

	public Strategy getCurrentState() {
		return this.currentState;
	}

	public Entity getEntity() {
		return this.unit;
	}

	/**
	 * Returns the SkillComponent, whereas getProfileOf returns the HitBox.
	 */
	public SkillComponent getProfile(Entity entity) {
		return this.statusMapper.get(entity);
	}

	public Hero getHero() {
		return this.hero;
	}

	public HeroDetails getHeroDetails() {
		return this.heroDetails;
	}

	public HitBox getProfileOf(Entity entity) {
		return this.hitBoxMapper.get(entity);
	}

	public Entity getCurrentTarget() {
		return this.currentTarget;
	}

	public Side getSide() {
		return this.side;
	}

	/**
	 * Source of a fresh strategy queue; initStates installs one per difficulty level.
	 */
	public static interface StateSource {
		LinkedList<Strategy> createQueue();
	}

	public Transform getTransform(Entity entity) {
		return this.transformMapper.get(entity);
	}

	public Scale getMovement(Entity entity) {
		return this.movementMapper.get(entity);
	}

	/**
	 * Returns -1 when the slot is ready, and otherwise the larger of the time to gain the missing
	 * points (divided by the SkillComponent's cooldown value) and the cooldown still left.
	 * Example: cost 50, points 20 and cooldown value 10 give 3; a cooldown of 5 with timer 4 gives
	 * 1; the result is 3. A zero cooldown value makes the float division yield infinity or NaN.
	 */
	protected float getApproachTime(int laneIndex) {
		if (this.isLaneReady(laneIndex)) {
			return -1f;
		}
		SkillComponent st = this.getProfile(this.getEntity());
		return Math.max((this.thresholds[laneIndex].reveal() - st.points
				.reveal()) / st.cooldown.reveal(),
				this.rangeScales[laneIndex].reveal()
						- this.cooldownTimers[laneIndex].reveal());
	}

	/**
	 * Maps an AiType to a concrete controller; Anubis and Bastet use the controllers package's
	 * DefensiveController, named in full to avoid the nested class of the same name, and any type
	 * not listed falls back to HeroController.
	 */
	public static BaseAiController create(AiType type,
			int difficulty, Entity entity, Hero hero,
			UpgradeData upgradeData, Equipment[] equipment,
			Equipment[] opponentEquipment, Side side, BattleSideController game,
			BattleFieldSystem systems, Entity target) {
		BaseAiController aiBehavior = null;
		switch (type) {
		case Achilles:
			aiBehavior = new CombatController(entity, hero, upgradeData,
					equipment, opponentEquipment, side, game, systems, target,
					difficulty);
			break;
		case Anubis:
		case Bastet:
			aiBehavior = new com.talvovex.slark.ingame.ai.esap.controllers.DefensiveController(entity, hero,
					upgradeData, equipment, opponentEquipment, side, game, systems,
					target, difficulty);
			break;
		case DefendTower:
			aiBehavior = new LaneController(entity, hero, upgradeData,
					equipment, opponentEquipment, side, game, systems, target,
					difficulty);
			break;
		case Leonidas:
		case Tyr:
		case Ymir:
			aiBehavior = new SupportAiController(entity, hero,
					upgradeData, equipment, opponentEquipment, side, game, systems,
					target, difficulty);
			break;
		case Odysseus:
			aiBehavior = new HeroController(entity, hero, upgradeData,
					equipment, opponentEquipment, side, game, systems, target,
					difficulty);
			break;
		case Offensive:
			aiBehavior = new SupportController(entity, hero, upgradeData,
					equipment, opponentEquipment, side, game, systems, target,
					difficulty);
			break;
		case Party:
			aiBehavior = new RangedAiController(entity, hero,
					upgradeData, equipment, opponentEquipment, side, game, systems,
					target, difficulty);
			break;
		case Thanatos:
			aiBehavior = new MeleeAiController(entity, hero,
					upgradeData, equipment, opponentEquipment, side, game, systems,
					target, difficulty);
			break;
		default:
			aiBehavior = new HeroController(entity, hero, upgradeData,
					equipment, opponentEquipment, side, game, systems, target,
					difficulty);
			break;
		}
		return aiBehavior;
	}

	public World getWorld() {
		return this.world;
	}

	@Override
	public TaskStack.Job create(Class<? extends TaskStack.Job> taskClass) {
		try {
			TaskStack.Job result = taskClass.getConstructor(BaseAiController.class,
					TaskStack.class).newInstance(this, this.stateMachine);
			return result;
		} catch (Exception ex) {
			throw new RuntimeException(
					TextFormat.join("Can not create state by state class ",
							taskClass.getName()), ex);
		}
	}

	/**
	 * initStates runs before thresholds, rangeScales, cooldownTimers and the shared strategies are
	 * assigned, so an override must not read them; difficulty and stateMachine are already set.
	 */
	public BaseAiController(Entity entity, Hero hero,
			UpgradeData upgradeData, Equipment[] equipment,
			Equipment[] opponentEquipment, Side side, BattleSideController game,
			BattleFieldSystem systems, Entity target, int difficulty) {
		this.unit = entity;
		this.hero = hero;
		this.heroDetails = hero.loadDetails();
		this.side = side;
		this.game = game;
		this.systems = systems;
		this.currentTarget = target;
		this.difficulty = new SecureInt(difficulty);
		this.world = entity.getWorld();
		this.transformMapper = this.world.getMapper(Transform.class);
		this.movementMapper = this.world.getMapper(Scale.class);
		this.unitMapper = this.world.getMapper(Combatant.class);
		this.statusMapper = this.world.getMapper(SkillComponent.class);
		this.hitBoxMapper = this.world.getMapper(HitBox.class);
		this.stateQueue = null;
		this.currentState = null;
		this.stateMachine = new TaskStack(this);
		this.firstUpdate = true;
		// Example: difficulty 3 selects 0.5555556.
		this.speedScale.store(BaseAiController.REACTION_SCALES[Math.min(
				BaseAiController.REACTION_SCALES.length - 1, difficulty - 1)]
				.reveal());
		this.initStates();
		Skill[] ms = this.heroDetails.skills;
		this.thresholds = new SimpleSecureFloat[ms.length];
		this.rangeScales = new SimpleSecureFloat[ms.length];
		this.cooldownTimers = new SimpleSecureFloat[ms.length];
		for (int i = 0; i < ms.length; i++) {
			this.thresholds[i] = new SimpleSecureFloat(0f);
			this.rangeScales[i] = new SimpleSecureFloat(0f);
			this.cooldownTimers[i] = new SimpleSecureFloat(0f);
		}
		// Each slot's cost and cooldown come from UpgradeCalculator with the upgrade and equipment
		// data; starting the timer at the cooldown makes the slot ready at once if points allow.
		for (int i = 0, l = this.rangeScales.length; i < l; i++) {
			this.thresholds[i].store(UpgradeCalculator.getSkillManaCost(
					this.heroDetails.skills[i], upgradeData, equipment));
			this.rangeScales[i].store(UpgradeCalculator
					.getSkillCooldown(this.heroDetails.skills[i],
							upgradeData, equipment, opponentEquipment));
			this.cooldownTimers[i].store(this.rangeScales[i].reveal());
		}
		this.waitState = new WaitTimerState(this, 1f);
		this.moveState = new MoveAwayState(this, 150f, true);
		this.approachState = new CooldownState(this, true);
		this.strikeState = new WaitAndStrikeState(this);
		this.distanceState = new DistanceControlState(this, 150);
		this.idleState = new IdleState(this);
		// Lanes are built last; each LaneState reads its slot from heroDetails.
		this.laneStates = this.createLanes();
	}

	/**
	 * Takes the first non-null, active entry of targets; if none is active, currentTarget stays as
	 * it was.
	 */
	private void refreshTarget() {
		Entity[] pts = this.targets;
		if (pts == null)
			return;
		for (int i = 0, l = pts.length; i < l; i++) {
			if (this.targets[i] != null) {
				if (this.targets[i].isActive()) {
					this.currentTarget = this.targets[i];
					break;
				}
			}
		}
	}

	/**
	 * Uses the Combatant's side: negative x counts as behind for the left side, positive x for the
	 * right.
	 */
	protected boolean isBehindSide(Transform mt, Combatant ms) {
		if (ms.side == Side.Left) {
			return mt.posX.reveal() < 0f;
		} else {
			return mt.posX.reveal() > 0f;
		}
	}

	/**
	 * With a positive cost and a status present, a true alive flag makes the slot not ready.
	 * Otherwise the slot is ready when points are at least the cost and the timer is at least the
	 * cooldown, so a zero-cost slot depends on the timer alone.
	 */
	protected boolean isLaneReady(int laneIndex) {
		float requiredMana = this.thresholds[laneIndex].reveal();
		Combatant ms = this.getUnitStatus(this.getEntity());
		SkillComponent st = this.getProfile(this.getEntity());
		if (requiredMana > 0f && ms != null) {
			if (ms.alive) {
				return false;
			}
		}
		return st.points.reveal() >= requiredMana
				&& this.cooldownTimers[laneIndex].reveal() >= this.rangeScales[laneIndex]
						.reveal();
	}

	/**
	 * Asks the difficulty's StateSource for a queue, puts in a new 0.5 second WaitTimerState when
	 * it returns null or an empty list, and runs the last element, which is the first one queued.
	 */
	public void pickState() {
		this.stateQueue = this.pollStates();
		if (this.stateQueue == null) {
			this.stateQueue = new LinkedList<Strategy>();
		}
		if (this.stateQueue.size() == 0) {
			this.stateQueue.addLast(new WaitTimerState(this, 0.5f));
		}
		if (this.stateQueue != null) {
			this.currentState = this.stateQueue.pollLast();
			this.currentState.run(this.stateMachine);
		}
	}

	protected void resetCooldown(int laneIndex) {
		this.cooldownTimers[laneIndex].store(0f);
	}

	/**
	 * Every queue helper adds with addFirst, so the first strategy queued in a decision is the
	 * first that pollLast takes.
	 */
	protected void queueRetreat(float distance, LinkedList<Strategy> out) {
		this.moveState.setDistance(distance);
		out.addFirst(this.moveState);
	}

	protected void queueDefaultRetreat(LinkedList<Strategy> out) {
		this.queueRetreat(200f, out);
	}

	/**
	 * delay becomes CooldownState's target x, and flip becomes its requireBehind.
	 */
	protected void queueApproach(float delay, boolean flip,
			LinkedList<Strategy> out) {
		this.approachState.setDelay(delay);
		this.approachState.setEnabled(flip);
		out.addFirst(this.approachState);
	}

	protected void queueIdle(LinkedList<Strategy> out) {
		out.addFirst(this.idleState);
	}

	public BaseAiController setTargets(Entity[] targets) {
		this.targets = targets;
		return this;
	}

	protected void queueDistance(int distance, boolean flip,
			LinkedList<Strategy> out) {
		this.distanceState.setDistance(distance);
		this.distanceState.setEnabled(flip);
		out.addFirst(this.distanceState);
	}

	protected void queueDefaultDistance(boolean flip, LinkedList<Strategy> out) {
		this.queueDistance(200, flip, out);
	}

	protected void queueWait(float delay, LinkedList<Strategy> out) {
		this.waitState.setDuration(delay);
		out.addFirst(this.waitState);
	}

	protected void queueShortWait(LinkedList<Strategy> out) {
		this.queueWait(0.5f, out);
	}

	protected void queueLane(int laneIndex, boolean flip,
			LinkedList<Strategy> out) {
		this.queueLaneState(false, laneIndex, flip, out);
	}

	protected void queueLaneState(boolean persistent, int laneIndex,
			boolean flip, LinkedList<Strategy> out) {
		this.laneStates[laneIndex].setEnabled(flip);
		this.laneStates[laneIndex].setPersistent(persistent);
		out.addFirst(this.laneStates[laneIndex]);
	}

	protected void queueCooldown(boolean flip, LinkedList<Strategy> out) {
		this.strikeState.setEnabled(flip);
		out.addFirst(this.strikeState);
	}

	/**
	 * Default: one StateSource returning an empty list, which makes pickState fall back to a
	 * half-second wait every time.
	 */
	protected void initStates() {
		this.stateFactories = new StateSource[] { new StateSource() {
			@Override
			public LinkedList<Strategy> createQueue() {
				return new LinkedList<Strategy>();
			}
		} };
	}

	/**
	 * Example: with three sources, difficulty 2 uses index 1 and any difficulty of 3 or more uses
	 * index 2; with the default single source every valid difficulty uses index 0.
	 */
	protected LinkedList<Strategy> pollStates() {
		if (this.difficulty.reveal() >= this.stateFactories.length) {
			return this.stateFactories[this.stateFactories.length - 1]
					.createQueue();
		} else {
			return this.stateFactories[this.difficulty.reveal() - 1]
					.createQueue();
		}
	}

	protected LaneState[] createLanes() {
		LaneState[] out = new LaneState[this.heroDetails.skills.length];
		for (int i = 0, l = out.length; i < l; i++) {
			out[i] = new LaneState(this, i);
		}
		return out;
	}

	@Override
	public void update(float dt) {
		// Nothing advances while the unit or the target is inactive; a new target is sought only
		// when the target is the inactive one, and it takes effect on the next call.
		if (!this.unit.isActive() || !this.currentTarget.isActive()) {
			if (!this.currentTarget.isActive()) {
				this.refreshTarget();
			}
			return;
		}
		this.onPreUpdate(dt);
		this.elapsedTime.store(this.elapsedTime.reveal() + dt);
		// Example: at difficulty 1 the scale is 0.4, so a 5 second cooldown takes 12.5 seconds of
		// dt.
		for (int i = 0, l = this.cooldownTimers.length; i < l; i++) {
			this.cooldownTimers[i].store(this.cooldownTimers[i].reveal()
					+ this.speedScale.reveal() * dt);
		}
		// The first queue is built while firstUpdate is still true.
		if (this.firstUpdate) {
			this.pickState();
			this.firstUpdate = false;
		}
		if (this.stateMachine.size() > 0) {
			this.stateMachine.update(dt);
		}
		// When the stack empties the next queued strategy runs; only an empty queue triggers a new
		// decision, so a whole queue plays out before the controller decides again.
		if (this.stateMachine.size() == 0) {
			if (this.stateQueue != null && this.stateQueue.size() > 0) {
				this.currentState = this.stateQueue.pollLast();
				this.currentState.run(this.stateMachine);
			} else {
				this.pickState();
			}
		}
		this.onUpdate(dt);
	}

	/**
	 * Hook run after the stack and queue are processed; it is skipped on calls where the unit or
	 * target is inactive.
	 */
	protected void onUpdate(float dt) {

	}

	/**
	 * Hook run before time and cooldowns advance, with the same inactive-unit skip.
	 */
	protected void onPreUpdate(float dt) {

	}

}
