package com.talvovex.slark.common.model;

/**
 * What a redeemed gift code gave.
 */
public class GiftcodeContent {

    public String giftcode;
    public int gems;
    public String[] heores;
    public String[] units;
    public String[] equipments;
}
