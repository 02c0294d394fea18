/*
 * Merges several zip archives into one read-only file tree that callers query by slash-separated
 * path. Each public lookup first normalises the path with clean, then find scans the archives from
 * last to first, adding each archive's folder, so the latest archive holding the exact entry wins.
 * Directory checks and listings instead walk every entry of every archive. Each FileEntry opens
 * its ZipFile lazily on first use and keeps it, so all queries on one entry share one handle.
 * getEntry also finds where the raw data starts, by walking local headers with dataOffset and le.
 */
package archive;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads files from several zip archives as one tree. An archive later in the list overrides the
 * same path in an earlier one. Each archive may keep its files under a folder inside it.
 */
public class FileList {

    /**
     * One archive and the folder inside it that holds the files (null for the archive's root).
     */
    public static class FileEntry {
        public final File file;
        public final String folder;
        private ZipFile zip;

        public FileEntry(File file) {
            this(file, null);
        }

        public FileEntry(File file, String folder) {
            this.file = file;
            // Normalises the folder so it can be prefixed directly: null or "" become "", "assets"
            // becomes "assets/", and "assets/" stays as it is.
            this.folder = folder == null || folder.length() == 0 ? ""
                    : (folder.endsWith("/") ? folder : folder + "/");
        }

        /**
         * Synchronised so that concurrent first calls open the archive only once; if opening
         * fails, a GdxRuntimeException is thrown and zip stays null, so the next call tries again.
         */
        synchronized ZipFile zip() {
            if (zip == null) {
                try {
                    zip = new ZipFile(file);
                } catch (IOException e) {
                    throw new GdxRuntimeException("Can not open zip file: " + file, e);
                }
            }
            return zip;
        }
    }

    /**
     * Where a file lies: its archive, its zip entry and the offset of its data in the archive.
     */
    public static class ZipEntryInfo {
        public final String name;
        public final ZipEntry entry;
        public final File zipFileAsFile;
        public final long startIndexInZipFile;

        public ZipEntryInfo(String name, ZipEntry entry, File zipFileAsFile, long startIndexInZipFile) {
            this.name = name;
            this.entry = entry;
            this.zipFileAsFile = zipFileAsFile;
            this.startIndexInZipFile = startIndexInZipFile;
        }
    }

    private final List<FileEntry> entries;

    public FileList(List<FileEntry> entries) {
        this.entries = entries;
    }

