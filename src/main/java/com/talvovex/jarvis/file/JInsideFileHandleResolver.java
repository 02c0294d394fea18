/*
 * Prefixes every name with the folder by plain concatenation and passes it to the wrapped
 * resolver, so the folder must end with its own slash: "ui/" and "a.png" give "ui/a.png".
 */
package com.talvovex.jarvis.file;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

/**
 * Resolves file names under a folder of another resolver.
 */
public class JInsideFileHandleResolver implements FileHandleResolver {

    protected final FileHandleResolver underlying;
    protected final String folder;

    public JInsideFileHandleResolver(FileHandleResolver underlying, String folder) {
        this.underlying = underlying;
        this.folder = folder;
    }

    @Override
    public FileHandle resolve(String fileName) {
        return underlying.resolve(folder + fileName);
    }
}
