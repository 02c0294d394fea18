/*
 * Checks, deducts and grants the player's currencies, which are held in Game.profile as SecureInt
 * values, and brackets each write with the profile's hash check and rehash. The can-afford
 * overloads fill missing amounts with zero and funnel into canAffordAll. canAffordAll deducts only
 * when every balance suffices; otherwise it shows a toast and may push a shop or crafting scene.
 * canAffordWithAuctionCoin only checks. add grants non-negative amounts, and change applies signed
 * ones clamped at zero. Gold and gem movements are also reported as earned or spent events through
 * reportChange when game services are enabled.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.scenes.CashShopScene;
import com.talvovex.slark.scenes.CashShopScene.ShopTab;
import com.talvovex.slark.scenes.CraftingScene;
import com.talvovex.slark.scenes.CraftingScene.CraftType;
import util.MathUtil;

public class CostUtils {
	private CostUtils() {
	}

	/**
	 * Check-only path with no auction coin; it goes through canAffordWithAuctionCoin, so nothing
	 * is deducted.
	 */
	public static boolean canAfford(int gold, int gems, int tickets, int adPoint) {
		return canAffordWithAuctionCoin(gold, gems, tickets, adPoint, 0);
	}

	/**
	 * Only checks the balance; nothing is consumed. On failure a toast is shown
	 * and the matching shop is opened.
	 */
	public static boolean canAffordWithAuctionCoin(
			int gold, int gems, int tickets, int adPoint, int auctionCoin) {
		final Profile profile = Game.profile;

		int currentGold = profile.gold.reveal();
		int currentGems = profile.gems.reveal();
		int currentTickets = profile.tickets.reveal();
		int currentAdPoint = profile.adPoint.reveal();
		int currentStella = profile.stella.reveal();

		// Any negative amount throws before any toast or scene, though the message names only
		// gold, gems and tickets. Auction coin is compared against the stella balance.
		if (gold < 0 || gems < 0 || tickets < 0 || adPoint < 0 || auctionCoin < 0) {
			throw new RuntimeException("Can not consume " + gold + " gold and " + gems + " gems and " + tickets + " tickets");
		}

		// Success returns true with no balance changed, so a caller that wants to spend must
		// deduct separately.
		if (currentGold >= gold && currentGems >= gems && currentTickets >= tickets && currentAdPoint >= adPoint && currentStella >= auctionCoin) {
			return true;
		} else {
            // A stella shortfall gets its own toast, and the combined missing-amount toast is
            // skipped in that case.
            if (auctionCoin>0) {
                Toast2.showToast(Game.tModel.not_enough_auction_coin);
            }
            else {
                Toast2.showToast(Game.tModel.missing_gold_gems_tickets_ad_point(
                        gold, gems, tickets, adPoint,
                        currentGold, currentGems, currentTickets, currentAdPoint
                        ));

            }
			// When gold, gems and stella are all covered, only a ticket shortfall leads anywhere
			// (the ticket crafting scene); an ad-point shortfall alone shows the toast and pushes
			// nothing.
			if (currentGold >= gold && currentGems >= gems  && currentStella>= auctionCoin) {
				if (currentTickets < tickets) {
					Game.sceneManager.pushScene(new CraftingScene(CraftType.Tickets));
				}
			} else {

                // Reached only when gold, gems or stella is short, so one tab is always chosen,
                // with priority tickets, then gems, gold, stella. Example: short on both tickets
                // and gold opens the Tickets tab.
                ShopTab  goToTab = null;
				if (currentTickets < tickets) {
					goToTab = ShopTab.Tickets;
				} else if (currentGems < gems) {
					goToTab = ShopTab.Gems;
				} else if (currentGold < gold) {
					goToTab = ShopTab.Gold;
				}
                else if (currentStella < auctionCoin) {
                    goToTab = ShopTab.Stella;
                }

				Game.sceneManager.pushScene(new CashShopScene(goToTab));
			}
			return false;
		}
	}

	/**
	 * Like the overloads below, this fills the remaining amounts with zero and ends in
	 * canAffordAll, so the gold is deducted on success.
	 */
	public static boolean canAffordGold(int gold) {
		return canAffordGoldGemsTickets(gold, 0, 0);
	}

	public static boolean canAffordGoldGems(int gold, int gems) {
		return canAffordGoldGemsTickets(gold, gems, 0);
	}

	public static boolean canAffordGoldGemsTickets(int gold, int gems, int tickets) {
		return canAffordWithGuildPoint(gold,gems,tickets,0,0);
	}

	public static boolean canAffordWithAdPoint(int gold, int gems, int tickets,int adPoint) {
		return  canAffordWithGuildPoint(gold,gems,tickets,adPoint,0);
	}

    public static boolean canAffordWithGuildPoint(int gold, int gems, int tickets,int adPoint,int guildPoint) {
        return  canAffordWithPvPoint(gold,gems,tickets,adPoint,guildPoint,0);
    }

    public static boolean canAffordWithPvPoint(int gold, int gems, int tickets,int adPoint,int guildPoint,int pvPoint) {
        return  canAffordWithGaPoint(gold,gems,tickets,adPoint,guildPoint,pvPoint,0);
    }

    public static boolean canAffordWithGaPoint(int gold, int gems, int tickets,int adPoint,int guildPoint,int pvPoint,int gaPoint) {
        return canAffordAll(gold, gems, tickets, adPoint, guildPoint, pvPoint, gaPoint, 0);
    }

	/**
	 * Consumes the given amounts if all of them are available.
	 */
	public static boolean canAffordAll(int gold, int gems, int tickets,int adPoint,int guildPoint,int pvPoint,int gaPoint,int auctionCoin) {
		final Profile profile = Game.profile;

		int currentGold = profile.gold.reveal();
		int currentGems = profile.gems.reveal();
		int currentTickets = profile.tickets.reveal();
		int currentAdPoint = profile.adPoint.reveal();
        int currentGuildPoint = profile.guildPoint.reveal();
        int currentPvPoint = profile.pvPoint.reveal();
        int currentGaPoint = profile.gaPoint.reveal();
        int currentAuctionCoin = profile.stella.reveal();

		// Negative amounts throw before any balance changes.
		if (gold < 0 || gems < 0 || tickets < 0 || adPoint < 0 ||guildPoint<0||pvPoint<0||gaPoint<0||auctionCoin<0) {
			throw new RuntimeException("Can not consume " + gold
					+ " gold and " + gems + " gems and " + tickets
					+ " tickets");
		}

		// All balances are checked up front, so either every positive amount is deducted or, on a
		// shortfall, none is; zero amounts are skipped below.
		if (currentGold >= gold && currentGems >= gems && currentTickets >= tickets && currentAdPoint>=adPoint && currentGuildPoint>=guildPoint && currentPvPoint>= pvPoint &&  currentGaPoint>=gaPoint &&  currentAuctionCoin>=auctionCoin) {
			// each balance must have decreased after subtracting, otherwise the value was tampered with
			if (gold > 0) {
                // Order per currency: verify the stored hash, subtract, confirm the balance
                // dropped below the value read above, add to the used total, then replace the
                // SecureInt with a fresh one holding the new value and rehash. An exception here
                // leaves the currencies handled earlier in this block already deducted.
                profile.checkHashGold();
                profile.gold.subtract(gold);
				if (profile.gold.reveal() >= currentGold) {
					throw new RuntimeException("memory locked");
				}
				profile.usedGold += gold;
				// Only gold and gems are reported as spent events; the other currencies are not.
				reportChange(GOLD_SLOT, -gold);
                profile.gold = new SecureInt(profile.gold.reveal());
                profile.makeHashGold();

			}
			if (gems > 0) {
                profile.checkHashGem();
                profile.gems.subtract(gems);
				if (profile.gems.reveal() >= currentGems) {
					throw new RuntimeException("memory locked");
				}
				profile.usedGems += gems;
				reportChange(GEMS_SLOT, -gems);
                profile.gems = new SecureInt(profile.gems.reveal());
                profile.makeHashGems();
			}

			if (tickets > 0) {
                profile.checkHashTickets();
				profile.tickets.subtract(tickets);
				if (profile.tickets.reveal() >= currentTickets) {
					throw new RuntimeException("memory locked");
				}
				profile.usedTickets += tickets;
                profile.tickets = new SecureInt(profile.tickets.reveal());
                profile.makeHashTickets();
			}

			if (adPoint > 0) {
				profile.checkHashAdPoint();
				profile.adPoint.subtract(adPoint);
				if (profile.adPoint.reveal() >= currentAdPoint) {
					throw new RuntimeException("memory locked");
				}
				profile.usedAdPoint += adPoint;
				profile.adPoint = new SecureInt(profile.adPoint.reveal());
                profile.makeHashAdPoint();
			}

            if (guildPoint > 0) {
                profile.checkHashGuildPoint();
                profile.guildPoint.subtract(guildPoint);
                if (profile.guildPoint.reveal() >= currentGuildPoint) {
                    throw new RuntimeException("memory locked");
                }
                profile.usedGuildPoint += guildPoint;
                profile.guildPoint = new SecureInt(profile.guildPoint.reveal());
                profile.makeHashGuildPoint();
            }
            if (pvPoint > 0) {
                profile.checkHashPvPoint();
                profile.pvPoint.subtract(pvPoint);
                if (profile.pvPoint.reveal() >= currentPvPoint) {
                    throw new RuntimeException("memory locked");
                }
                profile.usedPvPoint += pvPoint;
                profile.pvPoint = new SecureInt(profile.pvPoint.reveal());
                profile.makeHashPvPoint();
            }
            if (gaPoint > 0) {
                profile.checkHashGaPoint();
                profile.gaPoint.subtract(gaPoint);
                if (profile.gaPoint.reveal() >= currentGaPoint) {
                    throw new RuntimeException("memory locked");
                }
                profile.usedGaPoint += gaPoint;
                profile.gaPoint = new SecureInt(profile.gaPoint.reveal());
                profile.makeHashGaPoint();
            }

            if (auctionCoin > 0) {
                profile.checkHashstella();
                profile.stella.subtract(auctionCoin);
                if (profile.stella.reveal() >= currentAuctionCoin) {
                    throw new RuntimeException("memory locked");
                }
                // Stella spending is added to two separate totals.
                profile.usedStella += auctionCoin;

                profile.usedStellaNew += auctionCoin;

                profile.stella = new SecureInt(profile.stella.reveal());
                profile.makeHashStella();
            }

			// All-zero amounts reach here too and return true without changing anything.
			return true;
		} else {
			// The combined toast is shown on every shortfall, even when a more specific toast
			// follows.
			Toast2.showToast(Game.tModel.missing_gold_gems_tickets_ad_point(
					gold, gems, tickets, adPoint,
					currentGold, currentGems, currentTickets, currentAdPoint
					));
			// With gold and gems covered, only the first short currency in the order tickets,
			// guild, PvP, GA, auction coin gets a follow-up; an ad-point shortfall gets none.
			if (currentGold >= gold && currentGems >= gems) {
				if (currentTickets < tickets) {
					Game.sceneManager.pushScene(new CraftingScene(CraftType.Tickets));
				}
                else if (currentGuildPoint < guildPoint) {
                    Toast2.showToast(Game.tModel.not_enough_guild_point);
                }
                else if (currentPvPoint < pvPoint) {
                    Toast2.showToast(Game.tModel.not_enough_pv_point);
                }
                else if (currentGaPoint < gaPoint) {
                    Toast2.showToast(Game.tModel.not_enough_ga_point);
                }
                else if (currentAuctionCoin < auctionCoin) {
                    Toast2.showToast(Game.tModel.not_enough_auction_coin);
                    Game.sceneManager.pushScene(new CashShopScene(ShopTab.Stella));
                }
			} else {

				
				// Reached only when gold or gems is short, so a tab is always set; a ticket
				// shortfall still wins over gems and gold.
				ShopTab goToTab = null;
				if (currentTickets < tickets) {
					goToTab = ShopTab.Tickets;
				} else if (currentGems < gems) {
					goToTab = ShopTab.Gems;
				} else if (currentGold < gold) {
					goToTab = ShopTab.Gold;
				}

				Game.sceneManager.pushScene(new CashShopScene(goToTab));
			}
			return false;
		}
	}
	
	public static boolean canAffordPrice(PriceData priceData) {
		return canAffordPriceScaled(priceData, 1.0f);
	}
	
	/**
	 * A null priceData counts as free: all three amounts are zero, and the call returns true
	 * without changing any balance. Scaled amounts are rounded to the nearest int by libGDX
	 * MathUtils, e.g. 150 gold at 0.9 becomes 135, and the result is deducted on success.
	 */
	public static boolean canAffordPriceScaled(PriceData priceData, float scaleFactor) {
		int gold = priceData != null ? priceData.gold.reveal() : 0;
		int gems = priceData != null ? priceData.gems.reveal() : 0;
		int tickets = priceData != null ? priceData.tickets.reveal() : 0;
		return canAffordGoldGemsTickets(
				MathUtils.round(gold * scaleFactor), 
				MathUtils.round(gems * scaleFactor), 
				MathUtils.round(tickets * scaleFactor));
	}
	
	/**
	 * Grant overloads fill the missing amounts with zero.
	 */
	public static void add(int gold) {
		add(gold, 0);
	}

	public static void add(int gold, int gems) {
		add(gold, gems, 0);
	}

	public static void add(int gold, int gems, int tickets) {
		add(gold, gems, tickets, 0);
	}

	public static void add(int gold, int gems, int tickets, int adPoint) {
		add(gold,gems,tickets,adPoint,0);
	}

    public static void add(int gold, int gems, int tickets,int adPoint,int guildPoint) {
	    add(gold,gems,tickets,adPoint,guildPoint,0);
    }

    public static void add(int gold, int gems, int tickets, int adPoint, int guidPoint,int pvPoint) {
        add(gold,gems,tickets,adPoint,guidPoint,pvPoint,0,0);
    }

    public static void add(int gold, int gems, int tickets, int adPoint, int guidPoint,int pvPoint,int gaPoint,int auctionCoin) {
        add(gold, gems, tickets, adPoint, guidPoint, pvPoint, gaPoint, auctionCoin, 0);
    }

	/**
	 * Grants currencies; each positive amount is hash-checked before and rehashed after its
	 * update.
	 */
	public static void add(int gold, int gems, int tickets, int adPoint, int guidPoint,int pvPoint,int gaPoint,int auctionCoin, int nwCoin) {
		final Profile profile = Game.profile;

		final SecureInt goldObj = profile.gold;
		final SecureInt gemsObj = profile.gems;
		final SecureInt ticketsObj = profile.tickets;
		final SecureInt adPointObj = profile.adPoint;
        final SecureInt guidPointObj = profile.guildPoint;
        final SecureInt pvPointObj = profile.pvPoint;
        final SecureInt gaPointObj = profile.gaPoint;
        final SecureInt auctionCoinObj = profile.stella;
		final SecureInt nwCoinObj = profile.nwCoin;

		// A negative gold, gems, tickets or ad-point amount abandons the whole grant, while
		// negative values for the later currencies are just skipped by their > 0 checks.
		if (gold < 0 || gems < 0 || tickets < 0 || adPoint < 0) {
			return;
		}

		if (gold > 0) {
			profile.checkHashGold();
			// prevent overflow :)
			goldObj.store(MathUtil.addCapped(goldObj.reveal(), gold, MAX_GOLD));
            // Gold is capped at MAX_GOLD, while the other currencies use plain add with no cap.
            // The updated object is then swapped for a new SecureInt before rehashing.
            profile.gold = new SecureInt(goldObj.reveal());
            profile.makeHashGold();
			// Reports gold as passed in, not the capped gain.
			reportChange(GOLD_SLOT, gold);
		}
		
		if (gems > 0) {
			profile.checkHashGem();
			gemsObj.add(gems);
            profile.gems = new SecureInt(gemsObj.reveal());
            profile.makeHashGems();
			reportChange(GEMS_SLOT, gems);
		}
		
		if (tickets > 0) {
			profile.checkHashTickets();
			ticketsObj.add(tickets);
            profile.tickets = new SecureInt(ticketsObj.reveal());
            profile.makeHashTickets();
		}
		
		if (adPoint > 0) {
			profile.checkHashAdPoint();
			adPointObj.add(adPoint);
			profile.adPoint = new SecureInt(adPointObj.reveal());
            profile.makeHashAdPoint();
		}

        if (guidPoint > 0) {
            profile.checkHashGuildPoint();
            guidPointObj.add(guidPoint);
            profile.guildPoint = new SecureInt(guidPointObj.reveal());
            profile.makeHashGuildPoint();
        }
        if (pvPoint > 0) {
            profile.checkHashPvPoint();
            pvPointObj.add(pvPoint);
            profile.pvPoint = new SecureInt(pvPointObj.reveal());
            profile.makeHashPvPoint();
        }
        if (gaPoint > 0) {
            profile.checkHashGaPoint();
            gaPointObj.add(gaPoint);
            profile.gaPoint = new SecureInt(gaPointObj.reveal());
            profile.makeHashGaPoint();
        }
        if (auctionCoin > 0) {
            profile.checkHashstella();
						auctionCoinObj.add(auctionCoin);
            profile.stella = new SecureInt(auctionCoinObj.reveal());
						profile.makeHashStella();
        }

		if (nwCoin > 0) {
			profile.checkHashNwCoin();
			nwCoinObj.add(nwCoin);
			profile.nwCoin = new SecureInt(nwCoinObj.reveal());
			profile.makeHashNwCoin();
		}
	}

	public static void change(int gold, int gems, int tickets, int adPoint, int guidPoint) {
		change(gold,gems,tickets,adPoint,guidPoint,0,0,0);
	}
	public static void change(int gold, int gems, int tickets, int adPoint, int guidPoint,int pvPoint,int gaPoint,int auctionCoin) {
		change(gold, gems, tickets, adPoint, guidPoint, pvPoint, gaPoint, auctionCoin, 0);
	}
	/**
	 * Adds signed amounts; balances are clamped at zero.
	 */
	public static void change(int gold, int gems, int tickets, int adPoint, int guidPoint,int pvPoint,int gaPoint,int auctionCoin, int nwCoin) {
		// Unlike add, balances are updated in place without replacing the SecureInt objects, and
		// the used totals are not touched; only nonzero amounts are processed.
		final Profile profile = Game.profile;

		final SecureInt goldObj = profile.gold;
		final SecureInt gemsObj = profile.gems;
		final SecureInt ticketsObj = profile.tickets;
		final SecureInt adPoint2Obj = profile.adPoint;
        final SecureInt guidPoint2Obj = profile.guildPoint;
		final SecureInt pvPoint2Obj = profile.pvPoint;
		final SecureInt gaPoint2Obj = profile.gaPoint;
        final SecureInt auctionCoin2Obj = profile.stella;
		final SecureInt nwCoinObj = profile.nwCoin;


		if (gold != 0) {
			profile.checkHashGold();
			
			// The starting value lets the report carry the real change after capping and clamping.
			// Example: with 30 gold and gold = -50 the balance clamps to 0, so a gold-spent event
			// of 30 is reported, not 50.
			int g0 = goldObj.reveal();
			
			// Only gains are capped at MAX_GOLD; losses use plain add and are clamped below.
			if (gold > 0) {
				// prevent overflow :)
				goldObj.store(MathUtil.addCapped(goldObj.reveal(), gold, MAX_GOLD));
			}else{
				goldObj.add(gold);
			}
			// Clamping at zero keeps a loss larger than the balance from leaving it negative.
			if (goldObj.reveal() < 0) {
				goldObj.store(0);
			}
			
			profile.makeHashGold();
			
			int gDelta = goldObj.reveal() - g0;
			reportChange(GOLD_SLOT, gDelta);
		}
		if (gems != 0) {
			profile.checkHashGem();
			
			int gems0 = gemsObj.reveal();
			
			gemsObj.add(gems);
			if (gemsObj.reveal() < 0) {
				gemsObj.store(0);
			}
			
			profile.makeHashGems();
			
			int gemsDelta = gemsObj.reveal() - gems0;
			reportChange(GEMS_SLOT, gemsDelta);
		}
		// Tickets and the later currencies are clamped the same way but not reported.
		if (tickets != 0) {
			profile.checkHashTickets();
			ticketsObj.add(tickets);
			if (ticketsObj.reveal() < 0) {
				ticketsObj.store(0);
			}
			profile.makeHashTickets();
		}
		if (adPoint != 0) {
			profile.checkHashAdPoint();
			adPoint2Obj.add(adPoint);
			if (adPoint2Obj.reveal() < 0) {
				adPoint2Obj.store(0);
			}
			profile.makeHashAdPoint();
		}
        if (guidPoint != 0) {
            profile.checkHashGuildPoint();
            guidPoint2Obj.add(guidPoint);
            if (guidPoint2Obj.reveal()< 0) {
                guidPoint2Obj.store(0);
            }
            profile.makeHashGuildPoint();
        }
        if (pvPoint != 0) {
            profile.checkHashPvPoint();
            pvPoint2Obj.add(pvPoint);
            if (pvPoint2Obj.reveal()< 0) {
                pvPoint2Obj.store(0);
            }
            profile.makeHashPvPoint();
        }
        if (gaPoint != 0) {
            profile.checkHashGaPoint();
            gaPoint2Obj.add(gaPoint);
            if (gaPoint2Obj.reveal()< 0) {
                gaPoint2Obj.store(0);
            }
            profile.makeHashGaPoint();
        }

        if (auctionCoin != 0) {
            profile.checkHashstella();
            auctionCoin2Obj.reveal();
            auctionCoin2Obj.add(auctionCoin);
            if (auctionCoin2Obj.reveal() < 0) {
                auctionCoin2Obj.store(0);
            }
            profile.makeHashStella();
        }
		if (nwCoin != 0) {
			profile.checkHashNwCoin();
			nwCoinObj.reveal();
			nwCoinObj.add(nwCoin);
			if (nwCoinObj.reveal() < 0) {
				nwCoinObj.store(0);
			}
			profile.makeHashNwCoin();
		}
	}

	/**
	 * Ceiling for gold gains in add and change; it stays below Integer.MAX_VALUE (2,147,483,647).
	 */
	public static final int MAX_GOLD = 2_000_000_000;

	/**
	 * Grants only nw coin; a negative amount is ignored.
	 */
	public static void addNwCoin(int nwCoin) {
		add(0, 0, 0,0,0,0,0,0,nwCoin);
	}

	/**
	 * Applies a signed nw coin change, clamped at zero.
	 */
	public static void changeNwCoin(int nwCoin) {
		change(0, 0, 0,0,0,0,0,0,nwCoin);
	}
	
	/**
	 * Slot ids passed to reportChange; any slot other than GOLD_SLOT is treated as gems.
	 */
	private final static int GOLD_SLOT = 0;
	private final static int GEMS_SLOT = 1;
	
	/**
	 * Records gold or gem gains and spending with the session callback.
	 */
	private static void reportChange(int slot, int delta) {
		if (delta == 0) {
			return;
		}
		// Nothing is sent while game services are disabled in the session config.
		if (!Game.sessionApi.enableGameServices) {
			return;
		}
		
		RunConfig sessionApi = Game.sessionApi;
		if (delta > 0) {
			sessionApi.getGameServicesHelper().incrementEvent(
					slot == GOLD_SLOT ? sessionApi.EVENT_GOLD_EARNED : sessionApi.EVENT_GEMS_EARNED, 
					+delta);								
		}else
		if (delta < 0) {
			// Spent events take the positive magnitude, e.g. delta -30 on GOLD_SLOT increments
			// EVENT_GOLD_SPENT by 30.
			sessionApi.getGameServicesHelper().incrementEvent(
					slot == GOLD_SLOT ? sessionApi.EVENT_GOLD_SPENT : sessionApi.EVENT_GEMS_SPENT, 
					-delta);							
		}
	}
}
