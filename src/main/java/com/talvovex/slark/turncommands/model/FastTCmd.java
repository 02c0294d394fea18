/*
 * An empty TCmd subclass; its type alone is the message.
 */
package com.talvovex.slark.turncommands.model;

public class FastTCmd extends TCmd {
}
