/*
 * Builds a scene2d panel that presents a gift or penalty sent by the server, using one
 * AutoGiftHttp record. The constructor first turns the record's optional additional and subtract
 * reward texts into DynamicIndex.Reward objects. buildLayout then reads those rewards together
 * with the record's amounts and message to choose a title and message. It fills a row with one
 * label per nonzero amount and places any reward displays below that row. Everything is built
 * once, during construction, so the record's values are read only at that moment.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.http.model.AutoGiftHttp;

public class AutoGiftPanel extends Table {

	/**
	 * Used only to load the subscription icon; the resources bag is what each RewardDisplay
	 * receives.
	 */
	private ResourceBag textures;
	private ResourceBag resources;
	private AutoGiftHttp gift;
	private FocusNavigator navigator;

	/**
	 * Stays null when the record has no additional reward, and buildLayout then creates no bonus
	 * display.
	 */
	public DynamicIndex.Reward additionalReward;
	/**
	 * Stays null when nothing is taken away; a non-null value alone turns the panel into a
	 * penalty.
	 */
	public DynamicIndex.Reward subtractReward;

	public AutoGiftPanel(ResourceBag textures, ResourceBag resources,
			AutoGiftHttp gift, FocusNavigator navigator) {
		this.textures = textures;
		this.resources = resources;
		this.gift = gift;
		this.navigator = navigator;

		// Both rewards must be resolved before buildLayout runs, because it checks these fields
		// for null to decide which displays to create.
		RewardText addRewardJson = gift.additional_reward;
		if (addRewardJson != null) {
			additionalReward = new DynamicIndex.Reward(addRewardJson);
		}
		RewardText subRewardJson = gift.subtract_reward;
		if (subRewardJson != null) {
			subtractReward = new DynamicIndex.Reward(subRewardJson);
		}
		buildLayout();
	}

	private void buildLayout() {
		RewardDisplay additionalDisplay = null;
		RewardDisplay subtractDisplay = null;

		if (additionalReward != null) {
			additionalDisplay = new RewardDisplay(resources, additionalReward,
					navigator);
			additionalDisplay.displayWithLabel(
					RewardDisplay.DisplayMode.VerticalLarge, false);
		}
		if (subtractReward != null) {
			subtractDisplay = new RewardDisplay(resources, subtractReward,
					navigator);
			// Unlike the bonus display, the lost reward's display has detail turned off.
			subtractDisplay.setShowDetailed(false);
			subtractDisplay.displayWithLabel(
					RewardDisplay.DisplayMode.VerticalLarge, false);
		}

		// A gift counts as good only when these seven amounts are all non-negative and nothing is
		// subtracted; pv_point, ga_point, stella and quick passes are not checked. Example: gold
		// 100 and gems -5 makes good false, so the last branch below uses the punish title and
		// text.
		boolean good = gift.gold >= 0 && gift.gems >= 0 && gift.tickets >= 0
				&& gift.adPoint >= 0 && gift.boss_party_keys >= 0
				&& gift.guild_boss_keys >= 0 && gift.guildPoint >= 0
				&& subtractReward == null;

		// A null message becomes empty, so the contains checks below need no null guard.
		String lowerCaseMessage = gift.message != null ? gift.message
				.toLowerCase() : "";
		boolean buy = lowerCaseMessage.contains("buy.")
				|| lowerCaseMessage.contains(".buy")
				|| lowerCaseMessage.contains("GPA.")
				|| lowerCaseMessage.contains("gpa.");

		Label title;
		Label message;
		boolean isYT = lowerCaseMessage.contains("youtuber");
		// The branches are tried in order and the first match wins. ".buy system" also contains
		// ".buy", which makes buy true, but it gets the server title. A message holding both
		// "youtuber" and "buy." gets the Youtuber title.
		if (lowerCaseMessage.contains(".buy system")) {
			title = Game.uiController.createNormalLabel("Server");
			message = Game.uiController.createNormalLabel(
					"Notify from server", Align.center, true);
		} else if (isYT) {
			title = Game.uiController.createNormalLabel("Youtuber");
			message = Game.uiController.createNormalLabel("Reward for Youtuber", Align.center, true);
		} else if (buy) {
			title = Game.uiController.createNormalLabel("Buy");
			message = Game.uiController.createNormalLabel(
					"Thank you for shopping with us!", Align.center, true);
		} else {
			// Only this fallback uses good, and it appends the message as received, not the
			// lower-cased copy, after the gift or punish prefix.
			title = Game.uiController.createNormalLabel(good ? Game.tModel.gift
					: Game.tModel.punish);
			message = Game.uiController.createNormalLabel(
					good ? TextFormat.joinShared(
							Game.tModel.receive_gift_from_server_space,
							gift.message != null ? gift.message : "")
							: TextFormat
									.joinShared(
											Game.tModel.receive_punish_from_server_space,
											gift.message != null ? gift.message
													: ""), Align.center, true);
		}

		Table rewardTable = Game.uiController.createTable();

		// Counts the cells in the first row of rewardTable, so the reward displays added below can
		// span all of them.
		int itemCount = 0;
		// Any nonzero amount gets a label, negative ones included; the later currency cells add 20
		// units of space on their left.
		if (gift.gold != 0) {
			rewardTable.add(Game.uiController.createGoldLabel(gift.gold));
			itemCount++;
		}
		if (gift.gems != 0) {
			rewardTable.add(Game.uiController.createDiamondLabel(gift.gems))
					.spaceLeft(20);
			itemCount++;
		}
		if (gift.tickets != 0) {
			rewardTable.add(Game.uiController.createTicketLabel(gift.tickets))
					.spaceLeft(20);
			itemCount++;
		}
		if (gift.adPoint != 0) {
			rewardTable.add(Game.uiController.createAdPointLabel(gift.adPoint))
					.spaceLeft(20);
			itemCount++;
		}
		if (gift.guildPoint != 0) {
			rewardTable.add(
					Game.uiController.createGuildPointLabel(gift.guildPoint))
					.spaceLeft(20);
			itemCount++;
		}
		if (gift.pv_point != 0) {
			rewardTable
					.add(Game.uiController.createPvPointLabel(gift.pv_point))
					.spaceLeft(20);
			itemCount++;
		}
		if (gift.ga_point != 0) {
			rewardTable
					.add(Game.uiController.createGaPointLabel(gift.ga_point))
					.spaceLeft(20);
			itemCount++;
		}
		if (gift.boss_party_keys != 0) {
			rewardTable.add(
					Game.uiController.createKeyLabel(gift.boss_party_keys))
					.spaceLeft(20);
			itemCount++;
		}
		if (gift.guild_boss_keys != 0) {
			rewardTable.add(
					Game.uiController
							.createGuildBossKeyLabel(gift.guild_boss_keys))
					.spaceLeft(20);
			itemCount++;
		}
		if (gift.boss_party_quick_pass != 0) {
			rewardTable
					.add(Game.uiController
							.createQuickPassLabel(gift.boss_party_quick_pass))
					.spaceLeft(20);
			itemCount++;
		}
		// Shown whenever an order id is present; the cup label's actor is replaced by the
		// subscription icon taken from textures.
		if (gift.subscription_order_id != null) {
			LabelledTable labelledTable = Game.uiController
					.createCupLabel("Subscription");
			labelledTable.getActorCell().setActor(
					new Image(textures
							.getResourceTyped(
									Game.services.commonSubsIcon,
									TextureRegion.class)));
			rewardTable.add(labelledTable);
			itemCount++;
		}

		if (gift.stella != 0) {
			rewardTable
					.add(Game.uiController
							.createStellaLabel(gift.stella))
					.spaceLeft(20);
			itemCount++;
		}

		// Only the stickfight entry of minigames produces a cell, and it is added as plain text.
		if (gift.minigames != null) {
			if (gift.minigames.stickfight != null) {
				rewardTable.add("You've got a hero from Stick Fight").spaceLeft(20);
				itemCount++;
			}
		}


		// With no amount cells the count is 0, and clamping it to 1 keeps the colspan below valid.
		// Example: gold and gems only gives 2, so each reward display spans both columns.
		itemCount = Math.max(itemCount, 1);

		if (additionalDisplay != null) {
			rewardTable.row().spaceTop(10);
			rewardTable.add(additionalDisplay).colspan(itemCount);
		}

		// The lost reward sits in its own nested table so that its label and display appear side
		// by side inside a single spanning cell.
		if (subtractDisplay != null) {
			rewardTable.row().spaceTop(10);
			Table subtractTable = Game.uiController.createTable();
			subtractTable.add(Game.uiController
					.createNormalLabel(Game.tModel.lost));
			subtractTable.add(subtractDisplay).spaceLeft(10);

			rewardTable.add(subtractTable).colspan(itemCount);
		}

		// Stacks the title, message and reward table in one column; the trailing row() leaves an
		// empty row spaced 15 below the rewards.
		add(title);
		row().spaceTop(10);
		add(message).fill();
		row().spaceTop(5);
		add(rewardTable).expand().fill().top().left();
		row().spaceTop(15);
	}

}
