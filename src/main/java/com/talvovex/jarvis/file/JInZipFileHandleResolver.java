package com.talvovex.jarvis.file;

import archive.FileList;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

/**
 * Resolves file names to files inside the zip archives of a FileList.
 */
public class JInZipFileHandleResolver implements FileHandleResolver {

    protected final FileList fileList;

    public JInZipFileHandleResolver(FileList fileList) {
        this.fileList = fileList;
    }

    @Override
    public FileHandle resolve(String fileName) {
        return new JInZipFileHandle(fileList, fileName);
    }
}
