/*
 * Draws a hero slot as a group centered on its own origin: an avatar image with a small
 * untouchable table laid over it. The table holds a name label, a 42-pixel icon and a green value
 * label. The setters swap the icon and texts after construction, and startBobbing adds an endless
 * up-and-down motion.
 */
package com.talvovex.slark.features.endless_team_vs.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.uinew.UiSkinFactory;

public class HeroSlotActor extends Group {

    private Image image;
    private Label nameLabel, valueLabel;

    public HeroSlotActor(Drawable avatarPolygon) {
        this.image = new Image();

        Image avatar = new Image(avatarPolygon);
        avatar.setSize(103, 90);
        // Offsets by half the size so the 103x90 avatar is centered on the group origin rather
        // than drawn from its corner.
        avatar.setPosition(-avatar.getWidth() / 2, -avatar.getHeight() / 2);

        nameLabel = Game.uiController.createTinyLabel(null);
        nameLabel.setColor(UiSkinFactory.COLOR_WHITE);
        valueLabel = Game.uiController.createSmallLabel(null);
        valueLabel.setColor(Color.GREEN);

        // fill with size 42 makes any drawable set later show at 42x42.
        Container<Image> container = new Container<>(image).fill().size(42);

        Table table = Game.uiController.createTable();
        // With touch disabled, the table and its labels receive no touch events.
        table.setTouchable(Touchable.disabled);
        table.add(nameLabel);
        table.row().spaceTop(5);
        table.add(container).row();
        table.add(valueLabel).spaceTop(5);
        // A 1x1 table at (0, 5) lays its rows out centered on that point, so the column sits over
        // the avatar center, five pixels up.
        table.setSize(1, 1);
        table.setPosition(0, 5);

        addActor(avatar);
        addActor(table);
    }

    public void setImage(Drawable image) {
        this.image.setDrawable(image);
    }

    public void setValueText(String text) {
        this.valueLabel.setText(text);
    }

    public void setNameText(String text) {
        this.nameLabel.setText(text);
    }

    /**
     * Each cycle goes up 10 over one second and back down over one second, with no end. Each call
     * adds another forever action, so calling twice stacks the motions.
     */
    public void startBobbing() {
        addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, 10, 1, Interpolation.pow2),
                Actions.moveBy(0, -10, 1, Interpolation.pow2In))));
    }

}
