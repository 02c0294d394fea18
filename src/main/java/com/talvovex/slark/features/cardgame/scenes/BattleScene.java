/*
 * Runs one card battle between the human player and a random-move opponent, drawn over a board.
 * Two BattleLogic instances are built from the same seed and decks. The first, logic, takes the
 * player's clicks and the opponent's attacks and queues the resulting commands. The second,
 * replay, is handed those commands one at a time in update, together with the CardGameView, so the
 * view animates each step before the next is released. The battle ends only when replay reports
 * the end of the game, after which OnEndGame lets subclasses react to the result.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic.PlayerSide;
import com.talvovex.slark.features.cardgame.components.logics.GameCommands;
import com.talvovex.slark.features.cardgame.components.views.CardGameView;
import com.talvovex.slark.features.cardgame.components.views.CardView;
import com.talvovex.slark.features.cardgame.components.views.IGameViewEventListener;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.data.CardGameData;
import com.talvovex.slark.features.cardgame.utils.CardImageLoader;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper.CardDrawableContainer;
import com.talvovex.slark.scenes.LoadingScene;
import com.talvovex.slark.scenes.basic.BaseOverlayScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Random;

public class BattleScene extends BaseOverlayScene {

        private final CardGameData cardGameData = Game.dynamicData.cardGame;
        private ResourceBag resources;
        // Scene specific field
        private CardDrawableContainer drawables;
        private float scale = 1f;
        private int selectedIndex = -1;

        private boolean started;
        private boolean finished;
        private BattleSoundListener soundListener;

        /**
         * Maps view events to audio. Each Sound is wrapped in a SoundPlayer once, here, so a
         * battle reuses the same players. Win and lose stop the looping battle music before
         * playing their own sound.
         */
        public static class BattleSoundListener implements IGameViewEventListener {
                public Music BattleBGM;

                public SoundPlayer WinBGM;

                public SoundPlayer LoseBGM;

                public SoundPlayer CardFlickSFX;

                public SoundPlayer MeleeSFX;

                public SoundPlayer RangeSFX;

                public SoundPlayer HealSFX;

                public BattleSoundListener(Music BattleBGM, Sound WinBGM, Sound LoseBGM, Sound CardFlip,
                                Sound Melee, Sound ShootArrow, Sound Heal) {
                        this.BattleBGM = BattleBGM;
                        this.WinBGM = new SoundPlayer(WinBGM);
                        this.LoseBGM = new SoundPlayer(LoseBGM);
                        this.CardFlickSFX = new SoundPlayer(CardFlip);
                        this.MeleeSFX = new SoundPlayer(Melee);
                        this.RangeSFX = new SoundPlayer(ShootArrow);
                        this.HealSFX = new SoundPlayer(Heal);
                }

                @Override
                public void OnCardDeal() {
                        CardFlickSFX.play();
                }

                @Override
                public void OnMeleeAttack(CardView attack, CardView defense) {
                        // Melee hits play at half volume, while the other effects use
                        // SoundPlayer's default.
                        MeleeSFX.play(0.5f);
                }

                @Override
                public void OnRangeAttack(CardView attack, CardView defense) {
                        RangeSFX.play();
                }

                @Override
                public void OnHeal() {
                        HealSFX.play();
                }

                @Override
                public void OnDead(CardView cardView) {
                }

                @Override
                public void OnBattleStart() {
                        playBattleMusic();
                }

                public void playBattleMusic() {
                        Game.audio.playMusic(BattleBGM);
                }

                @Override
                public void OnWin() {
                        Game.audio.stopMusic();
                        WinBGM.play();
                }

                @Override
                public void OnLose() {
                        Game.audio.stopMusic();
                        LoseBGM.play();
                }
        }

        /**
         * PlayerSide is the side the human controls; every turn of the opposite side is played by
         * doAiAttack. The two lists hold card ids, resolved through CardsMap in toCards.
         */
        public static class BattleParams {
                public PlayerSide PlayerSide;

                public ArrayList<String> P1Decks;

                public ArrayList<String> P2Decks;
        }

        protected BattleLogic logic;
        /**
         * Same seed and decks as logic, but advanced only by commands taken from logic's queue. It
         * therefore trails logic by whatever the view has not yet played.
         */
        protected BattleLogic replay;
        protected final BattleParams sceneParams;

        protected CardGameView view;

        public BattleScene(BattleParams sceneParams) {
                this.sceneParams = sceneParams;
        }

        /**
         * Stacks the board image, the game view and the two deck images, in that order, so the
         * decks draw above the cards. The deck offset is copied before it is scaled so
         * gameView.deckOffset is left unchanged. It is shrunk by 0.8 to match the view's 0.8 scale
         * and pushed 30 units outward on x. For example, a deckOffset of (100, 50) becomes (110,
         * 40), placing the left deck at center minus (110, 40) and the right deck at center plus
         * (110, 40).
         */
        private Group buildBoard(CardGameView gameView) {
                Group root = new Group();
                Group deckGroup = new Group();
                Image board = new Image(resources.get(cardGameData.BattleBoard,TextureRegion.class));
                Vector2 center = gameView.center;
                Vector2 deckSet = gameView.deckOffset.cpy()
                                .scl(0.8f);
                deckSet.x += 30;
                // Ratio that would fit the board to the stage height. Only the deck images are
                // scaled by it; the board keeps its own size.
                scale = stage.getHeight() / board.getHeight();
                board.setOrigin(Align.center);
                board.setPosition(stage.getWidth() / 2,stage.getHeight() / 2,Align.center);
                TextureRegionDrawable cardSetFront = new TextureRegionDrawable(
                                resources.get(cardGameData.BattleDeckFront,TextureRegion.class));
                Image deckLeft = new Image(cardSetFront);
                deckLeft.setOrigin(Align.center);
                deckLeft.setScale(scale);
                deckLeft.setPosition(center.x - deckSet.x, center.y - deckSet.y,Align.center);
                Image deckRight = new Image(cardSetFront);
                deckRight.setOrigin(Align.center);
                deckRight.setScale(scale);
                deckRight.setPosition(center.x + deckSet.x, center.y + deckSet.y,Align.center);
                // The right deck mirrors the left one through the center, so it is turned to face
                // the opposite player.
                deckRight.rotateBy(180);
                root.addActor(board);
                root.addActor(gameView);
                Vector2 cardViewPos = gameView.center;
                // Scaling about the view's center keeps the cards centered on the board while they
                // shrink to 80%.
                gameView.setOrigin(cardViewPos.x, cardViewPos.y);
                gameView.setScale(0.8f);
                deckGroup.addActor(deckLeft);
                deckGroup.addActor(deckRight);
                root.addActor(deckGroup);

                return root;
        }

        /**
         * Builds the card list with an instance initializer on an anonymous ArrayList subclass.
         * Order and duplicates in the id list are kept, so a deck of three copies of one id yields
         * three entries pointing to the same CardData.
         */
        private ArrayList<CardData> toCards(ArrayList<String> deck) {
                return new ArrayList<CardData>() {
                        {
                                for (String id : deck) {
                                        CardData card =  Game.dynamicData.cardGame.CardsMap.get(id);
                                        add(card);
                                }
                        }
                };
        }

        private void prepareSounds() {
                soundListener = new BattleSoundListener(
                                (Music)resources.getResource(cardGameData.Audio.BattleBG),
                                (Sound)resources.getResource(cardGameData.Audio.WinMusic),
                                (Sound)resources.getResource(cardGameData.Audio.LoseMusic),
                                (Sound)resources.getResource(cardGameData.Audio.CardFlickSFX),
                                (Sound)resources.getResource(cardGameData.Audio.MeleeSFX),
                                (Sound)resources.getResource(cardGameData.Audio.RangeSFX),
                                (Sound)resources.getResource(cardGameData.Audio.HealSFX)
                );
        }

        private void finishBattle() {
                finished = true;
                // The winner is read from logic. By the time replay reports the end, logic has
                // already passed that point.
                OnEndGame(sceneParams.PlayerSide == logic.GetWinnerSide());
        }

        /**
         * Hook for subclasses, called once because update stops after finished is set.
         */
        protected void OnEndGame(boolean isWin) {
        }

        /**
         * Selection is applied before the previous card is deselected. OnSelectCard returns early
         * when the same index is clicked again, so the same card is never selected and then
         * deselected.
         */
        private void selectCard(PlayerSide side, int index, int lastIndex) {
                selectedIndex = index;
                view.SelectCard(side, index);
                view.DeselectCard(side, lastIndex);
        }


        /**
         * Two-click attack flow. The first click must land on one of the current side's valid
         * cards and selects it. A second click on a valid enemy card attacks with the selected
         * card and clears the selection. A second click on another own card moves the selection.
         * Any other click is ignored. Clicks do nothing before create finishes, after the game
         * ends, during the opponent's turn, or while the view is animating.
         */
        public void OnSelectCard(int index) {
                if (!started) return;
                if (logic.IsEndGame()) return;
                if (logic.GetCurrentTurn() != sceneParams.PlayerSide) return;
                if (view.IsPlaying) {
                        Toast2.showToast("is playing");
                        return;
                }

                if (selectedIndex < 0) { // Nothing is selected
                        if (logic.IsCardValid(logic.GetCurrentTurn(), index)) {
                                selectCard(logic.GetCurrentTurn(), index, -1);
                        } else {
                                Toast2.showToast("Invalid card");
                        }
                } else { // Already selected a card
                        if (logic.IsCardValid(logic.GetCurrentTurn().getOpposite(), index)) { // Clicked a valid enemy card -> attack
                                // The side is read before DoAttack so the attacker's card is
                                // deselected regardless of how DoAttack changes the current turn.
                                PlayerSide side = logic.GetCurrentTurn();
                                logic.DoAttack(logic.GetCurrentTurn(), selectedIndex, index);
                                view.DeselectCard(side, selectedIndex);
                                selectedIndex = -1;
                        } else if (logic.IsCardValid(logic.GetCurrentTurn(), index)) { // Select another card
                                if (index == selectedIndex) return;
                                selectCard(logic.GetCurrentTurn(), index, selectedIndex);
                        }
                }
        }

        /**
         * Registers every battle asset as one dynamic group on the first call, when loadNow is
         * true. Each later call only advances loading and reports progress. Calls with loadNow
         * false therefore depend on an earlier call with true having created resources.
         */
        @Override
        public float requireAdditional(boolean loadNow) {
                if (loadNow) {
                        PointerGroup resList = new PointerGroup();
                        resList.add(cardGameData.HealEffect);
                        resList.add(cardGameData.PoisonEffect);
                        resList.add(cardGameData.ProjectileEffect);
                        resList.add(cardGameData.HealProjectileEffect);
                        resList.add(cardGameData.ExplosionEffect);
                        // Card images for both decks are queued here, which is why create can look
                        // up a face drawable for every card in either deck.
                        CardImageLoader.Cards(sceneParams.P1Decks,resList);
                        CardImageLoader.Cards(sceneParams.P2Decks,resList);
                        CardViewHelper.RequireGeneralDynamicResources(resList,false);
                        resList.add(cardGameData.CardShadow);
                        resList.add(cardGameData.BattleBoard);
                        resList.add(cardGameData.BattleDeckFront);
                        resList.add(cardGameData.Audio.BattleBG);
                        resList.add(cardGameData.Audio.CardFlickSFX);
                        resList.add(cardGameData.Audio.MeleeSFX);
                        resList.add(cardGameData.Audio.RangeSFX);
                        resList.add(cardGameData.Audio.HealSFX);
                        resList.add(cardGameData.Audio.WinMusic);
                        resList.add(cardGameData.Audio.LoseMusic);

                        resources = Game.sharedResources.batchOf(resList);
                }
                resources.update();
                return resources.getProgress();
        }

        /**
         * Opens a confirmation dialog and leaves for GachaScene only when it returns true.
         * Otherwise the battle simply continues under the closed dialog.
         */
        protected void Pause() {
                Listener2<Boolean> rHandler = new Listener2<Boolean>() {
                        @Override
                        public void accept(Object requester, Boolean result) {
                                if (result) {
                                        Game.sceneManager.gotoScene(new GachaScene());
                                }
                        }
                };
                Game.sceneManager.pushResultScene(new YesNoDialogScene("Quit battle?","") {
                        @Override
                        public void onFocusGained() {
                                super.onFocusGained();
                                // The top bar is hidden each time the dialog gains focus, so it
                                // does not show over the confirmation.
                                Game.hudView.leftPanel.hideElements();
                        }
                }, rHandler);
        }

        @Override
        public boolean back() {
                // Pausing is refused while the view is animating, which also applies to the pause
                // button because it goes through back.
                if (view.IsPlaying) return false;
                Pause();
                return true;
        }

        private void prepareDrawables() {

                drawables = new CardDrawableContainer(resources);

                drawables.shadowDrawable = new TextureRegionDrawable(
                                resources.get(cardGameData.CardShadow,TextureRegion.class));
        }

        /**
         * The order of steps matters here. Drawables and sounds need the resources loaded in
         * requireAdditional. Card faces must be registered before the view spawns cards. Both
         * logics must exist before the view is bound to replay. logic.Start runs last, and started
         * is set after it, so clicks and update ignore the scene until everything is wired.
         * Commands produced by Start wait in the queue until update feeds them to replay and the
         * view.
         */
        @Override
        public void create() {
                super.create();
                prepareDrawables();
                prepareSounds();

                // Background
                Image backImag = new Image(bag.get(Game.services.homeBgFrames[0],TextureRegion.class));
                backImag.setFillParent(true);
                stage.addActor(backImag);

                // Preparing available decks
                ArrayList<CardData> cardsOfP1 = toCards(sceneParams.P1Decks);
                ArrayList<CardData> cardsOfP2 = toCards(sceneParams.P2Decks);
                for (CardData card : cardsOfP1)
                        drawables.addCardFaceDrawable(card.Id, card.Image);
                for (CardData card : cardsOfP2)
                        drawables.addCardFaceDrawable(card.Id, card.Image);

                // The cast applies before the remainder, so the seed lies between -999 and 999.
                // The same value seeds both logics, so they make identical choices.
                int random = (int) TimeUtils.millis() % 1000;
                logic = createLogic(random,cardsOfP1,cardsOfP2);
                replay = createLogic(random,cardsOfP1,cardsOfP2);

                view = new CardGameView(new Vector2(stage.getWidth(), stage.getHeight()), drawables)
                                .setBags(bag, resources)
                                .setGameData(cardGameData)
                                .setGameLogic(replay)
                                .setPlayerSide(sceneParams.PlayerSide)
                                .prepareEffects();
                view.SpawnCards();
                view.OnCardClicked = this::OnSelectCard;
                view.EventListener = soundListener;
                view.Start();

                final Actor speedUp = Game.uiController.createTextButton(">>");
                speedUp.setX(200);
                speedUp.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                                view.addGameSpeed(0.25f);
                        }
                });
                final Actor speedDown = Game.uiController.createTextButton("<<");
                speedDown.setX(100);
                speedDown.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                                view.addGameSpeed(-0.25f);
                        }
                });

                stage.addActor(buildBoard(view));
                stage.addActor(speedUp);
                stage.addActor(speedDown);

                Actor btnPause = Game.uiController.createButton(
                        (TextureRegion) bag.getResource(Game.services.inBattlePauseOff),
                        (TextureRegion) bag.getResource(Game.services.inBattlePauseOn));
                // The pause button reuses back, so it is blocked during animations in the same
                // way.
                btnPause.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                                back();
                        }
                });
                stage.addActor(btnPause);
                ActorLayout.alignTopLeftInStage(btnPause, stage, 10, 10);

                logic.Start();
                started = true;
        }

        /**
         * Overridable factory, called twice with identical arguments so that logic and replay
         * start from the same state.
         */
        protected BattleLogic createLogic(int random, ArrayList<CardData> P1Deck, ArrayList<CardData> P2Deck) {
                return new BattleLogic(random, P1Deck, P2Deck);
        }

        @Override
        public ResourceBag requireResources() {
                ResourceBag res = Game.resources.newBatch();
                PointerGroup resList = new PointerGroup();
                resList.add(Game.services.frameOn);
                resList.add(Game.services.victory2Effect);
                resList.add(Game.services.youloseEffect);
                resList.add(Game.services.homeBgFrames);
                resList.addPointers(new ResourcePointer[] { Game.services.inBattlePauseOn, Game.services.inBattlePauseOff });
                return Game.resources.addGroupToBatch(res, resList);
        }

        @Override
        public OverlayScene requireLoadingScene() {
                return new LoadingScene();
        }

        @Override
        public void dispose() {
                // The dynamic group is released before the base class tears down the rest of the
                // scene.
                resources.dispose();
                super.dispose();
        }

        final protected Random rng = new Random();

        /**
         * Picks a uniformly random attacker and target from the non-negative entries of the two
         * hands. Negative entries are skipped as empty slots. Those entry values are passed
         * straight to DoAttack. If either side has no usable entry, no attack is made and update
         * will try again after the next delay.
         */
        protected void doAiAttack(PlayerSide side) {
                int[] myCard = logic.getPlayerState(side).getCurrentHands();
                int[] enemy = logic.getPlayerState(side.getOpposite()).getCurrentHands();
                ArrayList<Integer> attackableCards = new ArrayList<>();
                ArrayList<Integer> targetCards = new ArrayList<>();
                for (int card : myCard) {
                        if (card < 0) continue;
                        attackableCards.add(card);
                }
                for (int card : enemy) {
                        if (card < 0) continue;
                        targetCards.add(card);
                }
                if (attackableCards.isEmpty() || targetCards.isEmpty()) return;
                logic.DoAttack(side, attackableCards.get(rng.nextInt(attackableCards.size())), targetCards.get(rng.nextInt(targetCards.size())));
        }


        /**
         * Seconds the opponent waits before each move. It counts down only on frames where the
         * view is idle and no command is pending, then resets to 0.1 after each move. At 60 frames
         * per second, with a delta of about 0.0167, that is roughly six or seven idle frames per
         * move.
         */
        float aiDelay = 0.1f;

        /**
         * Each frame does at most one thing: finish the battle, release one queued command, or
         * advance the opponent. The next step waits until the view stops playing, so each command
         * is fully animated before the next one is handed over.
         */
        @Override
        public void update(float delta) {
                super.update(delta);
                if(!started) return;
                if(finished) return;
                if (view.IsPlaying) {
                        return;
                }
                // The end is tested on replay, not logic, so the result is shown only after the
                // view has received every command up to the end.
                if (replay.IsEndGame()) {
                                finishBattle();
                                return;
                }



                GameCommands.GameCommand command = logic.Commands.poll();
                if (command != null) {
                                // The same command goes to replay and the view together, keeping
                                // the replay state and the display in step.
                                replay.ProcessCommand(command, true);
                                view.ProcessCommand(command);
                                return;
                }

                // Without a current turn there is nobody to act, so the opponent's countdown is
                // not started.
                if (logic.GetCurrentTurn() == null) return;

                if (logic.GetCurrentTurn() != sceneParams.PlayerSide) {
                        if (aiDelay > 0) {
                                aiDelay -= delta;
                                return;
                        }
                        aiDelay = 0.1f;
                        doAiAttack(logic.GetCurrentTurn());
                }
        }

}
