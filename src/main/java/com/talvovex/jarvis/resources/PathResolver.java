/*
 * Hook that lets ResourceManager2 swap an asset's file for an existing local replacement.
 */
package com.talvovex.jarvis.resources;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public interface PathResolver {
    public FileHandle resolveLocal(FileHandleResolver resolver, FileHandle fh);
}
