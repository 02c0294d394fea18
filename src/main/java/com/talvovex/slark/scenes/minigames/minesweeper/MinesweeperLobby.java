/*
 * Lobby scene for the minesweeper minigame: create builds a leaderboard panel, a scrolled
 * background, four mutually exclusive difficulty check boxes and a play button. The leaderboard
 * comes from sendRequest through an HttpCallback bound to requestQueue, and updateScene pumps that
 * queue every frame, so the callback's changes to the UI happen during the scene update. The
 * chosen difficulty lives in selectedDifficulty. It is seeded by the constructor, changed by the
 * check boxes and handed to MinesweeperScene when play is pressed. dispose frees the queue, the
 * generated fonts and the background layer.
 */
package com.talvovex.slark.scenes.minigames.minesweeper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.ScrollingLayer;
import com.talvovex.slark.scenes.minigames.StickmanAssets;
import com.talvovex.slark.scenes.minigames.model.MinigamesLeaderboardHttp;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.utils.Toast2;

public class MinesweeperLobby extends NavigatingScene {

    private OrthographicCamera camera;
    private Viewport viewport;
    private StickmanAssets model = new StickmanAssets();
    private ScrollingLayer[] minigames;
    private TaskExecutor requestQueue;
    private Table leaderboardTable;
    private ScrollPane leaderboardPane;
    private Label statusLabel;
    private Table difficultyTable;
    private ButtonGroup difficultyGroup;
    /**
     * Difficulty index as difficultyName reads it: 0 Easy, 1 Medium, 2 Hard, and any other value
     * Hell.
     */
    private int selectedDifficulty;
    /**
     * Each check box gets its own generated font, kept here only so dispose can free them.
     */
    private final Array<BitmapFont> difficultyFonts = new Array<BitmapFont>();

    public MinesweeperLobby(int lastDifficulty) {
        selectedDifficulty = lastDifficulty;
    }

