/*
 * Supplies a PointerGroup and accepts resource bags for registration.
 */
package com.talvovex.jarvis.resources;

public interface ResourceHost {

    public PointerGroup getResourceManager();

    public void registerBag(ResourceBag bag);
}
