package com.talvovex.slark.features.cardgame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.CardGameTutorial;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.warcry.DesktopGame;

import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The card campaign over the shipped data, for a new player: the first visit's starter deck is the
 * first tutorial battle's deck and all of it is owned, a win's trophies reach the first milestone,
 * whose reward is claimed once.
 */
public class CampaignUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void starterDeckIsOwnedAndAWinReachesTheFirstMilestoneOnce() {
		DesktopGame.newPlayer(folder.getRoot());
		CardGameUserdata userdata = Game.profile.cardGameUserdata;

		assertEquals(new HashSet<String>(CardGameTutorial.BATTLE_TUT_1_PLAYER_DECK),
				new HashSet<String>(CardGameProfileUtils.GetDeck()));
		assertTrue(CardGameProfileUtils.GetCollection().containsAll(CardGameProfileUtils.GetDeck()));

		assertFalse(CampaignUtils.MilestoneReached(0));
		CampaignUtils.IncreaseTrophy();
		assertEquals(Game.dynamicData.cardGame.Campaign.TrophyWinEachGame.reveal(), userdata.Campaign.GetTrophy());
		assertTrue(CampaignUtils.MilestoneReached(0));
		assertFalse(CampaignUtils.MilestoneReached(1));

		int gold = userdata.Gold.reveal();
		assertTrue(CampaignUtils.ClaimMilestoneReward(0));
		assertEquals(gold + Game.dynamicData.cardGame.Campaign.Milestones.get(0).Reward.Gold, userdata.Gold.reveal());
		assertTrue(CampaignUtils.MilestoneRewardIsClaimed(0));
		assertFalse(CampaignUtils.MilestoneRewardIsClaimed(1));
	}
}
