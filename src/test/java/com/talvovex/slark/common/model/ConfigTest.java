/*
 * Saves a Config through LocalSavingManager into a temporary file and reads it back with a second
 * manager, checking the data version and the checksum map with its integer keys.
 */
package com.talvovex.slark.common.model;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;
import com.talvovex.jarvis.localsaving.LocalSavingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadedVersionChecksumsSurviveSaveAndLoad() throws Exception {
        FileHandle file = new FileHandle(folder.newFile("config.json"));
        LocalSavingManager<Config> store = new LocalSavingManager<Config>(Config.class, file);
        // The file exists but is empty, and load still leaves data to fill in.
        store.load();
        store.getData().dynamicDataVersion = 3;
        store.getData().externalDynamicDataChecksumMap.put(2, "hole");
        store.getData().externalDynamicDataChecksumMap.put(3, "0cc175b9c0f1b6a831c399e269772661");
        store.save();

        // A separate manager over the same file, so the values can only come from what was saved.
        LocalSavingManager<Config> reloaded = new LocalSavingManager<Config>(Config.class, file);
        reloaded.load();
        assertEquals(3, reloaded.getData().dynamicDataVersion);
        assertEquals("hole", reloaded.getData().externalDynamicDataChecksumMap.get(2));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", reloaded.getData().externalDynamicDataChecksumMap.get(3));
    }
}
