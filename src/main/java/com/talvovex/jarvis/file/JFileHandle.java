package com.talvovex.jarvis.file;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;

/**
 * Factory of the resolvers that read the application's internal files.
 */
public final class JFileHandle {

    private JFileHandle() {
    }

    /**
     * Without a key, files are read as they are; with one, through a JEncryptedFileHandleResolver.
     */
    public static FileHandleResolver internalResolver(byte[] key, String[] plainExtensions) {
        if (key == null) {
            return new InternalFileHandleResolver();
        }
        return new JEncryptedFileHandleResolver(key, plainExtensions, new InternalFileHandleResolver());
    }
}
