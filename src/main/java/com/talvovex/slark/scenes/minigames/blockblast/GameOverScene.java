/*
 * Popup that shows the final score counting up from zero beside the best score. The constructor
 * sets the count rate so the count takes about two seconds for any non-zero score; create builds
 * the fonts and labels, and updateScene advances the count each frame. Once the count reaches the
 * previous best, the best-score label follows it upward.
 */
package com.talvovex.slark.scenes.minigames.blockblast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.scenes.minigames.StickmanAssets;

public class GameOverScene extends TablePopupScene {
	private Label.LabelStyle titleStyle;
	private Label.LabelStyle scoreStyle;
	private BitmapFont scoreFont;
	private BitmapFont titleFont;
	private Label scoreLabel;
	private Label highScoreLabel;
	private StickmanAssets assets = new StickmanAssets();
	private BlockBlastScene nextScene;

	private int score;
	private int highScore;
	private float displayedScore;
	private float countSpeed;

	public GameOverScene(int score, int highScore) {
		// The popup takes 60% of the viewport width and 84% of its height.
		super(GameConfig.viewportWidth * 0.6f, GameConfig.viewportHeight * 0.84f, false, true);
		this.score = score;
		this.highScore = highScore;
		// Half the score per second: a score of 500 counts at 250 per second and ends after two
		// seconds. A zero score gives a rate of zero, which leaves the display at 0.
		this.countSpeed = score / 2f;
		this.displayedScore = 0f;
	}
	
	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// Reads labels made in create, so create must run before the first update.
		if (displayedScore <= score) {
			// Clamping stops the count exactly at score; at 60 frames per second a score of 500
			// rises about 4 per frame.
			displayedScore = MathUtils.clamp(displayedScore + delta * countSpeed, 0f, score);
			int now = Math.round(displayedScore);
			scoreLabel.setText(now + "");
			// With best 300 and final 500, the best label shows 300 and then tracks the count from
			// 300 up to 500.
			if (highScore <= displayedScore) {
				highScoreLabel.setText(now + "");
			}
		}
	}

	@Override
	public void create() {
		super.create();
		
		Table headerTb = Game.uiController.createTable().top();
		Label label = Game.uiController.createNormalLabel("GAME OVER");
		headerTb.add(label);
		
		table.top();
		table.row();
		
		// Each generator is disposed as soon as its font is generated; the fonts stay alive until
		// dispose.
		FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal(assets.BASE_PATH+"super_boom.ttf"));
		FreeTypeFontParameter fparam = new FreeTypeFontParameter();
		fparam.size = 48;
		fparam.borderWidth = 5;
		fparam.borderColor = new Color(31 / 255f, 22 / 255f, 86 / 255f, 1);
		titleFont = gen.generateFont(fparam);
		gen.dispose();
		
		FreeTypeFontGenerator scoreGen = new FreeTypeFontGenerator(Gdx.files.internal(assets.BASE_PATH+"super_boom.ttf"));
		FreeTypeFontParameter scoreParam = new FreeTypeFontParameter();
		scoreParam.size = 30;
		scoreParam.color = new Color(255/255f, 238/255f, 200/255f, 1);
		scoreFont = scoreGen.generateFont(scoreParam);
		scoreGen.dispose();
		
		
		titleStyle = new LabelStyle();
		titleStyle.font = titleFont;
		
		scoreStyle = new LabelStyle();
		scoreStyle.font = scoreFont;
		
		Label titleLabel = new Label("GAME OVER\n", titleStyle);
		Label scoreCaption = new Label("YOUR SCORE\n", scoreStyle);
		// Number labels use the large title font, captions the smaller score font.
		scoreLabel = new Label("0",  titleStyle);
		Label spacerLabel = new Label("\n", scoreStyle);
		Label highScoreCaption = new Label("HIGHEST SCORE\n", scoreStyle);
		highScoreLabel = new Label(highScore + "",  titleStyle);
		
		table.add(titleLabel);
		table.row();
		table.add(scoreCaption);
		table.row();
		table.add(scoreLabel);
		table.row();
		table.add(spacerLabel);
		table.row();
		table.add(highScoreCaption);
		table.row();
		table.add(highScoreLabel);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The null checks cover dispose being called before create has generated the fonts.
		if (titleFont != null) {
			titleFont.dispose();
		}
		if (scoreFont != null) {
			scoreFont.dispose();
		}
	}

}
