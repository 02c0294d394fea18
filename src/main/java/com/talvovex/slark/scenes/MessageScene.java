/*
 * Popup that shows a shop combo view chosen by a message key and arguments. Its scene resources
 * add two fixed textures plus the combo's resources, while getLoadProgress builds a second bag
 * from the combo key on its first call. create passes both bags to the combo view, and dispose
 * releases the second. Each focus gain closes the popup once the combo is no longer available.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.ShopComboUtils;

public class MessageScene extends TablePopupScene {
    private ResourceBag assets;

    private final String messageKey;

    private final Object[] messageArgs;

    public MessageScene(String messageKey, Object... args) {
        // The popup is sized to one combo item's width and height.
        super(ShopComboUtils.ITEM_WIDTH, ShopComboUtils.ITEM_HEIGHT);
        this.messageKey = messageKey;
        this.messageArgs = args;
    }

    // == abstract methods ====================================================
    @Override
    public float getLoadProgress(boolean firstTime) {
        if (firstTime) {
            this.assets = Game.sharedResources.batchOf(ShopComboUtils.buildComboResources(messageKey));
        }

        assets.update();
        return assets.getProgress();
    }

    // == overridden methods ==================================================
    @Override
    public ResourceBag getResources() {
        ResourceBag other = super.getResources();
        PointerGroup group = new PointerGroup();
        group.addPointers(Game.services.ramadanBuy, Game.services.ramadanBuyDown);
        group.addGroup(ShopComboUtils.collectComboResources(messageKey));
        return Game.resources.addGroupToBatch(other, group);
    }

    @Override
    public void create() {
        super.create();

        this.table.moveBy(-30, -25);
        // Drops the popup's background and padding after shifting it left 30 and down 25, leaving
        // the combo view to fill the whole table.
        this.table.setBackground((Drawable) null);
        this.table.pad(0);

        this.table.add(ShopComboUtils.buildComboView(
                navigator,
                sceneResources,
                assets,
                messageKey, messageArgs)).expand().fill();
    }

    @Override
    public void dispose() {
        super.dispose();

        this.assets.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        Game.hudView.leftPanel.hideElements();

        // The availability check runs on every focus gain, so returning to this popup after the
        // combo stops being available closes it.
        if (!ShopComboUtils.isComboAvailableById(messageKey)) {
            this.close();
        }
        AdHelper.reloadAds();
    }
}
