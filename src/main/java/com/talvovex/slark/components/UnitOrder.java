/*
 * Pooled component describing an order for a unit. It holds the unit's side, strength, level,
 * optional source id and equipment effects, plus an optional skill target with an attached entity
 * command. The component owns that command: `reset` frees it, whereas `clearTarget` only drops the
 * reference.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.entitycommands.EntityCommand;
import com.talvovex.slark.ingame.model.Side;

public class UnitOrder extends PooledComponent {

    private static ObjectPool<UnitOrder> pool = PoolManager.register(new ObjectPool<>(2,
            new PoolFactory<UnitOrder>() {
                @Override
                public UnitOrder create() {
                    return new UnitOrder();
                }
            }));

    public static UnitOrder obtain(Side side, float strength) {
        return obtainWithEffects(side, strength, null);
    }

    /**
     * Every field is reinitialised, `level` to 0 and the target to null. The `effects` array
     * reference is stored as passed and may be null.
     */
    public static UnitOrder obtainWithEffects(Side side, float strength, Equipment[] effects) {
        UnitOrder result = pool.obtain();
        result.side = side;
        result.strength.store(strength);
        result.active = true;
        result.sourceId = null;
        result.level.store(0);
        result.target = null;
        result.command = null;
        result.effects = effects;
        return result;
    }

    private UnitOrder() {
    }

    /**
     * Frees the owned command back to its pool before clearing it; `clearTarget` does not free it.
     */
    @Override
    protected void reset() {
        target = null;
        if (command != null) {
            command.free();
            command = null;
        }
    }

    /**
     * Drops both references without calling `free` on the command.
     */
    public void clearTarget() {
        this.target = null;
        this.command = null;
    }

    public void assign(Skill target, EntityCommand command) {
        this.target = target;
        this.command = command;
    }

    public Side side;
    public final SecureFloat strength = new SecureFloat(0.0F);
    public boolean active;
    public Integer sourceId;
    public SecureInt level = new SecureInt(0);
    public Skill target;
    public EntityCommand command;
    public Equipment[] effects;
}
