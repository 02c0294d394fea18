/*
 * An empty TCmd: no fields, no pool, no turn ordering.
 */
package com.talvovex.slark.turncommands.model;

public class FastReliableTCmd extends TCmd {
}
