/*
 * Collection scene that shows the pvCollection gacha collection from dynamic data.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.common.Game;

public class DefaultGameScene extends GachaCollectionScene {

    public DefaultGameScene() {
        this.gachaCollection = Game.dynamicData.pvCollection;
    }
}
