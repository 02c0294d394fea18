/*
 * Popup shown for an incoming battle invite. It displays the inviter's name, hero slot with level,
 * rating and power, plus No and Yes buttons. On first entry, getLoadProgress loads the inviter
 * hero's icon into loadedResources, which create then uses to build the hero slot, so loading must
 * come first. No sends FastNCmd 41 and closes; Yes sends the player info, then FastNCmd 42, and
 * closes. handleBack returns true without closing the popup.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.InviteNCmd;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;

public class InviteDialogScene extends TablePopupScene {

    /**
     * Created in getLoadProgress(true), null before that, and disposed with the scene.
     */
    private ResourceBag loadedResources;
    /**
     * The received invite, which supplies every value the popup shows.
     */
    private final InviteNCmd invite;

    public InviteDialogScene(InviteNCmd info) {
		// The popup is sized to 60% of the viewport width and 45% of its height.
		super(GameConfig.viewportWidth * 0.6f, GameConfig.viewportHeight * 0.45f, false);
        this.invite = info;
	}
	
	@Override
	public float getLoadProgress(boolean firstEnter) {
        if (firstEnter) {
            PointerGroup pointer = new PointerGroup();

            pointer.addPointer(Game.dynamicData.getHero(invite.fromHero).icon);

            loadedResources = Game.sharedResources.batchOf(pointer);
        }

		loadedResources.update();
		return loadedResources.getProgress();
	}

    /**
     * The added pointer group is empty, so the bag carries only what the parent requests.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup pointer = new PointerGroup();
        return Game.resources.addGroupToBatch(bag, pointer);
    }

    @Override
    public void create() {
        super.create();

        Label title = Game.uiController.createNormalLabel(Game.tModel.here_come_a_challenge);

        Label userName = Game.uiController.createNormalLabel(this.invite.fromUserName);

        Actor hero = Game.uiController.createSlotTable(loadedResources, Game.dynamicData.getHero(this.invite.fromHero), invite.fromHeroLevel);
        // The hero slot is display-only, so touches pass over it.
        hero.setTouchable(Touchable.disabled);

        LabelledTable mmRating = Game.uiController.createCupLabel(invite.fromMmRating);
        LabelledTable power = Game.uiController.createSwordLabel(invite.fromPower);

        Table infoTab = Game.uiController.createTable();
        infoTab.add(userName).colspan(2);
        infoTab.row().spaceTop(5);
        infoTab.add(hero).size(96).colspan(2);
        infoTab.row().spaceTop(5);
        infoTab.add(mmRating);
        infoTab.add(power).spaceLeft(10);

        Table insideTab = Game.uiController.createTable();
        insideTab.add(infoTab).padLeft(15);
        insideTab.add(Game.uiController.createNormalLabel(Game.tModel.have_invited_for_battle, 8, true)).expandX().fill().spaceLeft(10);

        DefaultsTable tabBtns = new DefaultsTable().setDefaultSpace(40).setDefaultMinWidth(120);

        Actor btnClose = Game.uiController.createTextButtonLarge(Game.tModel.no);
        tabBtns.add(btnClose);

        TextButton btnYes = Game.uiController.createTextButtonLarge(Game.tModel.yes);
        btnYes.setStyle(Game.uiController.getButtonStyleChecked());
        // The checked style marks Yes as the default answer, and it also receives the initial
        // focus at the end of create.
        btnYes.setChecked(true);
        tabBtns.add(btnYes);

        tabBtns.pack();

        table.top().left();
        table.add(title).expandX();
        table.row().spaceTop(5);
        table.add(insideTab).expand().fill();
        table.row().spaceTop(5);
        table.add(tabBtns);

        btnClose.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The decline command goes out before the popup closes.
                Game.network.sendTCP(new FastNCmd(41));
                close();
            }
        });

        navigator.addFocusable(btnClose);

        btnYes.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The player info is sent before the accept command.
                BattleUtils.sendPlayerInfo();
                Game.network.sendTCP(new FastNCmd(42));
                close();
            }
        });

        navigator.addFocusable(btnYes);

        navigator.focusActor(btnYes);
    }

	@Override
	public void dispose() {
        super.dispose();
		loadedResources.dispose();
	}
	
	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// Disables the HUD left panel input while the popup has focus; BossChallengeScene
		// re-enables it when it regains focus.
		Game.hudView.leftPanel.disableInput();

		AdHelper.reloadAds();

        AnalyticsLogger.logScreen("INVITE_ANSWER_SCENE");
	}
	
	@Override
	public boolean handleBack() {
		// Returning true without calling close means only the two buttons dismiss the popup.
		return true;
	}
}
