/*
 * Stand-in: the encrypted form of the game's own files is not rebuilt (nothing here decodes
 * them); files are resolved through the underlying resolver as they are.
 */
package com.talvovex.jarvis.file;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class JSuperEncryptedFileHandleResolver implements FileHandleResolver {

    protected final FileHandleResolver underlying;

    public JSuperEncryptedFileHandleResolver(byte[] key, String[] plainExtensions, String[] compressedExtensions,
            FileHandleResolver underlying, String parentFolder) {
        this(key, plainExtensions, compressedExtensions, underlying, parentFolder, false);
    }

    public JSuperEncryptedFileHandleResolver(byte[] key, String[] plainExtensions, String[] compressedExtensions,
            FileHandleResolver underlying, String parentFolder, boolean fallback) {
        this.underlying = underlying;
    }

    @Override
    public FileHandle resolve(String fileName) {
        return underlying.resolve(fileName);
    }
}
