/*
 * Builds a horizontal row of hero offer panels from a list of package ids and tracks which heroes
 * the player has picked, up to a slot limit. The constructor and refresh first drop every id for
 * which RewardUtils.hasHero returns true. populate then turns the remaining ids into panels, each
 * with a name, a prototype icon, a select button and a details button. Select buttons call
 * toggleSelection, which keeps picks in insertion order and unchecks the oldest pick's button when
 * the limit is passed. setResources must be called before populate, because building a panel reads
 * both resource bags.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.DetailsScene;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.RewardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class HeroPackageGrid extends Table {

    private ResourceBag prototypeResources;
    private ResourceBag textureResources;
    private FocusNavigator navigator;
    /**
     * Package ids still on offer; the list shrinks whenever removeBlankIds runs.
     */
    private ArrayList<String> packageIds;
    /**
     * Maps each selected hero to its select button. The LinkedHashMap keeps selection order, so
     * the first key is always the oldest pick.
     */
    private LinkedHashMap<Hero, Button> selectionByItem;
    /**
     * Maximum number of picks. It is read through reveal() at every check rather than cached.
     */
    private SimpleSecureInt slotLimit;
    /**
     * Holds only the select buttons of the first slotLimit panels and is rebuilt on each populate.
     */
    private ArrayList<Button> visibleButtons;
    private float panelSize;
    private Runnable onChange;
    /**
     * When true, populate shows panels even if fewer ids remain than the slot limit.
     */
    private boolean unlimited = false;

    public HeroPackageGrid(String[] ids, float panelSize, SimpleSecureInt slotLimit, FocusNavigator navigator) {
        // Copied into a new ArrayList because Arrays.asList is fixed-size and removeBlankIds
        // removes entries.
        this.packageIds = new ArrayList<String>(Arrays.asList(ids));
        this.navigator = navigator;
        this.onChange = null;
        this.panelSize = panelSize;
        this.selectionByItem = new LinkedHashMap<Hero, Button>();
        this.visibleButtons = new ArrayList<Button>();
        this.slotLimit = slotLimit;
        
        removeBlankIds();
    }
    
    private void removeBlankIds() {
        // The index advances only when nothing is removed, because a removal shifts the next id
        // into position i. For example, [a,b,c] with a and b matching leaves [c].
        for (int i = 0; i < packageIds.size(); ) {
            if (RewardUtils.hasHero(packageIds.get(i))) {
                packageIds.remove(i);
            }
            else {
                i++;
            }
        }
    }

    public HeroPackageGrid setUnlimited() {
        this.unlimited = true;
        return this;
    }
    
    public ArrayList<Button> getVisibleButtons() {
        return visibleButtons;
    }
    
    public Hero[] getSelectedItems() {
        Hero[] result = new Hero[selectionByItem.size()];
        // Heroes come back in selection order, oldest first.
        return selectionByItem.keySet().toArray(result);
    }
    
    public boolean isOverLimit() {
        // True when more ids remain than picks are allowed, for example five ids with a limit of
        // three.
        return packageIds.size() > slotLimit.reveal();
    }
    
    /**
     * Ids are filtered before populate reads them. Selections and buttons are cleared because
     * clear() discards the old buttons along with the table children.
     */
    public void refresh(boolean allBought) {
        removeBlankIds();
        
        selectionByItem.clear();
        visibleButtons.clear();
        clear();
        populate(allBought);
    }

    /**
     * Runs the onChange parameter, not the field; populate passes in the field. Deselecting drops
     * the map entry and leaves the button alone.
     */
    public void toggleSelection(Hero item, Button button, Runnable onChange) {
        if (selectionByItem.containsKey(item)) {
            // We have to deselect
            selectionByItem.remove(item);
            if (onChange != null) {
                onChange.run();
            }
        }
        else {
            // We have to select the item
            selectionByItem.put(item, button);
            // Going over the limit does not remove anything here; it only unchecks the oldest
            // pick's button. For buttons made in populate, that change event calls this method
            // again, which takes the deselect branch. With a limit of 2 and picks A and B, picking
            // C unchecks A and leaves B and C.
            if (selectionByItem.size() > slotLimit.reveal()) {
                // Uncheck the oldest selection
                Hero itemToRemove = selectionByItem.keySet().iterator().next();
                selectionByItem.get(itemToRemove).setChecked(false);
            }
            if (onChange != null) {
                onChange.run();
            }
        }
    }

    public HeroPackageGrid setResources(ResourceBag prototypeResources, ResourceBag textureResources) {
        this.prototypeResources = prototypeResources;
        this.textureResources = textureResources;
        return this;
    }

    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    public HeroPackageGrid populate(boolean allBought) {
        final Hero[] items = GameDataUtils.toUnitArrayFromList(packageIds);
        // The icon and name width are 60% of the panel size. With panelSize 200, s is 120 and the
        // name gets 48 of top padding.
        final float s = panelSize * 0.6f;

        // Panels are built only when not everything is bought and either unlimited is set or at
        // least slotLimit ids remain. Otherwise a single already-bought label fills the grid; for
        // example, a limit of 3 with 2 ids left shows the label unless setUnlimited was called.
        if (!allBought && (unlimited || items.length >= slotLimit.reveal())) {
            for (int i = 0; i < items.length; i++) {
                Table panel = Game.uiController.createTable();
                Table panelPart1 = Game.uiController.createTable();
                Table panelPart2 = Game.uiController.createTable();
                // Declared final so that this iteration's listeners each capture their own hero.
                final Hero hero = items[i];
    
                // Add name
                panelPart1.top();
                panelPart1.add(Game.uiController.createNormalLabel(hero.name, 1)).padTop(s * 0.4f).spaceBottom(10).width(s);
                panelPart1.row();
                // prototypeResources stays null until setResources has been called.
                ComponentCollectingPrototype collector = prototypeResources.getResourceTyped(hero.effectEntity, ComponentCollectingPrototype.class);
                // Add icon
                panelPart1.add(new PrototypeStack(collector)).size(s);
                // Add background
                TextureRegion bg = textureResources.getResourceTyped(Game.services.shopHeroBorder, TextureRegion.class);
                panelPart1.setBackground(new TextureRegionDrawable(bg));
    
                final Button button = Game.uiController.createButtonMain();
                button.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        // Reads the onChange field at click time, so a callback set later with
                        // setOnChange is still used.
                        toggleSelection(hero, button, onChange);
                    }
                });
                panelPart2.add(button).expand().right();
                navigator.addFocusable(button);
    
                // Only the first slotLimit select buttons are exposed through getVisibleButtons.
                if (i < slotLimit.reveal()) {
                    visibleButtons.add(button);
                }
    
                // Add inspect button
                NinePatch up = new NinePatch(textureResources.getResourceTyped(Game.services.shopBtnDetailOff, TextureRegion.class), 2, 2, 2, 2);
                NinePatchDrawable upDrawable = new NinePatchDrawable(up);
    
                NinePatch down = new NinePatch(textureResources.getResourceTyped(Game.services.shopBtnDetailOn, TextureRegion.class), 2, 2, 2, 2);
                NinePatchDrawable downDrawable = new NinePatchDrawable(down);
    
                Button.ButtonStyle buttonStyle = new Button.ButtonStyle(upDrawable, downDrawable, null);
                Actor detailsButton = Game.uiController.createButton(buttonStyle);
                detailsButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        // Pushes the hero details scene over the current one and logs the view by
                        // the hero's lid.
                        Game.sceneManager.pushScene(DetailsScene.forViewType(UpgradeDetailPanel.ItemKind2.Hero).showHero(hero, null, null, false, false, 0));
                        AnalyticsLogger.logShopViewHero(hero.lid);
                    }
                });
                panelPart2.add(detailsButton).expand().left();
    
                panel.add(panelPart1).row();
                panel.add(panelPart2).expand().fill();
    
                // Each panel is 1.5 times as tall as it is wide: panelSize 200 gives 200 by 300,
                // with 10 of space to the right.
                this.add(panel).width(panelSize).height(panelSize * 4.5f / 3).spaceRight(10);
            }
        }
        else {
            this.add(Game.uiController.createNormalLabel(Game.tModel.heroes_packages_already_bought, 1)).expand().fill();
        }

        return this;
    }
}
