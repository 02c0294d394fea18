/*
 * Shows a popup listing past guild-ranking seasons and grants their rewards while it is being
 * built. The constructor keeps the ranking list. getResources() queues the border and header
 * textures, which create() then reads from bagReader. create() adds a header image, a title and a
 * bordered container, then calls buildRankingTable(). That method fills the container with one row
 * per season, flags each season as received, adds the summed reward through CostUtils and saves
 * the profile.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.GuildRankingUserData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.TopResourceBar;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GuildHelper;

import java.util.ArrayList;

public class GuildRankingRewardScene extends TablePopupScene {

	/**
	 * Assigned in create() before buildRankingTable() runs, because that method places its
	 * finished table into this container.
	 */
	private Container<Actor> rewardContainer;
	/**
	 * The caller's list is used as is, and each entry's receivedReward flag is changed in place.
	 */
	private ArrayList<GuildRankingUserData> rankings;

	public GuildRankingRewardScene(ArrayList<GuildRankingUserData> rankings) {
		// The popup takes half the scaled screen width and 65% of the scaled height.
		super(GameConfig.scaledWidth * 0.5f, GameConfig.scaledHeight * 0.65f);
		this.rankings = rankings;
	}

	private Actor createDivider(Drawable drawable) {
		Image divider = new Image(drawable);
		// At 0.1 alpha the blank white drawable becomes a faint line; callers give it a height of
		// 1 and span all four columns.
		divider.getColor().a = 0.1f;
		return divider;
	}

	private void buildRankingTable() {
		TextureRegionDrawable white = Game.uiController.createBlankDrawable();

		Table table = Game.uiController.createTable().top();
		// Accumulates every season's reward so the total row and the granted amount use the same
		// sum; with an empty list it stays 0.
		SecureInt total = new SecureInt(0);
		table.add(Game.uiController.createNormalLabel("Season")).space(5);
		table.add(Game.uiController.createNormalLabel(Game.tModel.guild_name)).expandX().space(5);
		table.add(Game.uiController.createNormalLabel(Game.tModel.rank)).space(5);
		table.add(Game.uiController.createNormalLabel(Game.tModel.reward)).space(5);
		table.row();
		table.add(createDivider(white)).height(1).expandX().fill().colspan(4).row();

		// Every listed season is marked as claimed and its reward added to the total
		for (GuildRankingUserData ranking : rankings) {
			ranking.receivedReward = true;
			// The reward for a season comes from its rank; it is revealed once for the total and
			// once for the row's label.
			SecureInt c = GuildHelper.getUpgradeLevel(ranking.rank);
			total.add(c.reveal());
			table.add(Game.uiController.createNormalLabel(ranking.seasonId.toString())).space(5);
			// Guild names are cut to 16 characters so the expanding name column keeps the row
			// within the popup.
			table.add(Game.uiController.createNormalLabel(TextFormat.truncate(ranking.guildName, 16))).expandX().left().space(5);
			table.add(Game.uiController.createNormalLabel(ranking.rank.toString())).space(5);
			table.add(Game.uiController.createGuildPointLabel(c.reveal())).space(5);
			table.row();
		}

		// An empty expanding cell takes the spare height, pushing the divider and total row to the
		// bottom of the container.
		table.add().colspan(4).expand().row();
		table.add(createDivider(white)).height(1).expandX().fill().colspan(4).row();
		// The caption spans three columns so the total amount lines up under the reward column.
		table.add(Game.uiController.createNormalLabel(Game.tModel.total_colon_space_space)).left().colspan(3).space(5);
		table.add(Game.uiController.createGuildPointLabel(total.reveal())).space(5);

		// Only the fifth argument carries the total; the first four are zero. The save follows so
		// the received flags and the granted amount are stored together.
		CostUtils.add(0, 0, 0, 0, total.reveal());
		Game.profileStore.save();

		rewardContainer.setActor(table);
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag bag = super.getResources();
		PointerGroup g = new PointerGroup();
		g.addPointers(new ResourcePointer[] {
				Game.services.commonHeroBorder,
				Game.services.commonSpecialHeaderDecoration });
		return Game.resources.addGroupToBatch(bag, g);
	}

	@Override
	public void create() {
		super.create();

		Image headerDecoration = new Image(bagReader.get(Game.services.commonSpecialHeaderDecoration, TextureRegion.class));
		// The negative top padding lifts the 340x80 decoration 60 units above the table so it
		// overlaps the popup's top edge.
		table.add(headerDecoration).padTop(-60).size(340, 80).row();
		table.add(Game.uiController.createLargeLabel("Last Guild Ranking Reward")).row();

		rewardContainer = new Container<Actor>().fill();
		// The 50-unit nine-patch edges keep the border corners unstretched when the container
		// grows.
		rewardContainer.setBackground(new NinePatchDrawable(new NinePatch(
				bagReader.get(Game.services.commonHeroBorder, TextureRegion.class),
				50, 50, 50, 50)));
		rewardContainer.pad(10);
		table.add(rewardContainer).expand().fill().row();

		buildRankingTable();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();

		TopResourceBar b = Game.hudView.leftPanel;
		// Only the sixth of the six row flags is true, so the resource bar shows just that row
		// while this popup has focus.
		b.setRowState(false, false, false, false, false, true, 0f);
	}
}
