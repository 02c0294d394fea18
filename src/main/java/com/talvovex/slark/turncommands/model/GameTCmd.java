package com.talvovex.slark.turncommands.model;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.Poolable;

/**
 * A command that changes the battle. turn is the logic turn it runs at and order the index of the
 * side that sent it; both players sort by turn, then order, then ack, so they run commands in the
 * same order. Commands made by create() come from a pool and go back through freeToPool(); received
 * ones have no pool and are left to the garbage collector.
 */
public abstract class GameTCmd extends TCmd implements Poolable, Comparable<GameTCmd> {
    public int turn;
    public int ack;
    public byte order;
    public int fastForwardTurn;
    public boolean useUdp;
    public boolean processed;

    private transient ObjectPool pool;

    protected static <T extends GameTCmd> T obtain(ObjectPool<T> pool) {
        T cmd = pool.obtain();
        cmd.turn = 0;
        cmd.ack = 0;
        cmd.order = 0;
        cmd.fastForwardTurn = 0;
        cmd.useUdp = false;
        cmd.processed = false;
        return cmd;
    }

    public void freeToPool() {
        free();
    }

    @Override
    public ObjectPool getPool() {
        return pool;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void free() {
        if (pool != null) {
            pool.free(this);
        }
    }

    @Override
    public void setPool(ObjectPool objectPool) {
        pool = objectPool;
    }

    @Override
    public int compareTo(GameTCmd other) {
        if (turn != other.turn) {
            return turn < other.turn ? -1 : 1;
        }
        if (order != other.order) {
            return order < other.order ? -1 : 1;
        }
        return ack < other.ack ? -1 : (ack == other.ack ? 0 : 1);
    }
}
