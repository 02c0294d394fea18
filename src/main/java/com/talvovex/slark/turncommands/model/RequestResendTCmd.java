package com.talvovex.slark.turncommands.model;

/**
 * Asks the opponent to send its commands with acks fromAck to toAck again.
 */
public class RequestResendTCmd extends TCmd {
    public int fromAck;
    public int toAck;
}
