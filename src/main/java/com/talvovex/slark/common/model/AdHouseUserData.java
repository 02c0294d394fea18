package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.slark.utils.CheckHashUtils;

import java.util.ArrayList;

/**
 * The player's record for one house of the attack/defend, grand-arena or party-versus map: its
 * attack chances, best place, tower level and the attack shop's stock.
 */
public class AdHouseUserData {

    public SecureInt attackChances = new SecureInt(0);
    public SecureInt boughtAttackChances = new SecureInt(0);
    public long lastRenewAttackChances = 0;
    private String attackChances_hash;

    public SecureInt highestPlace = new SecureInt(0);
    public int lastKnownPlace = 0;
    public SecureInt towerLevel = new SecureInt(0);
    public SecureInt maxPvPointEachClaim = new SecureInt(0);

    public ArrayList<String> attackShopUnits = new ArrayList<String>();
    public ArrayList<String> attackShopEquipments = new ArrayList<String>();
    public SecureLong lastAttackShopAutoRefreshTime = new SecureLong(0);

    public void makeHashAttackChances() {
        attackChances_hash = CheckHashUtils.reverse("attackChances" + attackChances.reveal());
    }

    public void checkHashAttackChances() {
        CheckHashUtils.verifyReversed("attackChances" + attackChances.reveal(), attackChances_hash);
    }
}
