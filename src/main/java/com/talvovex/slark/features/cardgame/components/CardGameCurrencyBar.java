/*
 * Shows the card game's gold and gem totals on the top UI layer, along with a title and a
 * flying-reward effect. addedToTopUi builds the widgets and must run before any label method.
 * After that, update polls the shared profile every frame and rewrites a label only when its
 * amount changed, while refresh rewrites both labels unconditionally. The effect methods fly a
 * reward from a given stage point to the matching label.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.topui.TopStage;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.features.cardgame.utils.FontStyles;

public class CardGameCurrencyBar extends TopStage.TopElement {
    private Label titleLabel;
    private Table root;
    private Label goldLabel;
    private Label gemsLabel;
    private RewardFlyEffect effects;
    /**
     * Amounts last written to the labels; the initial -1 makes the first update write both labels.
     */
    private int shownGold;
    private int shownGems;

    private boolean inputEnabled = true;

    @Override
    protected void onAdded() {
        root = new Table();
        effects = new RewardFlyEffect();

        titleLabel = new Label("", FontStyles.getLblStyle(0));
        titleLabel.setFontScale(0.5f);

        Table bar = new Table();

        goldLabel = Game.uiController.createNormalLabel("");
        goldLabel.setColor(Color.WHITE);
        goldLabel.setAlignment(Align.right);

        Table goldbackground = new Table();
        goldbackground.setBackground(Game.uiController.cardGameUi.iconGoldBarDrawable);
        goldbackground.add(goldLabel).expand().fillX().right().padRight(10);

        gemsLabel = Game.uiController.createNormalLabel("");
        gemsLabel.setColor(Color.WHITE);
        gemsLabel.setAlignment(Align.right);

        Table gembackground = new Table();
        gembackground.setBackground(Game.uiController.cardGameUi.iconGemBarDrawable);
        gembackground.add(gemsLabel).expand().fillX().right().padRight(10);

        shownGold = -1;
        shownGems = -1;

        bar.add(goldbackground).space(10);
        bar.add(gembackground);

        // The first cell's height is a sixth of root's own height; since root fills its parent, a
        // 720-pixel-tall top UI gives 120 pixels. This empty 210-wide cell pushes the title and
        // bar to the right.
        Value height = Value.percentHeight(1 / 6f, root);

        root.add().width(210).height(height).fill();
        root.add(titleLabel).expandX().top().left().padLeft(20).padTop(40);
        root.add(bar).top().right().padRight(20).padTop(10).row();
        // Top alignment keeps the single row at the top edge of the full-screen table.
        root.top();
        root.setFillParent(true);
        root.pack();

        // effects is added after root, so it is drawn above the bars.
        stage.addActor(root);
        stage.addActor(effects);
    }

    public void PlayGemsEffect(float diamondX, float diamondY) {
        // Converts the label's local origin, its lower-left corner, to stage coordinates; the
        // fixed +25, +15 offset picks the target point, and the final false selects the gem effect
        // where the gold one passes true.
        Vector2 gem_mark_position = gemsLabel.localToStageCoordinates(new Vector2(0, 0));
        effects.Play(diamondX, diamondY, gem_mark_position.x + 25, gem_mark_position.y + 15, false);
    }

    public void PlayGoldEffect(float goldX, float goldY) {
        Vector2 gold_mark_position = goldLabel.localToStageCoordinates(new Vector2(0, 0));
        effects.Play(goldX, goldY, gold_mark_position.x + 25, gold_mark_position.y + 15, true);
    }

    private Button createButton(TextureRegion textureRegion, String label) {
        Button.ButtonStyle facebookbtstyle = new Button.ButtonStyle();
        TintedButton leadfacebookbutton = new TintedButton(textureRegion, facebookbtstyle);
        leadfacebookbutton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.uiController.cardGameUi.clickSound.play();
            }
        });
        Label leadfacebooklabel = new Label(label, FontStyles.getLblStyle(2));
        leadfacebooklabel.setFontScale(0.3f);
        leadfacebookbutton.row();
        leadfacebookbutton.add(leadfacebooklabel);
        leadfacebookbutton.padBottom(10);
        return leadfacebookbutton;
    }

    public void show() {
        root.setVisible(true);
    }

    public void hide() {
        root.setVisible(false);
    }

    @Override
    public void update(float dt) {
        Profile profile = Game.profile;
        // Each guard returns quietly: the profile may not be loaded yet, and the labels exist only
        // after addedToTopUi.
        if (profile == null) return;

        CardGameUserdata cardGameUserdata = profile.cardGameUserdata;
        if (cardGameUserdata == null) return;

        if (goldLabel == null) return;
        if (gemsLabel == null) return;

        int gold = cardGameUserdata.Gold.reveal();
        int gems = Game.profile.cardGameUserdata.Gems.reveal();

        // Comparing against the cached amount avoids reformatting and resetting the label text
        // every frame.
        if (gold != shownGold) {
            shownGold = gold;
            goldLabel.setText(TextFormat.formatGroupedWith(gold, ','));
        }

        if (gems != shownGems) {
            shownGems = gems;
            gemsLabel.setText(TextFormat.formatGroupedWith(gems, ','));
        }
    }

    public void refresh() {
        // Unlike update it has no null checks, so it needs a loaded profile with cardGameUserdata
        // and a prior addedToTopUi. It does not touch shownGold or shownGems, so the next update
        // rewrites a label whenever the amount differs from the cached value.
        goldLabel.setText(TextFormat.formatGroupedWith(Game.profile.cardGameUserdata.Gold.reveal(), ','));
        gemsLabel.setText(TextFormat.formatGroupedWith(Game.profile.cardGameUserdata.Gems.reveal(), ','));
    }

    @Override
    public void dispose() {
        super.dispose();
        // Takes the bar and its effects off the stage, which the stage's removeElement leaves.
        root.remove();
        effects.remove();
    }

    public void disableInput() {
        this.inputEnabled = false;
    }

    public void enableInput() {
        this.inputEnabled = true;
    }

    public void setTitle(String title) {
        // titleLabel is created in addedToTopUi, so this must not be called before it.
        titleLabel.setText(title);
    }
}
