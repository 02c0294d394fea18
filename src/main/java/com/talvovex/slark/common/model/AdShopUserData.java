package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.slark.utils.CheckHashUtils;

import java.util.ArrayList;

/**
 * The items that the shop of an attack/defend map currently offers, with their hashes, and when it was refreshed.
 */
public class AdShopUserData {

    public ArrayList<String> currentHeroes = new ArrayList<String>();
    public ArrayList<String> currentUnits = new ArrayList<String>();
    public ArrayList<String> currentEquipments = new ArrayList<String>();
    public ArrayList<String> heroesHashed = new ArrayList<String>();
    public ArrayList<String> unitsHashed = new ArrayList<String>();
    public ArrayList<String> equipsHashed = new ArrayList<String>();
    public SecureLong lastAutoRefreshTime = new SecureLong(0);

    public void generateEncryptedArray() {
        heroesHashed = CheckHashUtils.reverseList(currentHeroes);
        unitsHashed = CheckHashUtils.reverseList(currentUnits);
        equipsHashed = CheckHashUtils.reverseList(currentEquipments);
    }
}
