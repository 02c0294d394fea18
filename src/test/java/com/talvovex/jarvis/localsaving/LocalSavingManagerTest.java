package com.talvovex.jarvis.localsaving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.talvovex.jarvis.localsaving.model.JLocalSaving;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Checks that LocalSavingManager writes both copies, and that after clear a load starts from fresh
 * data.
 */
public class LocalSavingManagerTest {

    public static class Coins extends JLocalSaving {
        public int coins;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clearWipesTheSavedCopiesSoTheNextLoadStartsFresh() throws Exception {
        // Files are made and then deleted, so each handle points to a path in the temp folder that
        // does not exist yet.
        FileHandle main = new FileHandle(folder.newFile("profile.json"));
        FileHandle sub = new FileHandle(folder.newFile("profile.bak"));
        main.delete();
        sub.delete();

        LocalSavingManager<Coins> store = new LocalSavingManager<Coins>(Coins.class, main, sub);
        // With no saved file, load returns false and the data still exists, so it can be filled
        // in.
        assertFalse(store.load());
        store.getData().coins = 7;
        assertTrue(store.save());
        assertTrue(main.exists() && sub.exists());

        // The start menu's wipe: clear, then load again.
        store.clear();
        assertFalse(main.exists() || sub.exists());
        // Both copies are gone, so load fails again and the data is new, with coins back at 0.
        assertFalse(store.load());
        assertEquals(0, store.getData().coins);
    }
}
