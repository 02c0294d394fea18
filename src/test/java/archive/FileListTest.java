package archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.StreamUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Checks FileList, which overlays several zip archives, each mounted at a folder inside the
 * archive, into one tree of files.
 */
public class FileListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes STORED entries, so each entry's bytes sit uncompressed in the zip. ZipOutputStream
     * needs the size and CRC of a STORED entry before putNextEntry, which is why they are set
     * first.
     */
    private File zip(String name, String... pathsAndTexts) throws Exception {
        File file = tmp.newFile(name);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            byte[] bytes = pathsAndTexts[i + 1].getBytes("UTF-8");
            ZipEntry entry = new ZipEntry(pathsAndTexts[i]);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(bytes.length);
            CRC32 crc = new CRC32();
            crc.update(bytes);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(bytes);
            out.closeEntry();
        }
        out.close();
        return file;
    }

    @Test
    public void laterArchivesOverrideEarlierOnesInsideTheirFolder() throws Exception {
        // Base is mounted at its "assets" folder, so "assets/data/a.txt" shows up as "data/a.txt",
        // on the same path as the patch's entry.
        File base = zip("base.zip", "assets/data/a.txt", "base-a", "assets/data/b.txt", "base-b");
        File patch = zip("patch.zip", "data/a.txt", "patched");
        FileList list = new FileList(Arrays.asList(
                new FileList.FileEntry(base, "assets"), new FileList.FileEntry(patch)));

        // The later patch archive wins for a.txt, while b.txt, which only the base has, still
        // comes from the base.
        assertEquals("patched", new String(StreamUtils.copyStreamToByteArray(list.read("data/a.txt")), "UTF-8"));
        assertEquals("base-b", new String(StreamUtils.copyStreamToByteArray(list.read("data/b.txt")), "UTF-8"));
        assertTrue(list.isDirectory("data"));
        assertFalse(list.exists("data/c.txt"));
        ArrayList<String> children = list.list("data");
        Collections.sort(children);
        assertEquals("[a.txt, b.txt]", children.toString());

        // getEntry gives the zip file and the offset where the entry's data starts. Because the
        // entry is STORED, its compressed size equals the text's length, so reading that many raw
        // bytes gives back the text.
        FileList.ZipEntryInfo info = list.getEntry("data/b.txt");
        RandomAccessFile raf = new RandomAccessFile(info.zipFileAsFile, "r");
        byte[] stored = new byte[(int) info.entry.getCompressedSize()];
        raf.seek(info.startIndexInZipFile);
        raf.readFully(stored);
        raf.close();
        assertEquals("base-b", new String(stored, "UTF-8"));
    }
}
