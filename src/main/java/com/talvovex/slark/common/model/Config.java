package com.talvovex.slark.common.model;

import com.talvovex.jarvis.localsaving.model.JLocalSaving;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings of this device, saved apart from the profile: sound and notification switches, the
 * downloaded dynamic data versions, the news already shown and the times of the scheduled local
 * notifications.
 */
public class Config extends JLocalSaving {

    public boolean enableMusic = true;
    public boolean enableSound = true;
    public boolean enableNotification = true;
    public boolean forceControllerDisabled = false;
    public boolean ignoreInvite = false;
    public boolean storyPlayed = false;

    public String clientToken;
    public String screenCaptureToDelete;

    // downloaded dynamic data: version and the checksum of each downloaded package
    public int dynamicDataVersion = 0;
    public HashMap<Integer, String> externalDynamicDataChecksumMap = new HashMap<Integer, String>();

    // news
    public int newNews = 0;
    public ArrayList<String> newsToView = new ArrayList<String>();
    public ArrayList<String> viewedNews = new ArrayList<String>();
    public HashMap<String, Integer> newsPriorityMap = new HashMap<String, Integer>();
    public HashMap<String, Integer> newsReshowMap = new HashMap<String, Integer>();
    public HashMap<String, String> newsLinkMap = new HashMap<String, String>();
    public HashMap<String, String> newsOtherLinkMap = new HashMap<String, String>();

    // local notifications already scheduled
    public long[] gachaLastNotificationTimes = new long[10];
    public HashMap<String, Long> superBossesLastNotificationTimeMap = new HashMap<String, Long>();
    public HashMap<String, Long> campaignBossPlaceLastNotificationTimeMap = new HashMap<String, Long>();

    // crafting started on this device
    public long craftingLocalStartTime = 0;
    public long ticketCraftingLocalStartTime = 0;
    public boolean needToShowGemCraftingStatus = false;
    public boolean needToShowTicketCraftingStatus = false;
    public ArrayList<String> pendingEquipmentsToCraft = new ArrayList<String>();
    public ArrayList<String> pendingEquipmentsToCraftTicket = new ArrayList<String>();

    /**
     * JSON object keys are read back as text, so the version numbers of the checksum map are
     * turned back into integers after loading.
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void loaded() {
        HashMap<Integer, String> checksums = new HashMap<Integer, String>();
        for (Map.Entry<Object, String> entry : ((HashMap<Object, String>) (HashMap) externalDynamicDataChecksumMap).entrySet())
            checksums.put(Integer.valueOf(entry.getKey().toString()), entry.getValue());
        externalDynamicDataChecksumMap = checksums;
    }

    /**
     * Forgets what belongs to the profile that was logged out or replaced: its crafting and its
     * scheduled notifications.
     */
    public void clearProfileRelevantStuff() {
        craftingLocalStartTime = 0;
        ticketCraftingLocalStartTime = 0;
        needToShowGemCraftingStatus = false;
        needToShowTicketCraftingStatus = false;
        pendingEquipmentsToCraft.clear();
        pendingEquipmentsToCraftTicket.clear();
        gachaLastNotificationTimes = new long[gachaLastNotificationTimes.length];
        superBossesLastNotificationTimeMap.clear();
        campaignBossPlaceLastNotificationTimeMap.clear();
    }
}
