/*
 * Raises the gacha notice once, when the profile has no gacha data and campaign "cl010" is won,
 * setting gachaNotice so later calls return false.
 */
package com.talvovex.slark.utils;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;

public class GachaNoticeChecker {
  public static final boolean checkGachaNotice() {
    Profile p = Game.profile;
    if (p.gachaNotice <= 0) {
      // Rule to determine the notice
      if (p.gachaUserDataMap.size() == 0) {
        if (p.getCampaignUserData("cl010").win) {
          p.gachaNotice = 1;
          return true;
        }
      }
    }
    return false;
  }
}
