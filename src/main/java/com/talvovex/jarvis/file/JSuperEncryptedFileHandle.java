/*
 * Maps a visible path to a hashed real file and keys its contents, so callers keep using the
 * original names while storage holds scrambled names and bytes. The constructor derives the real
 * path from the visible one and resolves realFileHandle through the given resolver or Gdx.files.
 * Name and path queries answer from the visible handle, while exists, isDirectory, reads and
 * writes go to the real file. Reads pass the bytes through HashCrypto.xorBytes and, for listed
 * extensions, ZipUtils.decompressBytes. Only whole byte writes without append are accepted; every
 * other write and every listing throws.
 */
package com.talvovex.jarvis.file;

import zip.ZipUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.jarvis.text.TextFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

/**
 * This fileHandle stores a file encrypted with a key (optionally compressed) under a fake file name derived from the original one
 */
public class JSuperEncryptedFileHandle extends FileHandle {
    protected final String parentFolder;
    /**
     * Applied on every read and write, so content can only be read back with the key that wrote
     * it.
     */
    protected final byte[] key;
    /**
     * One builder is passed to every derived handle and used by TextFormat.joinWith when building
     * real paths.
     */
    protected final StringBuilder sb;
    /**
     * Visible handle that carries the original path. child, parent and sibling derive new visible
     * handles from it and wrap them again.
     */
    protected final FileHandle fakeFileHandle;
    protected final FileHandle realFileHandle;
    /**
     * Extensions whose keyed bytes go through decompression on read; null skips the check.
     */
    protected final String[] needDecompressPostfixes;
    protected final FileHandleResolver realFileHandleResolver;

    /**
     * Normalizes a folder to '/' separators with a trailing slash, so "enc\\sub" becomes
     * "enc/sub/". Null is returned unchanged.
     */
    public final static String ensureFolderPath(String folder) {
        if (folder != null) {
            folder = folder.replace('\\', '/');

            if (!folder.endsWith("/")) {
                folder += "/";
            }
        }

        return folder;
    }

    public JSuperEncryptedFileHandle(byte[] key, StringBuilder sb, FileHandle fakeFileHandle, String parentFolder, String[] needDecompressPostfixes) {
        this(key, sb, fakeFileHandle, parentFolder, null, needDecompressPostfixes);
    }

    public JSuperEncryptedFileHandle(byte[] key, StringBuilder sb, FileHandle fakeFileHandle, String parentFolder,
            FileHandleResolver realFileHandleResolver, String[] needDecompressPostfixes) {
        // super receives the hashed path. Because path() is overridden to return the visible path,
        // the real path is only reachable as super.path(), and the lines below rely on that.
        super(resolveFakeFilename(sb, fakeFileHandle.path(), ensureFolderPath(parentFolder)), fakeFileHandle.type());

        this.key = key;
        this.sb = sb;
        this.fakeFileHandle = fakeFileHandle;
        this.parentFolder = ensureFolderPath(parentFolder);
        this.realFileHandleResolver = realFileHandleResolver;
        this.needDecompressPostfixes = needDecompressPostfixes;

        // A resolver, when given, decides where the real file lives. Otherwise Gdx.files builds a
        // handle with the visible handle's type.
        if (realFileHandleResolver != null) {
            this.realFileHandle = realFileHandleResolver.resolve(super.path());
        } else {
            this.realFileHandle = Gdx.files.getFileHandle(super.path(), type());
        }
    }

    /**
     * Hashes the whole path up to the last dot, directories included, and keeps the extension, so
     * the real file sits directly in parentFolder. For "data/level.json" with parentFolder "enc/",
     * justName is "data/level" and extension is ".json". The result is
     * HashCrypto.md5String("data/level") + ".json" joined to "enc/".
     */
    final static String resolveFakeFilename(StringBuilder sb, String originalFileName, String parentFolder) {
        String fakeName = originalFileName;

        if (fakeName.lastIndexOf('.') != -1) {
            String justName = fakeName.substring(0, fakeName.lastIndexOf('.'));
            String extension = fakeName.substring(justName.length(), fakeName.length());
            fakeName = HashCrypto.md5String(justName) + extension;
        } else {
            // Without a dot the whole path is hashed and no extension is kept.
            fakeName = HashCrypto.md5String(fakeName);
        }

        if (parentFolder != null) {
            return TextFormat.joinWith(sb, parentFolder, fakeName);
        } else {
            return fakeName;
        }
    }

