/*
 * Pooled, non-persistent command that groups child commands under a name and a duration. Executing
 * it runs each child in list order, frees each one and then empties the list. The children array
 * is created once per pooled instance and reused across obtains, and both reset() and execute()
 * clear it.
 */
package com.talvovex.slark.entitycommands;

import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class SequenceCommand extends EntityCommand {
    public String name;
    public float duration;
    public int childCount;
    public Array<EntityCommand> children;

    /**
     * children must be non-null here, because its size is read to become childCount.
     */
    public static SequenceCommand obtain(String name, float duration, Array<EntityCommand> children) {
        return obtainFull(name, duration, children, children.size);
    }

    /**
     * childCount is stored as given and never checked against the list contents. obtainWithChild
     * passes 1 or 0 to match its single optional child.
     */
    public static SequenceCommand obtainFull(String name, float duration, Array<EntityCommand> children, int childCount) {
        SequenceCommand command = pool.obtain();
        command.name = name;
        command.duration = duration;
        if (command.children == null) {
            command.children = new Array<EntityCommand>(2);
        }
        if (children != null) {
            command.children.addAll(children);
        }
        command.childCount = childCount;
        return command;
    }

    public static SequenceCommand obtainWithChild(String name, float duration, EntityCommand child) {
        SequenceCommand command = obtainFull(name, duration, null, (child != null? 1 : 0));
        if (child != null) {
            command.children.add(child);
        }
        return command;
    }

    @Override
    protected void reset() {
        super.reset();
        children.clear();
    }

    /**
     * count is read once before the loop, and null entries are skipped without being freed. Each
     * non-null child is executed before it is freed, and clear() then drops the references to the
     * freed children.
     */
    @Override
    public void execute() {
        int count = children.size;
        for (int i = 0; i < count; ++i) {
            EntityCommand c = children.get(i);
            if (c != null) {
                c.execute();
                c.free();
            }
        }
        children.clear();
    }

    private static ObjectPool<SequenceCommand> pool = PoolManager.register(new ObjectPool<SequenceCommand>(2, new PoolFactory<SequenceCommand>() {
        @Override
        public SequenceCommand create() {
            return new SequenceCommand();
        }
    }));

    private SequenceCommand() {
        super(false);
    }
}
