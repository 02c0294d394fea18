/*
 * Shows the end-of-match popup for the stick fight minigame. create builds two fonts and a column
 * of labels, then sends the score to the game server. Each frame, updateScene advances sceneGraph,
 * which carries the server callback, and animates the score and ruby labels counting up from zero.
 * Closing the popup hands control back to StickFightScene2.INSTANCE through returnToMenu.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.scenes.minigames.StickmanAssets;
import com.talvovex.slark.utils.Toast2;

public class GameOverScene extends TablePopupScene {

    private Label scoreLabel;

    private float displayedScore;
    private float displayedRubies;
    private float countSpeed;

    private BitmapFont titleFont;
    private BitmapFont bodyFont;

    private Label.LabelStyle titleStyle;
    private Label.LabelStyle bodyStyle;

    private int score;
    private int rubyCount;
    private Label rubyLabel;
    private TaskExecutor sceneGraph;
    private StickFightScene2 gameState;

    /**
     * Failures only show a toast or a log line; nothing is retried, and the popup stays open
     * either way.
     */
    private void submitScore(long score) {

        // The callback is bound to sceneGraph, which updateScene advances each frame.
        GameServerApi.updateStickfightScore(score, new HttpCallback(sceneGraph) {
            @Override
            protected void execute() {
                // A transport failure and any non-200 status give the same connection toast, and
                // the body is not parsed.
                if (!success || responseCode != 200) {
                    Toast2.showToast("Error connecting to game server.");
                    return;
                }

                try {

                    ErrorableHttp result = GameServerApi.parseJson(ErrorableHttp.class, body);
                    // Error code 0 means the score was accepted and needs no message; every other
                    // code is shown as a localized unknown-code toast.
                    switch (result.errorcode) {
                        case 0:
                            break;
                        default:
                            Toast2.showToast(Game.tModel.unknown_return_code(result.errorcode));
                            return;
                    }

                }
                catch (Exception e) {
                    // A body that fails to parse is only logged, so the player sees no message in
                    // that case.
                    AppLog.errorWithThrowable("error processing region top", e);
                }

            }
        });

    }

    private StickmanAssets resultData = new StickmanAssets();


    public GameOverScene(int score, int rubyCount) {
        // The popup is 60 percent of the viewport width and 84 percent of its height.
        super(GameConfig.viewportWidth * 0.6f, GameConfig.viewportHeight * 0.84f, false, true);

        this.score = score;
        this.rubyCount = rubyCount;
        // Counts at half the score per second, so the score label reaches its total in 2 s. Rubies
        // use the same speed, so 30 rubies take 0.12 s at score 500. At score zero, rubies count at
        // half their total per second.
        countSpeed = score / 2f;
        displayedScore = 0;
        // The game scene is captured here so close can send the player back to the menu.
        gameState = StickFightScene2.INSTANCE;
    }

    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);
        // sceneGraph is created in create(), so updateScene must not run before create.
        sceneGraph.update(dt);
        // The test is <=, so once clamp has pinned displayedScore at score, the label is still
        // rewritten every frame with the same total.
        if (displayedScore <= score) {
            // With score 500 and countSpeed 250, a 0.5 s frame moves the count from 0 to 125;
            // clamp stops it at exactly 500 instead of overshooting.
            displayedScore = MathUtils.clamp(displayedScore + countSpeed * dt, 0, score);
            int displayedNum = Math.round(displayedScore);
            scoreLabel.setText("" + displayedNum);
        }
        if (displayedRubies <= rubyCount) {
            displayedRubies = MathUtils.clamp(displayedRubies + dt * (countSpeed > 0 ? countSpeed : rubyCount / 2f), 0, rubyCount);
            int displayedNum = Math.round(displayedRubies);
            rubyLabel.setText("" + displayedNum);
        }
    }

    @Override
    public void create() {
        super.create();

        table.top();
        table.row();

        // sceneGraph is created before submitScore runs below, because the callback is bound to
        // it.
        sceneGraph = new TaskExecutor();

        // The title font is 48 px with a 5 px dark outline. Each generator is disposed as soon as
        // its font exists, while the fonts live until dispose.
        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("minigames_runner/" + "super_boom.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameter.size = 48;
        fontParameter.borderWidth = 5;
        fontParameter.borderColor = new Color(31 / 255f, 22 / 255f, 86 / 255f, 1f);
        titleFont = fontGenerator.generateFont(fontParameter);
        fontGenerator.dispose();

        // A second generator for the same file makes the 30 px cream body font, which has no
        // outline.
        fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("minigames_runner/" + "super_boom.ttf"));
        fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameter.size = 30;
        fontParameter.color = new Color(1f,
                238 / 255f,
                200 / 255f,
                1f);

        bodyFont = fontGenerator.generateFont(fontParameter);
        fontGenerator.dispose();

        titleStyle = new Label.LabelStyle();
        titleStyle.font = titleFont;

        bodyStyle = new Label.LabelStyle();
        bodyStyle.font = bodyFont;


        // The trailing newlines give each label an empty second line, which spaces the rows;
        // rubiesLabel holds only a newline and works as a gap.
        Label gameOverLabel = new Label("GAME OVER\n", titleStyle);
        Label bestScoreLabel = new Label("YOUR SCORE\n", bodyStyle);
        scoreLabel = new Label("0", titleStyle);
        Label rubiesLabel = new Label("\n", bodyStyle);
        Label rubyReceivedLabel = new Label("RUBY RECEIVED\n", bodyStyle);
        // The ruby label starts at the full count, but the first updateScene resets it to count up
        // from zero.
        rubyLabel = new Label("" + rubyCount, titleStyle);

        // Each add followed by row stacks one label per row, starting from the top of the table.
        table.add(gameOverLabel);
        table.row();
        table.add(bestScoreLabel);
        table.row();
        table.add(scoreLabel);
        table.row();
        table.add(rubiesLabel);
        table.row();
        table.add(rubyReceivedLabel);
        table.row();
        table.add(rubyLabel);

        // Called last, after sceneGraph and the labels exist.
        submitScore(score);

    }


    @Override
    public void dispose() {
        super.dispose();
        // Releases the executor and the fonts made in create, so dispose assumes create has run.
        sceneGraph.dispose();
        titleFont.dispose();
        bodyFont.dispose();
    }

    @Override
    public void close() {
        super.close();
        // The popup's own close runs first, then the game scene returns to its menu.
        gameState.returnToMenu();
    }
}
