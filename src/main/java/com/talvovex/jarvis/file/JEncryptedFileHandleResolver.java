/*
 * Stand-in: the encrypted form of the game's own files is not rebuilt (nothing here decodes
 * them); files are resolved through the underlying resolver as they are.
 */
package com.talvovex.jarvis.file;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class JEncryptedFileHandleResolver implements FileHandleResolver {

    protected final FileHandleResolver underlying;

    public JEncryptedFileHandleResolver(byte[] key, String[] plainExtensions, FileHandleResolver underlying) {
        this.underlying = underlying;
    }

    @Override
    public FileHandle resolve(String fileName) {
        return underlying.resolve(fileName);
    }
}
