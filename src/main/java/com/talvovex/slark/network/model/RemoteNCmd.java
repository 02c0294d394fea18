/*
 * Empty class with no fields, constructors or methods of its own.
 */
package com.talvovex.slark.network.model;

public class RemoteNCmd {
}
