/*
 * Pooled, persistent command that carries up to five optional boxed floats and an optional flag.
 * Three factories fill a prefix of them and leave the rest null.
 */
package com.talvovex.slark.entitycommands;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class PropertiesCommand extends EntityCommand {
    public Float valueA;
    public Float valueB;
    public Float valueC;
    public Float valueD;
    public Float valueE;
    public Boolean flag;

    /**
     * Shorthand for obtainFull with valueC and flag both null.
     */
    public static PropertiesCommand obtain(Float valueA, Float valueB) {
        return obtainFull(valueA, valueB, null, null);
    }

    public static PropertiesCommand obtainWithThird(Float valueA, Float valueB, Float valueC) {
        return obtainFull(valueA, valueB, valueC, null);
    }

    /**
     * Assigns every field, including valueD and valueE, which no factory fills, so a reused
     * instance carries nothing from its last use. For example, obtainWithThird(1f, 2f, 3f) gives
     * A=1, B=2, C=3, with D, E and flag null.
     */
    public static PropertiesCommand obtainFull(Float valueA, Float valueB, Float valueC, Boolean flag) {
        PropertiesCommand command = pool.obtain();
        command.valueA = valueA;
        command.valueB = valueB;
        command.valueC = valueC;
        command.flag = flag;
        command.valueD = null;
        command.valueE = null;
        return command;
    }

    private static ObjectPool<PropertiesCommand> pool = PoolManager.register(new ObjectPool<PropertiesCommand>(2,
        new PoolFactory<PropertiesCommand>() {
            @Override
            public PropertiesCommand create() {
                return new PropertiesCommand();
            }
        }));

    private PropertiesCommand() {
        super(true);
    }
}
