package com.talvovex.jarvis.network;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

/**
 * Kryonet listener that queues the events of the network thread and hands them to the target
 * when runReady() is called, on the caller's thread.
 */
public class QueuedRunnableListener extends Listener {
	private final NetworkListener target;
	private final Array<Runnable> queue = new Array<Runnable>();
	private final Array<Runnable> running = new Array<Runnable>();

	public QueuedRunnableListener(NetworkListener target) {
		this.target = target;
	}

	@Override
	public void connected(final Connection connection) {
		queue(new Runnable() {
			@Override
			public void run() {
				target.connected(connection);
			}
		});
	}

	@Override
	public void disconnected(final Connection connection) {
		queue(new Runnable() {
			@Override
			public void run() {
				target.disconnected(connection);
			}
		});
	}

	@Override
	public void received(final Connection connection, final Object object) {
		queue(new Runnable() {
			@Override
			public void run() {
				target.received(connection, object);
			}
		});
	}

	@Override
	public void idle(final Connection connection) {
		queue(new Runnable() {
			@Override
			public void run() {
				target.idle(connection);
			}
		});
	}

	private void queue(Runnable runnable) {
		synchronized (queue) {
			queue.add(runnable);
		}
	}

	/** Runs the events queued so far, in arrival order. */
	public void runReady() {
		synchronized (queue) {
			running.addAll(queue);
			queue.clear();
		}
		for (int i = 0; i < running.size; i++) {
			running.get(i).run();
		}
		running.clear();
	}
}
