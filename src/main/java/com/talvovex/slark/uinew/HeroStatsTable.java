/*
 * Builds a table of hero stat bonuses from an IncStatsByPercent. For each of damage, health,
 * armor, attack speed and critical chance whose revealed value is positive, it adds a row pairing
 * the stat's localized name with a green percentage label. Stats at zero or below are skipped, so
 * an all-zero set leaves the inner table empty. The rows are built from the constructor.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.CosmeticDetails.IncStatsByPercent;

public class HeroStatsTable extends Table {

    private IncStatsByPercent stats;

    public HeroStatsTable(IncStatsByPercent stats) {
        this.stats = stats;
        buildRows();
    }

    public void buildRows() {
        BitmapFont labelFont = Game.uiController.getFontNormal();
        // One green style is shared by every value label in the table.
        Label.LabelStyle labelStyle = new Label.LabelStyle(labelFont, Color.GREEN);
        
        Table statsSection = new Table();
        // Keeps the rows at the top of the section when few stats are shown and the section
        // expands.
        statsSection.top();
        // reveal() is read once for the test and again for the text, which joins "+ ", the value
        // and "%".
        if (stats.damage.reveal() > 0) {
            statsSection.add(Game.uiController.createNormalLabel(Game.tModel.hero_damage)).left();
            statsSection.add(Game.uiController.createLabel(TextFormat.join("+ ", 
                    stats.damage.reveal(), "%"), labelStyle, 16, false))
                    .expandX().fill().row();
        }
        if (stats.health.reveal() > 0) {
            statsSection.add(Game.uiController.createNormalLabel(Game.tModel.hero_health)).left();
            statsSection.add(Game.uiController.createLabel(TextFormat.join("+ ", 
                    stats.health.reveal(), "%"), labelStyle, 16, false))
                    .expandX().fill().row();
        }
        if (stats.armor.reveal() > 0) {
            statsSection.add(Game.uiController.createNormalLabel(Game.tModel.hero_armor)).left();
            statsSection.add(Game.uiController.createLabel(TextFormat.join("+ ", 
                    stats.armor.reveal(), "%"), labelStyle, 16, false))
                    .expandX().fill().row();
        }
        if (stats.attackSpeed.reveal() > 0) {
            statsSection.add(Game.uiController.createNormalLabel(Game.tModel.hero_speed)).left();
            statsSection.add(Game.uiController.createLabel(TextFormat.join("+ ", 
                    stats.attackSpeed.reveal(), "%"), labelStyle, 16, false))
                    .expandX().fill().row();
        }
        if (stats.criticalChance.reveal() > 0) {
            statsSection.add(Game.uiController.createNormalLabel(Game.tModel.hero_crit)).left();
            statsSection.add(Game.uiController.createLabel(TextFormat.join("+ ", 
                    stats.criticalChance.reveal(), "%"), labelStyle, 16, false))
                    .expandX().fill().row();
        }

        // Nothing is cleared first, so calling the public buildRows again after construction adds
        // a second section rather than replacing the first.
        add(statsSection).fill().expand();
    }

}
