/*
 * Carries no data beyond its type; a plain TCmd without turn or pool.
 */
package com.talvovex.slark.turncommands.model;

public class FakeTCmd extends TCmd {
}
