/*
 * Presents the entries of a FileList as libGDX Internal file handles, so loaders can open archive
 * contents like ordinary files. Each query (exists, isDirectory, length, read, list) passes this
 * handle's path to the shared FileList. Each navigation call returns a new handle that shares the
 * same reader. The empty path stands for the archive root. Writing, timestamps and filtered
 * listings throw exceptions.
 */
package com.talvovex.jarvis.file;

import archive.FileList;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class JInZipFileHandle extends FileHandle {
    /**
     * Shared by every handle made through child, parent, sibling and list, and never replaced.
     */
    protected final FileList multipleZipReader;
    
    public JInZipFileHandle(FileList multipleZipReader, File file) {
        this(multipleZipReader, file.getPath());
    }

    public JInZipFileHandle(FileList multipleZipReader, String fileName) {
        super(fileName, Files.FileType.Internal);
        this.multipleZipReader = multipleZipReader;
    }

    @Override
    public FileHandle child(String name) {
        // Turns backslashes into forward slashes so that Windows-style names join like
        // '/'-separated ones.
        name = name.replace('\\', '/');
        // At the root the name is used alone, because new File with an empty parent would resolve
        // against the system default directory instead.
        if (file.getPath().length() == 0)
            return new JInZipFileHandle(multipleZipReader, new File(name));
        return new JInZipFileHandle(multipleZipReader, new File(file, name));
    }

    @Override
    public boolean exists() {
        return multipleZipReader.exists(this.path());
    }
    
    public FileList.ZipEntryInfo getInZipEntry() {
        return multipleZipReader.getEntry(this.path());
    }

    @Override
    public boolean isDirectory() {
        return multipleZipReader.isDirectory(this.path());
    }

    @Override
    public long lastModified() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long length() {
        return multipleZipReader.length(this.path());
    }

    @Override
    public FileHandle[] list() {
        try {
            // Children come back as names relative to this directory and are joined onto it. For
            // example, "maps" plus "a.tmx" gives "maps/a.tmx".
            ArrayList<String> children = multipleZipReader.list(file
                    .getPath());
            FileHandle[] handles = new FileHandle[children.size()];
            for (int i = 0, n = handles.length; i < n; i++) {
                handles[i] = new JInZipFileHandle(multipleZipReader, new File(this.file, children.get(i)));
            }
            return handles;
        } catch (Exception ex) {
            // Any failure in the reader is rewrapped with this path and the handle type.
            throw new GdxRuntimeException("Error listing children: " + file + " (" + type + ")", ex);
        }
    }

    @Override
    public FileHandle[] list(FileFilter filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FileHandle[] list(FilenameFilter filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FileHandle[] list(String suffix) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FileHandle parent() {
        File parent = file.getParentFile();
        // A top-level entry has no parent file, so its parent is the empty-path root handle, which
        // child() treats specially.
        if (parent == null) {
            parent = new File("");
        }
        return new JInZipFileHandle(multipleZipReader, parent);
    }

    @Override
    public InputStream read() {
        return multipleZipReader.read(this.path());
    }

    @Override
    public FileHandle sibling(String name) {
        name = name.replace('\\', '/');
        // The root has no parent directory to take a sibling from.
        if (file.getPath().length() == 0)
            throw new GdxRuntimeException("Cannot get the sibling of the root.");
        return new JInZipFileHandle(multipleZipReader, new File(file.getParent(), name));
    }

    @Override
    public OutputStream write(boolean append) {
        throw new RuntimeException("Can not write to a inside zip file");
    }

}
