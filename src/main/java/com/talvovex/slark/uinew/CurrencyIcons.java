/*
 * Maps currency keys to the player's funds check and to the icon shown next to a price. Both
 * methods compare the key against fixed strings, so currency must not be null, and an unknown key
 * gives false or null instead of an error.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.utils.CostUtils;

public class CurrencyIcons {

	/**
	 * Each key sets its amount in its own argument of CostUtils.canAfford. "stella" goes through
	 * the auction-coin variant, and other keys, such as "pv_point" and "ga_point", return false.
	 */
	public static boolean canAfford(String currency, SecureInt amount) {
		if (currency.equals("gold")) {
			return CostUtils.canAfford(amount.reveal(), 0, 0, 0);
		} else if (currency.equals("gems")) {
			return CostUtils.canAfford(0, amount.reveal(), 0, 0);
		} else if (currency.equals("ticket")) {
			return CostUtils.canAfford(0, 0, amount.reveal(), 0);
		} else if (currency.equals("ad_point")) {
			return CostUtils.canAfford(0, 0, 0, amount.reveal());
		} else if (currency.equals("stella")) {
			return CostUtils.canAffordWithAuctionCoin(0, 0, 0, 0, amount.reveal());
		}
		return false;
	}

	public static Drawable getCurrencyIcon(String currency) {
		if (currency.equals("gold")) {
			return (Game.uiController.drawableTagA);
		} else if (currency.equals("gems")) {
			return (Game.uiController.drawableTagB);

		} else if (currency.equals("ad_point")) {
			return (Game.uiController.drawableTagD);

		} else if (currency.equals("ticket")) {
			return (Game.uiController.drawableTagC);
		} else if (currency.equals("pv_point")) {
			return (Game.uiController.drawableTagF);
		} else if (currency.equals("ga_point")) {
			return (Game.uiController.drawableTagG);
		} else if (currency.equals("stella")) {
			return (Game.uiController.drawableTagH);
		}
		// Callers setting this on an Image get no icon for an unknown currency.
		return null;
	}

}
