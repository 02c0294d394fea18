/*
 * Checks UpgradeData's level bookkeeping and masking: unknown ids read as level 0, levels rise one
 * step at a time, upgradeToLevelIndex never lowers a level, and removal returns an id to 0; a
 * plain saved map keeps its levels once masked while its raw stored values change, and a copy
 * upgrades apart from its source.
 */
package com.talvovex.slark.ingame.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class UpgradeDataTest {

    @Test
    public void levelsRiseAndUnknownIdsStayAtZero() {
        UpgradeData data = new UpgradeData();
        assertEquals(0, data.getLevelIndexOf("h01"));
        assertFalse(data.containt("h01"));
        data.upgradeOneLevel("h01");
        data.upgradeOneLevel("h01");
        assertEquals(2, data.getLevelIndexOf("h01"));
        data.upgradeToLevelIndex("h01", 1);
        // Asking for index 1 while the level is 2 changes nothing.
        assertEquals(2, data.getLevelIndexOf("h01"));
        data.upgradeToLevelIndex("h01", 5);
        assertEquals(5, data.getLevelIndexOf("h01"));
        data.removeUpgrade("h01");
        assertEquals(0, data.getLevelIndexOf("h01"));
    }

    @Test
    public void oldPlainSaveIsMaskedWithoutChangingLevels() {
        HashMap<String, Integer> saved = new HashMap<String, Integer>();
        saved.put("h01", 7);
        saved.put("s02", 3);
        UpgradeData data = new UpgradeData(saved);
        int raw = data.unsafeGetRawLevelOfOneThing();
        // Either entry may be the one read raw, so both plain levels pass.
        assertTrue(raw == 7 || raw == 3);

        data.unsafeEncryptCurrentData();
        assertEquals(7, data.getLevelIndexOf("h01"));
        assertEquals(3, data.getLevelIndexOf("s02"));
        raw = data.unsafeGetRawLevelOfOneThing();
        assertTrue(raw != 7 && raw != 3);

        UpgradeData copy = new UpgradeData(data);
        copy.upgradeOneLevel("s02");
        assertEquals(4, copy.getLevelIndexOf("s02"));
        assertEquals(3, data.getLevelIndexOf("s02"));
    }
}
