/*
 * Shows a caption over a bar that pairs a shrinking fill with a countdown timer. Both are driven
 * by updateCountdown from a season's start, current and end times in milliseconds.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.model.Side;

import java.util.concurrent.TimeUnit;

public class SeasonCountdownTable extends Table {

    private SideFillBarDecorated progressBar;
    private TimerLabel timerLabel;

    public SeasonCountdownTable(ResourceBag resources) {
        // The frame keeps 25 px fixed at left and right and 11 px at top and bottom. The base
        // keeps only its right 25 px fixed and stretches everything else.
        NinePatch frameNinePatch = new NinePatch(resources.getResourceTyped(Game.services.seasonBarFrame, TextureRegion.class), 25, 25, 11, 11);
        NinePatch baseNinePatch = new NinePatch(resources.getResourceTyped(Game.services.seasonBarBase, TextureRegion.class), 0, 25, 0, 0);
        SideFillBar.SideImages timerProgressImages = new SideFillBar.SideImages(
                new Image(new NinePatchDrawable(baseNinePatch)),
                null, new Image(
                        new NinePatchDrawable(frameNinePatch)));

        progressBar = new SideFillBarDecorated(Side.Left, timerProgressImages);
        timerLabel = new TimerLabel(null, null, true);
        timerLabel.setCompact(true);
        timerLabel.setAlignment(Align.center);

        // The Stack layers the centered timer text over the bar.
        Stack s = new Stack();
        s.add(progressBar);
        s.add(timerLabel);

        Table tServerWarning = this;

        tServerWarning.add(Game.uiController.createNormalLabel(Game.tModel.season_ends_in_colon)).row();
        tServerWarning.add(s).height(50);
    }

    /**
     * Example: start 0, now 25,000 and end 100,000 give a timer of 75 seconds and a fill of 0.75,
     * so the bar shows the remaining share of the season.
     */
    public void updateCountdown(long start, long now, long end) {
        this.timerLabel.reset(TimeUnit.MILLISECONDS.toSeconds(end - now));
        this.progressBar.setTargetFill((float) ((end - now) * 1.0 / (end - start)));
    }
}
