/*
 * Empty class declaring no fields, constructors or methods at all.
 */
package com.talvovex.slark.network.model;

public class RemoteResultNCmd {
}
