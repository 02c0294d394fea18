/*
 * An empty TCmd, carrying only its type; it is not pooled.
 */
package com.talvovex.slark.turncommands.model;

public class HandShakeTCmd extends TCmd {
}