    /**
     * Must run after difficultyTable and difficultyGroup exist, as create ensures.
     */
    private void addDifficultyOption(final int difficulty) {
        FreeTypeFontGenerator generator = FontManager.createGenerator();
        FreeTypeFontGenerator.FreeTypeFontParameter params = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Scales a 40 px font from a 720-high design to the real height, multiplying before
        // dividing in int math: a height of 1080 gives 40*1080/720 = 60, and 1000 gives 40000/720
        // = 55 after truncation.
        params.size = 40 * Gdx.graphics.getHeight() / 720;
        CheckBox.CheckBoxStyle cbs = new CheckBox.CheckBoxStyle();
        cbs.font = generator.generateFont(params);
        difficultyFonts.add(cbs.font);
        cbs.checkboxOff = Game.uiController.getUpDrawable();
        cbs.checkboxOn = Game.uiController.getCheckedDrawable();
        final CheckBox cb = new CheckBox(difficultyName(difficulty), cbs);
        difficultyGroup.add(cb);
        // The font already generated stays in difficultyFonts, so only the generator is freed
        // here.
        generator.dispose();
        cb.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Checking one box in the group unchecks the previous one, which also fires a
                // change event; this test keeps that uncheck from overwriting the selection.
                if (cb.isChecked()) {
                    selectedDifficulty = difficulty;
                }
            }
            
        });
        // The listener is already attached, so this check also runs it, which reassigns the same
        // value.
        if (selectedDifficulty == difficulty) {
            cb.setChecked(true);
        }
        difficultyTable.add(cb).left().row();
    }
    
    /**
     * Sends the leaderboard request and builds a fixed 450x630 panel: a header decoration image
     * above a nine-patch container holding a vertically scrolling table. The callback later
     * appends either leaderboard rows or a failure message, then the player's own per-difficulty
     * win and loss counts.
     */
    private void buildLeaderboardUi() {
        leaderboardTable = new Table();
        leaderboardTable.top().left();

        Label leaderboardLabel = Game.uiController.createLargeLabel("Leaderboard");
        leaderboardTable.add(leaderboardLabel).align(Align.left);
        leaderboardTable.row();

        statusLabel = Game.uiController.createLargeLabel("loading leaderboard...");
        leaderboardTable.add(statusLabel).align(Align.left);
        leaderboardTable.padTop(20).padLeft(10).padBottom(20);
        // Callbacks bound to this queue run only when updateScene calls requestQueue.update.
        requestQueue = new TaskExecutor();
        this.sendRequest(new HttpCallback(requestQueue) {
            @Override
            protected void execute() {
                // A transport failure or any status other than 200 both count as a failed load.
                if (!success || responseCode != 200) {
                    leaderboardTable.row();
                    statusLabel.setText("LOAD FAILED");
                } else {
                    AppLog.debug(body);
                    // A parse error, or a null errorcode or list, throws into the catch below and
                    // shows LOAD FAILED.
                    try {
                        MinigamesLeaderboardHttp res = GameServerApi.parseJson(MinigamesLeaderboardHttp.class, body);
                        // Only a zero errorcode replaces the status label with rows. A non-zero
                        // code leaves "loading leaderboard..." in place.
                        if (0 == res.errorcode.intValue()) {
                            addLeaderboardRows(res.list);
                            AppLog.debug(body);
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(res.errorcode));
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error processing region top", e);
                        statusLabel.setText("LOAD FAILED");
                    }
                }
                
                // Runs after every outcome, so "Your Info" always appears beneath the leaderboard
                // section.
                leaderboardTable.row();
                Label userInfo = Game.uiController.createLargeLabel("\nYour Info");
                leaderboardTable.add(userInfo).align(Align.left);
                leaderboardTable.row();
                // Indices 0 to 3 match the four-element arrays that create guarantees before this
                // callback can run.
                for (int i = 0; i < 4; i++) {
                    Label tmp = Game.uiController.createNormalLabel(difficultyName(i) + "\nWIN: " + Game.profile.mineWin[i] + "\nLOSE: " + Game.profile.mineLose[i]);
                    leaderboardTable.add(tmp).align(Align.left);
                    leaderboardTable.row();
                }
            }

        });

        leaderboardPane = Game.uiController.createFadeScrollPane(true, leaderboardTable);
        leaderboardPane.setupFadeScrollBars(0, 0);
        leaderboardPane.setScrollingDisabled(true, false);
        leaderboardPane.setFillParent(true);

        Table leaderboardHolder = Game.uiController.createTable();
        leaderboardHolder.row().padTop(15);
        leaderboardHolder.add(leaderboardPane).expandX().expandY().fill();
        leaderboardHolder.row().spaceTop(10);

        Container<Table> leaderboardContainer = new Container<Table>(leaderboardHolder).fill();
        leaderboardContainer.setBackground(new NinePatchDrawable(Game.uiController.getHeaderPatch()));
        leaderboardContainer.pad(0, 10, 0, 0);

        Table layoutTable = Game.uiController.createTable();
        layoutTable.top().left();
        layoutTable.setWidth(450);
        layoutTable.setHeight(630);

        // The container's padTop of -30 pulls it up under this image; toFront moves the image
        // after the container in draw order so it is drawn on top of the overlap.
        Image kills = new Image(resources.getResourceTyped(Game.services.commonSpecialHeaderDecoration, TextureRegion.class));
        layoutTable.add(kills).padTop(40).size(340, 80).row();
        layoutTable.add(leaderboardContainer).expand().fillX().top().left().padTop(-30).padBottom(30);

        kills.toFront();

        stage.addActor(layoutTable);
    }

    /**
     * Rank numbers follow the array order as received, starting at 1. An empty array adds nothing,
     * but the status label is still removed.
     */
    private void addLeaderboardRows(MinigamesLeaderboardHttp.LeaderboardUser[] rows) {
        leaderboardTable.row();
        for (int i = 0; i < rows.length; i++) {
            Label rankLabel = Game.uiController.createNormalLabel((i + 1) + ". " + MinigameTracker.formatName(rows[i].user_name) + "   ");
            Label statLabel = Game.uiController.createNormalLabel("" + rows[i].highestScore);
            leaderboardTable.add(rankLabel).align(Align.left);
            leaderboardTable.add(statLabel).align(Align.right);
            leaderboardTable.row();
        }

        // Takes the "loading leaderboard..." label out of its cell now that rows replace it.
        leaderboardTable.removeActor(statusLabel);
    }

    @Override
    public void render() {
        super.render();
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        viewport.apply();
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        for (final ScrollingLayer layer : this.minigames) {
            layer.setCamera(this.camera);
            layer.drawScrolled((SpriteBatch) batch);
        }
        batch.end();
        stage.draw();
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup ptrGroup = new PointerGroup();
        // These are the resources create and buildLeaderboardUi fetch with
        // resources.getResourceTyped.
        ptrGroup.addPointers(Game.services.homeButtonMinesweeper, Game.services.homeButtonMinewweeperTouch);
        ptrGroup.addPointer(Game.services.commonSpecialHeaderDecoration);
        return Game.resources.batchOf(ptrGroup);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Passing false leaves the camera uncentered, so the y of 280 set in create survives a
        // resize.
        viewport.update(width, height, false);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // Delivers the leaderboard HTTP callback, which edits leaderboardTable.
        requestQueue.update(delta);
        updateAnimations();
    }

    private void updateAnimations() {
    }

    protected void sendRequest(HttpCallback callback) {
        GameServerApi.getMinesweeperTop(callback);
    }

    public float toScreenWidth(float boxWidth) {
        // Maps a width from a 1280-wide design to screen pixels: 640 on a 1920-wide screen gives
        // 960.
        return boxWidth * Gdx.graphics.getWidth() / 1280;
    }

    public float toScreenHeight(float boxHeight) {
        return boxHeight * Gdx.graphics.getHeight() / 720;
    }

    /**
     * Every value outside 0 to 2, negatives included, falls through to Hell.
     */
    private String difficultyName(int difficulty) {
        if (difficulty == 0) {
            return "Easy";
        } else if (difficulty == 1) {
            return "Medium";
        } else if (difficulty == 2) {
            return "Hard";
        } else {
            return "Hell";
        }
    }
    
    @Override
    public void create() {
        super.create();

        Profile p = Game.profile;
        // Null arrays become four zeros before the leaderboard callback indexes them 0 to 3.
        if (p.mineLose == null) {
            p.mineLose = new int[4];
        }
        if (p.mineWin == null) {
            p.mineWin = new int[4];
        }
        // This also creates requestQueue, which updateScene and dispose use, so create must run before
        // either of them.
        this.buildLeaderboardUi();
        this.camera = new OrthographicCamera();
        viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The viewport's own camera is kept, so the position set next moves what the viewport
        // applies in render.
        this.camera = (OrthographicCamera) viewport.getCamera();
        // resize updates the viewport without centering, so this vertical position persists.
        this.camera.position.y = 280;
        minigames = new ScrollingLayer[1];
        // One background layer, scaled 1.3 and shifted down 150, positioned by the same camera as
        // the viewport.
        minigames[0] = new ScrollingLayer(new Texture("minigames_runner/BG.png"), 0.1f, true, false);
        minigames[0].setScale(1.3f, 1.3f);
        minigames[0].setOffset(0, -150);
        for (final ScrollingLayer layer : this.minigames) {
            layer.setCamera(this.camera);
        }
        difficultyTable = new Table();
        difficultyGroup = new ButtonGroup();
        for (int i = 0; i < 4; i++) {
            addDifficultyOption(i);
        }
        // A maximum of one checked box makes the difficulty choice exclusive.
        difficultyGroup.setMaxCheckCount(1);
        Actor playButton = Game.uiController.createButton(new Button.ButtonStyle(
                new TextureRegionDrawable(resources.getResourceTyped(Game.services.homeButtonMinesweeper, TextureRegion.class)),
                new TextureRegionDrawable(resources.getResourceTyped(Game.services.homeButtonMinewweeperTouch, TextureRegion.class)),
                null));
        Table playTable = new Table();
        playTable.bottom().right();
        playTable.setFillParent(true);
        this.stage.addActor(playTable);
        playTable.add(difficultyTable);
        playTable.add(playButton);
        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Starts the game with whichever difficulty is selected when play is pressed.
                Game.sceneManager.gotoScene(new MinesweeperScene(selectedDifficulty));
                Game.uiFactory.remove(stage);
            }
        });
        MinigameTracker.track("minesweeper", "lobby");
    }

    @Override
    public void dispose() {
        super.dispose();
        // Relies on create having run, since create builds requestQueue and minigames.
        requestQueue.dispose();
        for (int i = 0; i < difficultyFonts.size; i++) {
            difficultyFonts.get(i).dispose();
        }
        difficultyFonts.clear();
        this.camera = null;
        // Only one background layer exists, the one built in create.
        minigames[0].release();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.showFlags(true, false);
    }

    @Override
    public boolean handleBack() {
        // Back always goes to the main menu and reports itself handled, whatever super.handleBack
        // returns.
        super.handleBack();
        Game.sceneManager.gotoScene(new MainMenuScene2());
        return true;
    }

}
