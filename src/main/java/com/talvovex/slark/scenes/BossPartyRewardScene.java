/*
 * Shows a popup listing boss party point thresholds with the reward for each, and greys out
 * rewards whose id is in the profile's received list. getLoadProgress must run first, because it
 * gathers the resources of every reward into one batch. create later hands that batch to each
 * RewardDisplay, and dispose releases it. Both the OK button and the back key close the popup.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.BossParty.BossRewardByPoint;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class BossPartyRewardScene extends TablePopupScene {

	/**
	 * Batch holding the resources of all rewards. It is null until the first getLoadProgress call,
	 * is then shared by every RewardDisplay built in create, and is released in dispose.
	 */
	private ResourceBag assets;

	private final BossRewardByPoint[] rewards;

	public BossPartyRewardScene(BossRewardByPoint[] rewards) {
        super(GameConfig.viewportWidth * 0.55f,
        		GameConfig.viewportHeight * 0.8f, false, true);

		this.rewards = rewards;
	}

	// ==================================
	// Overridden methods of basic scene

    @Override
    public float getLoadProgress(boolean nothingIsLoadedYet) {
        // On the first call one batch is built from the resource pointers of every reward; later
        // calls only advance that batch and return its progress fraction.
        if (nothingIsLoadedYet) {
            PointerGroup pg = new PointerGroup();
            for (int i = 0, l = rewards.length; i < l; i++) {
            	ResourceCollector.addCharacterResources(pg, rewards[i].reward);
            }
            assets = Game.sharedResources.batchOf(pg);
        }
        assets.update();
        return assets.getProgress();
    }

    @Override
    public ResourceBag getResources() {
    	ResourceBag parent = super.getResources();

        PointerGroup pg = new PointerGroup();
        return Game.resources.addGroupToBatch(parent, pg);
    }

	@Override
	public void create() {
		super.create();

		table.moveBy(0, -25);

		Label reward = Game.uiController.createNormalLabel(Game.tModel.rewards);

		Label desc = Game.uiController.createNormalLabel(
				Game.tModel.boss_party_reward_points_desc, 1, true);

		// A blank drawable tinted white serves as the thin vertical divider between the points
		// column and the reward column.
		Actor pointsImage = new Image(Game.uiController.createBlankDrawable());
		pointsImage.setColor(UiSkinFactory.COLOR_WHITE);
		// ================================================
		// Points

		final ArrayList<String> received = Game.profile.receivedBossPartyPointRewards;

		Table pointsTable = Game.uiController.createTable();
		pointsTable.add(Game.uiController.createNormalLabel(Game.tModel.points));
		// The large negative bottom padding, together with fill, lets the 4-pixel divider stretch
		// down past the header row and over the reward rows below it.
		pointsTable.add(pointsImage).width(4).fill().padBottom(-1000f).padLeft(20).padRight(20);
		pointsTable.add(Game.uiController.createNormalLabel(Game.tModel.reward));
		pointsTable.row().spaceTop(10);

		// Rows are added from the last array entry to the first, so with three rewards the rows
		// appear in the order index 2, 1, 0.
		for (int i = rewards.length - 1; i >= 0; i--) {
			BossRewardByPoint bossReward = rewards[i];
			// The threshold is shown with digit grouping and a trailing plus sign.
			Actor points = Game.uiController.createBossPointLabel(
					TextFormat.groupedBuilder(bossReward.abovePoints.reveal(), "+"));

			navigator.addFocusable(points);

			RewardDisplay rewardDisplay = new RewardDisplay(assets, rewards[i].reward, navigator);
			rewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.Conquer, false);

			pointsTable.add(points);
			// The empty cell sits in the divider column so that each reward lands under the reward
			// header.
			pointsTable.add();
			pointsTable.add(rewardDisplay).spaceLeft(20);
			pointsTable.row().spaceTop(10);

			// rewards already received are greyed out
			if (received.contains(bossReward.id)) {
				Color disabledColor = UiSkinFactory.COLOR_SHADOW;
				points.setColor(disabledColor);
				rewardDisplay.setColor(disabledColor);
			}
		}

		Table content = Game.uiController.createTable().top().left();

		content.add(desc).expandX().fill();
		content.row().spaceTop(10);
		content.add(pointsTable).center();
		content.row().spaceTop(10);

		Actor okButton = Game.uiController.createTextButton(Game.tModel.ok);

		DefaultsTable bottomTable = new DefaultsTable()
									.setDefaultSpace(40)
									.setDefaultMinWidth(120);
		bottomTable.add(okButton);

		table.add(reward);
		table.row().spaceTop(10);
		// The description and the reward rows scroll together, while the title and the OK button
		// stay fixed.
		table.add(Game.uiController.createFadeScrollPane(true, content))
				.expand().fill().top().left();
		table.row().spaceTop(15);
		table.add(bottomTable);

        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                close();
            }
        });

        navigator.addFocusable(okButton);
	}

    @Override
    public void dispose() {
        super.dispose();
        // Releases the reward batch built in getLoadProgress once the parent scene has been
        // disposed.
        assets.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.showDefault();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("BOSS_PARTY_POINTS_REWARD_SCENE");
    }

    @Override
    public boolean handleBack() {
    	// The back key closes the popup.
    	close();
        return true;
    }
}
