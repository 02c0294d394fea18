package com.talvovex.slark.turncommands.model;

/**
 * Sent by side 0 every SYNC_INTERVAL and passed back once: the sender's turn and the highest acks
 * each player has received.
 */
public class SyncTCmd extends TCmd {
    public int turn;
    public int myReceivedAck;
    public int yourReceivedAck;
    public int passed;
    public boolean useUdp;

    public static SyncTCmd create() {
        return new SyncTCmd();
    }
}