    /**
     * Zip entry names use forward slashes and no leading slash, so "\img\a.png" becomes
     * "img/a.png".
     */
    private static String clean(String path) {
        path = path.replace('\\', '/');
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    private FileEntry find(String path) {
        // Walks backwards so the last archive in the list overrides earlier ones; returns null
        // when no archive has the exact entry, so a folder only matches here if an archive stores
        // an entry for the folder itself.
        for (int i = entries.size() - 1; i >= 0; i--) {
            FileEntry e = entries.get(i);
            if (e.zip().getEntry(e.folder + path) != null) {
                return e;
            }
        }
        return null;
    }

    public boolean exists(String path) {
        path = clean(path);
        // The isDirectory fallback lets a folder count as existing even when no archive stores an
        // entry for the folder itself.
        return find(path) != null || isDirectory(path);
    }

    public boolean isDirectory(String path) {
        String dir = clean(path);
        // The trailing slash keeps "img" from matching "images/a.png"; an empty path stays empty,
        // so the result is true as soon as any archive holds any entry under its folder.
        if (dir.length() > 0 && !dir.endsWith("/")) {
            dir += "/";
        }
        for (FileEntry e : entries) {
            Enumeration<? extends ZipEntry> it = e.zip().entries();
            while (it.hasMoreElements()) {
                if (it.nextElement().getName().startsWith(e.folder + dir)) {
                    return true;
                }
            }
        }
        return false;
    }

    public long length(String path) {
        path = clean(path);
        FileEntry e = find(path);
        // Reports 0 for a missing file instead of failing.
        return e == null ? 0 : e.zip().getEntry(e.folder + path).getSize();
    }

    public ArrayList<String> list(String path) {
        String dir = clean(path);
        if (dir.length() > 0 && !dir.endsWith("/")) {
            dir += "/";
        }
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        for (FileEntry e : entries) {
            String prefix = e.folder + dir;
            Enumeration<? extends ZipEntry> it = e.zip().entries();
            while (it.hasMoreElements()) {
                String name = it.nextElement().getName();
                // Only names strictly below the prefix count, so the folder's own entry is
                // skipped; with prefix "data/", "data/img/a.png" yields "img" and "data/x.txt"
                // yields "x.txt", and the set keeps each child once, in first-seen order.
                if (name.startsWith(prefix) && name.length() > prefix.length()) {
                    String rest = name.substring(prefix.length());
                    int slash = rest.indexOf('/');
                    names.add(slash == -1 ? rest : rest.substring(0, slash));
                }
            }
        }
        return new ArrayList<String>(names);
    }

    public InputStream read(String path) {
        path = clean(path);
        FileEntry e = find(path);
        if (e == null) {
            // Unlike getEntry and length, a missing file is an error here.
            throw new GdxRuntimeException("File not found in zip files: " + path);
        }
        try {
            return e.zip().getInputStream(e.zip().getEntry(e.folder + path));
        } catch (IOException ex) {
            throw new GdxRuntimeException("Error reading file in zip: " + path, ex);
        }
    }

    public ZipEntryInfo getEntry(String path) {
        path = clean(path);
        FileEntry e = find(path);
        if (e == null) {
            return null;
        }
        ZipEntry entry = e.zip().getEntry(e.folder + path);
        // The offset comes from dataOffset, which returns -1 when no local header with this
        // entry's name was found.
        return new ZipEntryInfo(path, entry, e.file, dataOffset(e.zip(), e.file, entry));
    }

    /**
     * Reads the entry's local header to find where its data starts in the archive.
     */
    private static long dataOffset(ZipFile zip, File file, ZipEntry entry) {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                // Scans local headers from the start of the archive, reading the 30-byte fixed
                // part each time, and stops at the first block that does not begin with the header
                // signature.
                long pos = 0;
                byte[] header = new byte[30];
                while (pos + 30 <= raf.length()) {
                    raf.seek(pos);
                    raf.readFully(header);
                    if (le(header, 0, 4) != 0x04034b50L) {
                        break;
                    }
                    int nameLength = (int) le(header, 26, 2);
                    int extraLength = (int) le(header, 28, 2);
                    byte[] name = new byte[nameLength];
                    raf.readFully(name);
                    // For a header at pos 0 with a 9-byte name and no extra field, the data starts
                    // at 39.
                    long start = pos + 30 + nameLength + extraLength;
                    String entryName = new String(name, "UTF-8");
                    if (entryName.equals(entry.getName())) {
                        return start;
                    }
                    long size = le(header, 18, 4);
                    // When the flags hold the value 8, the header's size field may not give the
                    // size, so the compressed size is taken from the central directory through the
                    // ZipFile.
                    if ((le(header, 6, 2) & 8) != 0) {
                        size = zip.getEntry(entryName).getCompressedSize();
                    }
                    pos = start + size;
                    if ((le(header, 6, 2) & 8) != 0) {
                        raf.seek(pos);
                        // The descriptor after the data is 16 bytes when it begins with its
                        // optional signature and 12 bytes otherwise.
                        pos += raf.readInt() == 0x504b0708 ? 16 : 12;
                    }
                }
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            throw new GdxRuntimeException("Can not read zip file: " + file, e);
        }
        return -1;
    }

    /**
     * Little-endian: the bytes {0x34, 0x12} give 0x1234.
     */
    private static long le(byte[] b, int offset, int count) {
        long v = 0;
        for (int i = count - 1; i >= 0; i--) {
            v = (v << 8) | (b[offset + i] & 0xFF);
        }
        return v;
    }
}
