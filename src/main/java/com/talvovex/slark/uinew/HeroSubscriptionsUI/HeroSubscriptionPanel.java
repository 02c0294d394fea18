/*
 * Shows a grid of hero slot buttons and a detail view of the selected hero: model, name, and a row
 * of its skills. setHeroIds builds the buttons and selects the first hero. selectHero is the
 * single path that fills the detail view, stores the selection index and moves one shared
 * highlight image onto the chosen button. After setClaimedHeroIds, refreshItemStates dims claimed
 * heroes, makes them untouchable and moves the selection to the first unclaimed one.
 */
package com.talvovex.slark.uinew.HeroSubscriptionsUI;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class HeroSubscriptionPanel extends Table {
    /**
     * One button per hero id, in the order of the last setHeroIds call; refreshItemStates walks
     * this list by position.
     */
    private ArrayList<ContentButtonStack> items = new ArrayList<ContentButtonStack>();
    private ResourceBag resources;
    private Drawable background;
    /**
     * Index of the selected hero, kept as a SecureInt and read back through getSelectionIndex.
     */
    private SecureInt selectionIndex;

    private ArrayList<String> heroIds;
    private ArrayList<String> claimedHeroIds;
    /**
     * Button that currently holds the highlight, so the next selectHero can take the highlight off
     * it first.
     */
    private ContentButtonStack selectedItem;

    private PrototypeStack heroView;
    private Table slotTable;
    private Label nameLabel;
    private UnitGrid<DynamicIndex.Skill> rewardList;
    /**
     * A single overlay actor shared by all buttons; an actor has only one parent, so selecting
     * moves it rather than copying it.
     */
    private Image highlight;

    public HeroSubscriptionPanel(final ResourceBag resources, Drawable background) {

        this.resources = resources;
        this.background = background;

        selectionIndex = new SecureInt(0);

        heroView = new PrototypeStack();

        slotTable = Game.uiController.createTable();
        slotTable.pad(15);
        slotTable.center();

        nameLabel = Game.uiController.createNormalLabel();

        rewardList = new UnitGrid<>();
        rewardList.setMinSlots(4);
        rewardList.setItemSize(48);
        rewardList.pad(10);

        highlight = new Image(Game.uiController.createBlankDrawable());
        highlight.setColor(0f, 255f, 0f, 0.5f);

        buildLayout();
    }

    /**
     * Builds a two-column layout. The slot column is added first, so it sits to the left of the
     * hero detail column. The detail column stacks the name and hero view above a fixed 80-pixel
     * skill strip.
     */
    private void buildLayout() {

        Table heroDetail = Game.uiController.createTable();
        {
            heroDetail.add(nameLabel).row();
            heroDetail.add(heroView).size(200).bottom().expand().fill().row();
        }
        heroDetail.setBackground(background);
        heroDetail.pad(15);
        nameLabel.toFront();

        Table skillList = Game.uiController.createTable();
        {
            skillList.add(rewardList).height(80).expandX();
        }
        skillList.setBackground(background);
        skillList.pad(15);
        rewardList.center();

        Table leftSide = Game.uiController.createTable();
        {
            leftSide.add(heroDetail).expand().fill();
            leftSide.row();
            leftSide.add(skillList).height(80).expandX().fill();
        }

        Table rightSide = Game.uiController.createTable();
        {
            rightSide.setBackground(background);
            rightSide.pad(15);
            rightSide.add(slotTable);
        }
        add(rightSide).center().space(10).width(200).expandY().fill();
        add(leftSide).expand().fill();
    }

    public int getSelectionIndex() {
        return selectionIndex.reveal();
    }

    /**
     * Does nothing until setClaimedHeroIds has been called. Matches each button's user object (the
     * hero lid) against the claimed list. If every hero is claimed, no selectHero call happens and
     * the previous selection stays.
     */
    public void refreshItemStates() {
        if (claimedHeroIds == null) return;

        boolean firstAvailableFound = false;
        for (int i = 0; i < items.size(); i++) {
            final ContentButtonStack item = items.get(i);
            final String id = (String) item.getUserObject();
            if (claimedHeroIds.contains(id)) {
                item.setTouchable(Touchable.disabled);
                item.setColor(1, 1, 1, 0.5f);
            } else {
                item.setTouchable(Touchable.enabled);
                item.setVisible(true);
                item.setColor(1, 1, 1, 1);
                // Only the first unclaimed button in list order is selected. For example, with
                // heroes A, B, C and A claimed, B becomes selected at index 1.
                if (!firstAvailableFound) {
                    firstAvailableFound = true;
                    final int index = i;
                    DynamicIndex.Hero hero = Game.dynamicData.getHero(id);
                    selectHero(hero, item, index);
                }
            }
        }
    }

    /**
     * Fills the detail view from the hero data and gives each skill in the strip a select
     * listener. It then records the index and moves the highlight. The index is only stored, not
     * checked against items.
     */
    public void selectHero(final DynamicIndex.Hero hero, final ContentButtonStack item, final int index) {
        heroView.apply(resources.getResourceTyped(hero.effectEntity, EntityPrototype.class));
        nameLabel.setText(hero.name);
        rewardList.setItemsArray(resources, hero.loadDetails().skills,
                Toast2.createSkillSelectListener(hero.loadDetails().skills, 1, Game.profile.upgradeData, null, false));
        selectionIndex.store(index);
        // Takes the highlight off the old button before adding it to the new one, so that only one
        // button shows it.
        if (selectedItem != null) {
            selectedItem.removeActor(highlight);
        }
        item.add(highlight);
        selectedItem = item;
    }

    public void setClaimedHeroIds(ArrayList<String> claimedHeroIds) {
        this.claimedHeroIds = claimedHeroIds;
    }

    /**
     * Rebuilds all buttons from scratch, clearing both the list and the slot table first so
     * repeated calls don't stack buttons.
     */
    public void setHeroIds(ArrayList<String> heroIds) {
        this.heroIds = heroIds;
        items.clear();
        slotTable.clear();
        slotTable.top();

        int size = heroIds.size();
        for (int i = 0; i < size; i++) {
            DynamicIndex.Hero hero = Game.dynamicData.getHero(heroIds.get(i));
            // Starts a new table row before every even index after zero, giving two buttons per
            // row: indices 0–1, then 2–3, and so on.
            if (i != 0 && i % 2 == 0) {
                slotTable.row();
            }

            final ContentButtonStack button =
                    Game.uiController.createSlotTable(resources, hero, null);
            // The lid stored here is what refreshItemStates compares against the claimed ids.
            button.setUserObject(hero.lid);
            final int index = i;
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    selectHero(hero, button, index);
                }
            });
            if (i == 0) { // Select the first hero initially
                selectHero(hero, button, i);
            }
            slotTable.add(button).size(64).space(5).center();
            items.add(button);
        }
    }
}
