/*
 * Pooled component holding an entity's combat state: side, kind, visibility, current status with
 * its timer, and several counters. init draws an instance from the pool and overwrites every
 * field, since pooled instances keep their old values, and obtain is the shortcut with level zero
 * and visible set. applyStatus and setStatus change the status and its timer together. The two
 * enums give fixed capability flags per status and per kind.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.model.Side;

public class Combatant extends PooledComponent {

    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;

    private static ObjectPool<Combatant> pool = PoolManager
            .register(new ObjectPool<Combatant>(2, new PoolFactory<Combatant>() {
                @Override
                public Combatant create() {
                    return new Combatant();
                }
            }));

    /**
     * Same as init with LEVEL_ZERO and visible set to true.
     */
    public static Combatant obtain(Side _side, EntityKind _kind) {
        return init(_side, _kind, LEVEL_ZERO, true);
    }

    public static Combatant init(Side _side, EntityKind _kind, int _level, boolean _visible) {
        Combatant it = pool.obtain();
        it.side = _side;
        it.kind = _kind;
        it.team = _level;
        it.visible = _visible;
        it.status = UnitStatus.Normal;
        it.statusTimer = 0f;
        it.alive = true;
        it.stunTime = 0;
        it.attackCount = 0;
        it.speedMultiplier = 1f;
        it.hitCount = 0;
        // lastStatus starts equal to the initial status, Normal, with its timer at 0.
        it.lastStatus = it.status;
        it.lastTimer = 0;
        return it;

    }

    /**
     * Flags are in constructor order targetable, movable, actionable, damageable, selectable.
     * Attacking and Stun block targeting and movement, and Invisible blocks only actions.
     */
    public enum UnitStatus {

        Normal(true, true, true, true, true),

        Attacking(false, false, true, true, true),

        Invisible(true, true, false, true, true),

        Stun(false, false, true, true, true);

        private UnitStatus(boolean _targetable, boolean _movable, boolean _actionable, boolean _damageable, boolean _selectable) {
            this.targetable = _targetable;
            this.movable = _movable;
            this.actionable = _actionable;
            this.damageable = _damageable;
            this.selectable = _selectable;
        }

        public final boolean targetable;
        public final boolean movable;
        public final boolean actionable;
        public final boolean damageable;
        public final boolean selectable;
    }

    /**
     * Flags are in constructor order hasBody, targetable, movable, collidable, persistent, and
     * Hero is the only persistent kind.
     */
    public enum EntityKind {
        Unit(true, true, true, true, false),
        Hero(true, true, true, true, true),

        Ammo(false, false, false, false, false),
        Skill(false, false, false, false, false),
        SkillShooter(false, true, false, false, false),

        Tower(true, true, false, false, false),
        DeadEntity(false, true, false, false, false),
        Cosmetic(true, true, false, false, false);

        public final boolean hasBody;
        public final boolean targetableKind;        // can be targeted or not
        public final boolean movableKind;
        public final boolean collidable;            // has collision handling or not
        public final boolean persistent;            // persistent entity or not

        EntityKind(boolean _hasBody, boolean _targetabkleKind, boolean _movableKind, boolean _collidable, boolean _persistent) {
            this.hasBody = _hasBody;
            this.targetableKind = _targetabkleKind;
            this.movableKind = _movableKind;
            this.collidable = _collidable;
            this.persistent = _persistent;
        }

    }

    public Side side;
    public EntityKind kind;
    public int team;
    public boolean visible;
    public UnitStatus status;

    public float statusTimer;

    public boolean alive;

    public float stunTime;
    public int attackCount;

    public float speedMultiplier;
    public int hitCount;

    public UnitStatus lastStatus;
    public float lastTimer;

    private Combatant() {
    }

    /**
     * Passes a zero timer without appending, so a new status starts at 0 and an unchanged status
     * keeps its timer, because max(0, t) is t.
     */
    public void setStatus(UnitStatus _status) {
        applyStatus(_status, 0, false);
    }

    /**
     * A different status replaces the current one and restarts its timer at 0 before the new time
     * is applied. Example with Stun at 1.5: applyStatus(Stun, 1, false) keeps 1.5,
     * applyStatus(Stun, 1, true) gives 2.5, and applyStatus(Attacking, 1, false) gives Attacking
     * at 1.
     */
    public void applyStatus(UnitStatus _status, float _timer, boolean _append) {
        if (_status != status) {
            status = _status;
            statusTimer = 0;
        }

        // Either extend the timer or keep the longer of the two
        if (_append) {
            statusTimer += _timer;
        } else {
            statusTimer = Math.max(_timer, statusTimer);
        }

    }

}
