package com.talvovex.slark.turncommands.model;

/**
 * Base of every turn command sent between the two players of a lockstep battle.
 */
public class TCmd {
}
