/*
 * Shows a hero's effect entity and name in a small popup over a half-transparent black backdrop.
 * getLoadProgress(true) loads the entity into loadedResources, and create() builds a
 * PrototypeStack from it. dispose() releases that bag together with the scene.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.PrototypeStack;

public class HeroPreviewScene extends TablePopupScene {
    private ResourceBag loadedResources;
    private Hero hero;

    public HeroPreviewScene(Hero hero) {
        super(GameConfig.viewportWidth * .3f, GameConfig.viewportHeight * .5f, false, true);
        this.hero = hero;
    }

    /**
     * Called once with start true to begin loading, then with false only to poll; the false branch
     * relies on loadedResources set by that first call.
     */
    @Override
    public float getLoadProgress(boolean start) {
        if (!start) {
            loadedResources.update();
            return loadedResources.getProgress();
        }
        PointerGroup pg = new PointerGroup();
        pg.addPointer(hero.effectEntity);
        loadedResources = Game.sharedResources.batchOf(pg);
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public void create() {
        super.create();
        // The backdrop is added straight to the stage and sent behind everything to dim the screen
        // under the popup, and the popup table's own background is removed.
        Image bg =new Image(Game.uiController.createBlankDrawable());
        bg.setColor(0, 0, 0, .5f);
        bg.setFillParent(true);
        bg.setScaling(Scaling.fill);
        stage.addActor(bg);
        bg.toBack();
        table.setBackground((Drawable)null);
        PrototypeStack stack = new PrototypeStack(loadedResources.getResourceTyped(hero.effectEntity,ComponentCollectingPrototype.class));
        // The stack takes a 200-unit cell that expands into the remaining space, and the hero's
        // name sits on the row below it.
        table.add(stack).size(200).expand().fill().row();
        table.add(Game.uiController.createNormalLabel(hero.name));
    }

    @Override
    public void dispose() {
        super.dispose();
        loadedResources.dispose();
    }
}
