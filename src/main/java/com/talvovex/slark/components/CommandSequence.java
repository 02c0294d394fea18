/*
 * Holds a keyed batch of entity commands that are released in two stages as a timed action
 * progresses. The `update` and `complete` calls pass a key and an elapsed fraction. While the key
 * matches, commands before `startIndex` are added to the caller's queue once `triggerTime` is
 * reached, and the remainder once elapsed reaches 1 or `complete` is called. A different key, an
 * explicit `cancel`, or returning the object to its pool instead executes and frees every command
 * not yet handed out. Instances come from a shared pool, and `obtain` allocates the command list
 * only on first use.
 */
package com.talvovex.slark.components;

import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.entitycommands.EntityCommand;

public class CommandSequence extends PooledComponent {

    private static ObjectPool<CommandSequence> pool = PoolManager.register(new ObjectPool<>(2,
            new PoolFactory<CommandSequence>() {
                @Override
                public CommandSequence create() {
                    return new CommandSequence();
                }
            }));

    /**
     * The list is created once per pooled instance and then reused, so a recycled sequence keeps
     * its backing array but starts empty and keyless.
     */
    public static CommandSequence obtain() {
        CommandSequence sequence = pool.obtain();
        if (sequence.commands == null) {
            sequence.commands = new Array<>(2);
        }
        sequence.clearState();
        return sequence;
    }

    private CommandSequence() {
    }

    /**
     * Leaves `startIndex` untouched; it only matters while `key` is set, and `configure` always
     * rewrites it.
     */
    private void clearState() {
        this.key = null;
        this.triggerTime = 0;
        this.commands.clear();
        this.finished = false;
    }

    /**
     * Releasing to the pool runs any pending commands through `cancel`, so they are executed
     * rather than silently dropped.
     */
    @Override
    protected void reset() {
        cancel();
    }

    public String key;
    public float triggerTime;
    public Array<EntityCommand> commands;
    public int startIndex;
    public boolean finished;

    // Hands out the commands before startIndex once elapsed reaches triggerTime, the rest once elapsed reaches 1.
    public void update(String key, float elapsed, CommandQueue results) {
        if (this.key == null) {
            return;
        } else if (this.key.equals(key)) {
            // Example: with four commands, `startIndex` 2 and `triggerTime` 0.5, an elapsed of 0.6
            // queues commands 0 and 1. At 1.0 commands 2 and 3 are queued and the state is
            // cleared. A single jump from 0.2 to 1.0 passes both checks in the same call.
            if (!this.finished && elapsed >= this.triggerTime) {
                results.addRange(this.commands, 0, this.startIndex);
                this.finished = true;
            }
            // Reaching the non-finished branch requires `triggerTime` above 1, in which case every
            // command is released together.
            if (elapsed >= 1) {
                if (!this.finished) {
                    results.addAll(this.commands);
                } else {
                    results.addRange(this.commands, this.startIndex, this.commands.size);
                }
                clearState();
            }
        } else {
            cancel();
        }
    }

    /**
     * Ends the sequence early, provided `triggerTime` has been reached. If elapsed is still below
     * `triggerTime`, nothing is queued and the state is kept for later calls.
     */
    public void complete(String key, float elapsed, CommandQueue results) {
        if (this.key == null) {
            return;
        } else if (this.key.equals(key)) {
            if (elapsed >= this.triggerTime) {
                if (!this.finished) {
                    results.addAll(this.commands);
                } else {
                    results.addRange(this.commands, this.startIndex, this.commands.size);
                }
                clearState();
            }
        } else {
            cancel();
        }
    }

    /**
     * Runs `execute` and then `free` directly, without queueing. When `finished` is set, the
     * commands before `startIndex` were already handed out, so only those from `startIndex` onward
     * run.
     */
    public void cancel() {
        if (this.commands != null) {
            for (int i = this.finished ? this.startIndex : 0, size = this.commands.size; i < size; ++i) {
                EntityCommand command = this.commands.get(i);
                command.execute();
                command.free();
            }
        }
        clearState();
    }

    public boolean isActive() {
        return this.key != null && this.commands.size > 0;
    }

    /**
     * Passing the array size as `startIndex` puts every command in the first batch, so nothing
     * remains for elapsed 1.
     */
    public void start(String key, float triggerTime, Array<EntityCommand> commands) {
        this.configure(key, triggerTime, commands, commands.size);
    }

    /**
     * Any still-active sequence is cancelled first, so its leftover commands run before being
     * replaced. Null entries are skipped, but `startIndex` is stored exactly as given.
     */
    public void configure(String key, float triggerTime, Array<EntityCommand> commands, int startIndex) {
        if (isActive()) {
            cancel();
        }
        this.key = key;
        this.triggerTime = triggerTime;
        this.commands.clear();
        if (commands != null) {
            for (EntityCommand command : commands) {
                if (command != null) {
                    this.commands.add(command);
                }
            }
        }
        this.startIndex = startIndex;
        this.finished = false;
    }

    /**
     * With a non-null command, `startIndex` is 1, so that command is released at `triggerTime`.
     * With null, the sequence holds no commands and `isActive` reports false.
     */
    public void startWithCommand(String key, float triggerTime, EntityCommand command) {
        this.configure(key, triggerTime, null, command != null ? 1 : 0);
        if (command != null) {
            this.commands.add(command);
        }
    }
}
