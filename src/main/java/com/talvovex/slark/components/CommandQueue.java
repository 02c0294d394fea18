/*
 * Holds a pooled, lazily allocated list of entity commands for one entity. The add methods create
 * the list on first use and skip null entries. Returning the component to its pool runs every
 * queued command once, frees it and empties the list, which is kept for reuse. transferMarked
 * moves the commands flagged persistent from each of two queues into the other.
 */
package com.talvovex.slark.components;

import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.entitycommands.EntityCommand;

import java.util.Iterator;

public class CommandQueue extends PooledComponent {

	// --------------------------------------------------------------
	// Properties
	// --------------------------------------------------------------

	private static ObjectPool<CommandQueue> instancePool = PoolManager.register(new ObjectPool<CommandQueue>(2,
			new PoolFactory<CommandQueue>() {
				@Override
				public CommandQueue create() {
					return new CommandQueue();
				}
			}));

	public static CommandQueue obtain() {
		return instancePool.obtain();
	}

	/** Swaps the persistent commands of the two queues. */
	public static void transferMarked(CommandQueue com1, CommandQueue com2) {
		// With neither list allocated there is nothing to move, so no list is created.
		if (com1.commands == null && ( com2.commands == null )) {
			return;
		}
		// Only one list can be null at this point, because the both-null case has already
		// returned; creating it lets both loops below iterate without a null check.
		if (com1.commands == null) {
			com1.commands = new Array<EntityCommand>();
		} else
			if (com2.commands == null) {
				com2.commands = new Array<EntityCommand>();
			}

		// Persistent commands are collected into separate arrays before appending, so a command
		// moved into a queue is not picked up again when that queue is scanned.
		Array<EntityCommand> com1Marked = new Array<EntityCommand>();
		Array<EntityCommand> com2Marked = new Array<EntityCommand>();

		// Removal goes through the iterator so the array is not changed behind the loop.
		for (Iterator<EntityCommand> itr = com1.commands.iterator(); itr.hasNext();) {
			EntityCommand cmd = itr.next();
			if (cmd.persistent) {
				com1Marked.add(cmd);
				itr.remove();
			}
		}

		for (Iterator<EntityCommand> itr = com2.commands.iterator(); itr.hasNext();) {
			EntityCommand cmd = itr.next();
			if (cmd.persistent) {
				com2Marked.add(cmd);
				itr.remove();
			}
		}

		// Example: com1 [a, P1] and com2 [P2, b] become com1 [a, P2] and com2 [b, P1].
		// Non-persistent commands keep their order, and moved commands go at the end.
		com1.commands.addAll(com2Marked);
		com2.commands.addAll(com1Marked);
	}

	public Array<EntityCommand> commands;

	// --------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------

	@Override
	protected void reset() {
		// Each pending command is executed before it is freed, so queued work still runs once when
		// the component is recycled.
		if (this.commands != null) {
			int size = this.commands.size;
			for (int i = 0; i < size; i++) {
				EntityCommand cmd = this.commands.get(i);
				cmd.execute();
				cmd.free();
			}
			this.commands.clear();
		}
	}

	/** Adds all non-null commands from this list to the entity's command queue. */
	public void addAll(Array<EntityCommand> commands) {
		// Passing a null array throws a NullPointerException here, because commands.size is read
		// before anything else.
		addRange(commands, 0, commands.size);
	}

	/** Adds the non-null commands in a range of this list to the entity's command queue. */
	public void addRange(Array<EntityCommand> commands, int startIndex, int endIndex) {
		// The list is allocated even when the range is empty or holds only nulls.
		ensureList();
		for (int i = startIndex; i < endIndex; i++) {
			EntityCommand cmd = commands.get(i);
			if (cmd != null) {
				this.commands.add(cmd);
			}
		}
	}

	/** Adds a single command to the entity's command queue, unless it is null. */
	public void addOne(EntityCommand cmd) {
		// The list is allocated even when cmd is null and nothing is added.
		ensureList();
		if (cmd != null) {
			this.commands.add(cmd);
		}
	}

	protected void ensureList() {
		if (this.commands == null) {
			this.commands = new Array<EntityCommand>();
		}
	}

	/**
	 * Returns false both when the list was never allocated and when it has been emptied.
	 */
	public boolean hasCommands() {
		return commands != null && commands.size > 0;
	}

	// --------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------

	private CommandQueue() {
		// call obtain to use
	}

}