    @Override
    public FileHandle child(String name) {
        return new JSuperEncryptedFileHandle(key, sb, this.fakeFileHandle.child(name), this.parentFolder, realFileHandleResolver,
                needDecompressPostfixes);
    }

    @Override
    public boolean exists() {
        return realFileHandle.exists();
    }

    @Override
    public boolean isDirectory() {
        return realFileHandle.isDirectory();
    }

    @Override
    public FileHandle[] list() {
        throw new RuntimeException("List a file handle is not support in super encrypted file handle");
    }

    @Override
    public FileHandle[] list(String suffix) {
        throw new RuntimeException("List a file handle is not support in super encrypted file handle");
    }

    @Override
    public String name() {
        return fakeFileHandle.name();
    }

    @Override
    public String nameWithoutExtension() {
        return fakeFileHandle.nameWithoutExtension();
    }

    @Override
    public FileHandle parent() {
        // A top-level visible file gets a plain handle on parentFolder as its parent, not an
        // encrypted one.
        if (this.fakeFileHandle.file().getParentFile() == null) {
            return Gdx.files.getFileHandle(this.parentFolder, type);
        }
        return new JSuperEncryptedFileHandle(key, sb, this.fakeFileHandle.parent(), this.parentFolder, realFileHandleResolver,
                needDecompressPostfixes);
    }

    @Override
    public String path() {
        return this.fakeFileHandle.path();
    }

    @Override
    public String pathWithoutExtension() {
        return this.fakeFileHandle.pathWithoutExtension();
    }

    @Override
    public InputStream read() {
        return new ByteArrayInputStream(readBytes());
    }

    @Override
    public byte[] readBytes() {
        byte[] bytes = realFileHandle.readBytes();
        // The key is applied before any decompression, in step with writeBytes, which keys the
        // bytes exactly as given.
        bytes = HashCrypto.xorBytes(bytes, this.key);
        if (needDecompressPostfixes != null) {
            String extension = realFileHandle.extension();
            boolean needDecompress = false;
            for (String needDecompressPostfix : needDecompressPostfixes) {
                // Matching tests whether the real extension is contained in a listed entry. For
                // example, extension "json" matches ".json".
                if (needDecompressPostfix.contains(extension)) {
                    needDecompress = true;
                    break;
                }
            }
            if (needDecompress) {
                byte[] decompressedBytes = ZipUtils.decompressBytes(bytes);
                // A null result falls back to the keyed bytes unchanged.
                if (decompressedBytes != null) {
                    return decompressedBytes;
                }
            }
        }
        return bytes;
    }

    @Override
    public FileHandle sibling(String name) {
        return new JSuperEncryptedFileHandle(key, sb, this.fakeFileHandle.sibling(name), this.parentFolder, realFileHandleResolver,
                needDecompressPostfixes);
    }

    @Override
    public OutputStream write(boolean append) {
        throw new RuntimeException("Can only write bytes (without append) for a super encrypted file handle");
    }

    @Override
    public void write(InputStream input, boolean append) {
        throw new RuntimeException("Can only write bytes (without append) for a super encrypted file handle");
    }

    @Override
    public void writeBytes(byte[] bytes, boolean append) {
        writeBytes(bytes, 0, bytes.length, append);
    }

    @Override
    public void writeBytes(byte[] bytes, int offset, int length, boolean append) {
        if (append) {
            throw new RuntimeException("Can only write bytes (without append) for a super encrypted file handle");
        }
        
        // Opening with false truncates the real file, so each call replaces the whole content.
        OutputStream output = realFileHandle.write(false);
        // The whole array is keyed, and then only the slice from offset for length bytes is
        // written.
        bytes = HashCrypto.xorBytes(bytes, this.key);

        try {
            output.write(bytes, offset, length);
        } catch (Exception ex) {
            throw new GdxRuntimeException("Error stream writing to file: " + file + " (" + type + ")", ex);
        } finally {
            StreamUtils.closeQuietly(output);
        }
    }

    @Override
    public void writeString(String string, boolean append) {
        throw new RuntimeException("Can only write bytes (without append) for a super encrypted file handle");
    }

    @Override
    public void writeString(String string, boolean append, String charset) {
        throw new RuntimeException("Can only write bytes (without append) for a super encrypted file handle");
    }

    @Override
    public Writer writer(boolean append) {
        throw new RuntimeException("Can only write bytes (without append) for a super encrypted file handle");
    }

    @Override
    public Writer writer(boolean append, String charset) {
        throw new RuntimeException("Can only write bytes (without append) for a super encrypted file handle");
    }

}
