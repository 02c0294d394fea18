/*
 * Empty interface with no methods; the component classes implement it as a shared type.
 */
package com.talvovex.slark.prototypes.model;

public interface ComponentProtoText {
}
