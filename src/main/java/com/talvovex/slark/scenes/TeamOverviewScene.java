/*
 * Shows the hero and equipment lineup of the first cityCount cities in a user's nation war data,
 * one panel per city with a thin divider between panels. getLoadProgress(true) must run first,
 * because it loads the icons that createCityPanel gives to every slot cell through
 * loadedResources. Both places read cities by index from 0 to cityCount - 1, so cityCount must not
 * exceed what GetCityByIndex can return.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.common.model.NwUserData.NwCity;
import com.talvovex.slark.common.model.NwUserData.NwHero;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.ResourceCollector;

public class TeamOverviewScene extends TablePopupScene {
    private ResourceBag loadedResources;
    private NwUserData userData;
    /**
     * How many cities, counted from index 0, are loaded and shown.
     */
    private int cityCount;

    public TeamOverviewScene(NwUserData userData, int cityCount) {
        super(GameConfig.scaledWidth * .5f, GameConfig.scaledHeight * 0.85f);
        this.userData = userData;
        this.cityCount = cityCount;
    }

    /**
     * Collects every hero and equipment icon from the shown cities so create() can build cells
     * from loadedResources. Ids missing from dynamic data are skipped, not loaded.
     */
    @Override
    public float getLoadProgress(boolean start) {
        if (!start) {
            loadedResources.update();
            return loadedResources.getProgress();
        }
        PointerGroup pg = new PointerGroup();
        for (int order = 0; order < cityCount; order++) {
            NwCity city = userData.GetCityByIndex(order);
            for (int i = 0; i < city.team.size(); i++) {
                Hero hero = Game.dynamicData.getHero(city.team.get(i).hero_id);
                if (hero != null) {
                    ResourceCollector.addHeroBasicResources(pg, hero);
                }
                for (int j = 0; j < city.team.get(i).getEquipment().size(); j++) {
                    Equipment equip = Game.dynamicData.getEquipment(city.team.get(i).getEquipment().get(j));
                    if (equip != null) {
                        ResourceCollector.addEquipmentIconResources(pg, equip);
                    }
                }
            }
        }
        // A single bag holds the icons for all cities, and later calls with start false poll it.
        loadedResources = Game.sharedResources.batchOf(pg);
        loadedResources.update();
        return loadedResources.getProgress();
    }

    /**
     * order indexes nationWar entries for the fallback name when the city has none, so
     * it must stay within that array.
     */
    public Table createCityPanel(NwCity city, int order) {
        Table cityTable = Game.uiController.createTable();
        String cityName;
        if (city.name == null || city.name.isEmpty())
            cityName = Game.dynamicData.nationWar.cities[order].name;
        else cityName = city.name;
        cityTable.add(Game.uiController.createNormalLabel(cityName)).padTop(10).row();

        Table teamTable = new Table();

        teamTable.pad(10);

        for (int i = 0; i < city.team.size(); i++) {
            NwHero hero = city.team.get(i);
            SlotCell<Hero> heroCell = new SlotCell<>(null, 0);
            // Cells draw their icons from loadedResources, so getLoadProgress must have run before
            // this.
            heroCell.setResourceManager(loadedResources);
            heroCell.setShowLevel(false);
            // A hero_id missing from dynamic data gives the cell a null unit.
            heroCell.setUnit(Game.dynamicData.getHero(city.team.get(i).hero_id));
            teamTable.add(heroCell).size(86).pad(5);

            // Every hero row gets exactly five equipment cells. Slots past the hero's equipment
            // list stay empty, and equipment beyond the fifth item is not shown. Example: three
            // items fill cells 0 to 2 and leave cells 3 and 4 blank.
            for (int j = 0; j < 5; j++) {
                SlotCell<Equipment> equipCell = new SlotCell<>(null, 0);
                equipCell.setResourceManager(loadedResources);
                equipCell.setShowLevel(false);
                if (j < hero.getEquipment().size())
                    equipCell.setUnit(Game.dynamicData.getEquipment(hero.getEquipment().get(j)));
                teamTable.add(equipCell).size(48).space(5);
            }
            teamTable.row();
        }
        cityTable.add(teamTable).expand();
        return cityTable;

    }

    @Override
    public void create() {
        super.create();
        // This local table hides the popup's table field. The city panels go into it, and it is
        // then wrapped in a scroll pane that is added to the field.
        Table table = new Table();
        for (int i = 0; i < cityCount; i++) {
            NwCity city = userData.GetCityByIndex(i);
            table.add(createCityPanel(city, i)).row();
            // A divider goes after every city except the last, so three cities get two dividers.
            if (i < cityCount - 1)
                table.add(new Image(Game.uiController.getDrawableTabK()))
                        .height(1).expandX().fill().pad(10).row();
        }
        this.table.add(Game.uiController.createFadeScrollPane(false, table)).expand().fill();
    }
}
