/*
 * Shows a popup in which the player edits three team slots stored in the profile's endless team-vs
 * data, each with a hero and a list of equipments. Each TeamPanel gets a hero listener, which
 * opens a hero picker and writes the choice into MyTeam, and an equipment listener, which opens
 * the equip scene for its slot index. refreshTeamSlots loads the icons of the current team into
 * assets and refills the panels; it runs at the end of create and each time focus returns from a
 * child scene. Going back closes the popup and saves the profile store.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.features.endless_team_vs.components.TeamPanel;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.scenes.HeroSelectScene2;
import com.talvovex.slark.scenes.basic.TablePopupScene;

import java.util.ArrayList;

public class HeroSelectScene extends TablePopupScene {

	/**
	 * Panel i shows MyTeam.get(i), so MyTeam needs at least as many entries as there are panels,
	 * which is three.
	 */
	private ArrayList<TeamPanel> heroSlots = new ArrayList<TeamPanel>();
	private EndlessTeamVSUserData userData = Game.profile.endlessTeamVsUserData;
	private ResourceBag assets;
	/**
	 * Set only at the end of create, after the panels exist.
	 */
	private boolean initialized;

	public HeroSelectScene() {
		super(GameConfig.scaledWidth * 0.65f, GameConfig.scaledHeight * 0.85f);
	}

	private ChangeListener createEquipmentListener(final int slotIndex) {
		return new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AppLog.info("change equipments for Hero slot ", slotIndex);
				Game.sceneManager.pushScene(new EndlessTeamVsEquipScene(slotIndex));
			}
		};
	}

	private ChangeListener createHeroListener(final int slotIndex) {
		return new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AppLog.info("change Hero slot ", slotIndex);
				// The picker is limited to userData.GetSelectedHeroes with include-all enabled,
				// and its result arrives in accept below.
				Game.sceneManager.pushResultScene(new HeroSelectScene2(true, false, true, true).setAllowedHeroes(userData.GetSelectedHeroes()).setIncludeAll(true), new Listener2<String>() {
					@Override
					public void accept(Object sender, String value) {
						// A null result means nothing was picked, and the slot stays as it was.
						if (value == null)
							return;
						EndlessTeamVSUserData.TeamMember t = userData.MyTeam.get(slotIndex);
						t.Hero = value;
						// makeHashHero is called right after Hero changes; the panel itself is
						// refilled only when focus returns and refreshTeamSlots runs.
						t.makeHashHero();
					}
				});
			}
		};
	}

	private void refreshTeamSlots() {
		// onFocusGained can run before create has built the panels. The flag skips filling them until
		// then.
		if (!initialized)
			return;

		// Load the icons of every hero and equipment in the team before filling the panels
		for (int i = 0; i < this.userData.MyTeam.size(); i++) {
			EndlessTeamVSUserData.TeamMember t = this.userData.MyTeam.get(i);
			// A null or blank hero id skips the icon load, but the equipment icons of that member
			// are still queued.
			if (t.Hero != null && !t.Hero.trim().isEmpty()) {
				DynamicIndex.CommonEntry commonEntry = Game.dynamicData.getHero(t.Hero);
				Game.sharedResources.addPointerToBatch(this.assets, commonEntry.icon);
			}

			for (int j = 0; j < t.Equipments.size(); j++) {
				DynamicIndex.CommonEntry equip = Game.dynamicData.getEquipment(t.Equipments.get(j));
				Game.sharedResources.addPointerToBatch(this.assets, equip.icon);
			}
		}

		// Blocks until every queued icon is loaded, because the panels read them from assets right
		// after this.
		this.assets.waitUntilLoaded();

		for (int i = 0; i < this.heroSlots.size(); i++) {
			TeamPanel tp = this.heroSlots.get(i);
			EndlessTeamVSUserData.TeamMember t = this.userData.MyTeam.get(i);
			// makeHashEquipments runs on each member as its panel is filled.
			t.makeHashEquipments();
			tp.setLeader(t.Hero, 0);
			tp.setTeamHeroes(t.Equipments);
		}
	}

	@Override
	public float getLoadProgress(boolean started) {
		// The started call creates an empty batch; the icons are added to it later by
		// refreshTeamSlots.
		if (started) {
			PointerGroup pg = new PointerGroup();

			this.assets = Game.sharedResources.batchOf(pg);
		}

		this.assets.update();

		return this.assets.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		// Adds the panel background to the parent popup's bag; create reads it through
		// sceneResources.
		ResourceBag bag = super.getResources();
		PointerGroup pg = new PointerGroup();

		pg.addPointer(Game.services.panelBackground);

		return Game.resources.addGroupToBatch(bag, pg);
	}

	@Override
	public void create() {
		super.create();

		table.moveBy(0, -25);
		table.add(Game.uiController.createLargeLabel("Select Heroes and Equipments")).row();

		Table heroSelect = Game.uiController.createTable();

		// Nine-patch with 50-pixel fixed borders on all four sides, so only the middle stretches
		// to the panel size.
		NinePatch np = new NinePatch(sceneResources.getResourceTyped(Game.services.panelBackground, TextureRegion.class), 50, 50, 50, 50);
		heroSelect.setBackground(new NinePatchDrawable(np));
		heroSelect.pad(10);

		// Always builds three panels, one per slot index from 0 to 2, each registered with the
		// navigator.
		for (int i = 0; i < 3; i++) {
			TeamPanel tp = new TeamPanel(this.assets, createHeroListener(i), createEquipmentListener(i), this.navigator);
			this.navigator.addFocusable(tp);
			this.heroSlots.add(tp);
			heroSelect.add(tp).expand().fill().row();
		}

		table.add(heroSelect).expand().fill();
		table.row();
		Table buttonsPanel = Game.uiController.createTable();
		table.add(buttonsPanel).expandX().fill();

		// Must be set before this call, or refreshTeamSlots would return early and leave the new
		// panels empty.
		this.initialized = true;
		refreshTeamSlots();

	}

	@Override
	public void dispose() {
		super.dispose();
		this.assets.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		refreshTeamSlots();
		// The profile comparison runs on Game.executor, not inside this focus call.
		Game.executor.execute(new Runnable() {
			@Override
			public void run() {
				Game.profile.compare_map_before_and_after2();
			}
		});
	}

	@Override
	public boolean handleBack() {
		// Closes the popup and saves the profile store before the parent handles back, so slot
		// edits are stored.
		close();
		Game.profileStore.save();
		return super.handleBack();
	}
}
