/*
 * Lays out a team row: one 95-pixel leader icon beside a table of six 64-pixel slot icons. All
 * seven are registered with the focus navigator, leader first and then the slots in order.
 * setLeader resolves its name with getHero, while setTeamHeroes resolves each string with
 * getEquipment.
 */
package com.talvovex.slark.features.endless_team_vs.components;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.UnitIcon;
import com.talvovex.slark.dynamic.DynamicIndex;

import java.util.ArrayList;

public class TeamPanel extends Table {

    private UnitIcon leader;
    private ArrayList<UnitIcon> slots;

    public TeamPanel(ResourceBag resourceBag,
            EventListener leaderListener, EventListener slotListener, FocusNavigator navigator) {
        // setTeamHeroes uses its own SLOTS of 6, which must stay equal to this one or its
        // slots.get(i) calls go out of range.
        final int SLOTS = 6;

        leader = new UnitIcon(resourceBag);
        // The leader listener is attached to the icon's button, while slot listeners go on each
        // slot icon itself.
        if (leaderListener != null) leader.getButton().addListener(leaderListener);
        navigator.addFocusable(leader);
        slots = new ArrayList<>();

        Table equipTable = new Table();
        for (int i = 0; i < SLOTS; i++) {
            UnitIcon who = new UnitIcon(resourceBag);
            if (slotListener != null) who.addListener(slotListener);
            slots.add(who);
            navigator.addFocusable(who);
            equipTable.add(who).size(64).space(5);
        }

        this.add(leader).size(95).space(10).center();
        this.add(equipTable);
    }

    /**
     * Entries past the sixth are ignored, and slots beyond the list's size are emptied. Each
     * string is looked up with getEquipment and shown at level 0 with its getCount value.
     */
    public void setTeamHeroes(ArrayList<String> heroes) {
        final int SLOTS = 6;
        for (int i = 0; i < SLOTS; i++) {
            if (i >= heroes.size()) {
                slots.get(i).setEmpty();
            } else {
                String heroName = heroes.get(i);
                int level = 0;
                DynamicIndex.Equipment equip = Game.dynamicData.getEquipment(heroName);
                slots.get(i).setUnit(equip, equip.getCount(), level);
            }
        }
    }

    /**
     * A null or blank name empties the leader icon; otherwise the hero is shown with the given
     * level.
     */
    public void setLeader(String heroName, int heroLevel) {
        if (heroName == null || heroName.trim().isEmpty()) {
            leader.setEmpty();
        } else {
            DynamicIndex.Hero hero = Game.dynamicData.getHero(heroName);
            leader.setUnit(hero, hero.getCount(), heroLevel);
        }
    }

}
