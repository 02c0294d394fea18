/*
 * Opens card game scenes through Game.sceneManager. Deck editing, pack opening and single
 * card views are pushed on top of the current scene, so closing them returns to it. The tutorial
 * battle instead replaces the current scene through gotoScene.
 */
package com.talvovex.slark.features.cardgame.utils;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic;
import com.talvovex.slark.features.cardgame.data.CardGameData2;
import com.talvovex.slark.features.cardgame.data.models.GachaResult;
import com.talvovex.slark.features.cardgame.scenes.BattleScene;
import com.talvovex.slark.features.cardgame.scenes.DeckEditScene;
import com.talvovex.slark.features.cardgame.scenes.GachaOpenPackScene;
import com.talvovex.slark.features.cardgame.scenes.SingleCardScene;
import com.talvovex.slark.features.cardgame.scenes.TutorialBattleScene;

import java.util.ArrayList;

public class SceneNavigator {

    public static void OpenDeckManagementScene() {
        Game.sceneManager.pushScene(new DeckEditScene());
    }

    public static void OpenGachaOpenPackScene(ArrayList<GachaResult> result, CardGameData2.GachaPack pack) {
        Game.sceneManager.pushScene(new GachaOpenPackScene(result).setGachaPack(pack));
    }

    public static void OpenSingleCard(GachaResult result) {
        Game.sceneManager.pushScene(new SingleCardScene(result));
    }

    /**
     * Builds the BattleParams with an anonymous subclass whose initializer copies the decks in.
     * That initializer reads the parameters, which is why they are final. The player side is
     * always P1.
     */
    public static void OpenTutorialBattleScene(
            final ArrayList<String> p1Decks, final ArrayList<String> p2Decks, int index) {

        Game.sceneManager.gotoScene(new TutorialBattleScene(
                index, new BattleScene.BattleParams() {
            {
                P1Decks = p1Decks;
                P2Decks = p2Decks;
                PlayerSide = BattleLogic.PlayerSide.P1;
            }
        }));
    }
}
