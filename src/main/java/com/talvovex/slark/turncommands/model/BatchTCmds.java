package com.talvovex.slark.turncommands.model;

import java.util.ArrayList;

/**
 * Several resent commands in one message.
 */
public class BatchTCmds extends TCmd {
    public ArrayList<GameTCmd> list;
}
