/*
 * Layers a content actor under a button in one Stack, so the button's frame and input sit on top
 * of an image or other actor. A null content is replaced by an empty placeholder Image, and a null
 * style falls back to the UI controller's style for count 0.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.talvovex.slark.common.Game;

public class ContentButtonStack extends Stack {

    /**
     * Empty image shown whenever content is null, so the container never holds null.
     */
    protected final Actor placeholder = new Image();

    protected Actor content;
    protected Container<Actor> contentContainer;
    protected Button button;

    public ContentButtonStack(TextureRegion imageContent) {
        this(imageContent, null);
    }

    public ContentButtonStack(TextureRegion imageContent, Button.ButtonStyle buttonStyle) {
        this(imageContent != null ? new Image(imageContent) : null, buttonStyle);
    }

    public ContentButtonStack(Actor content, Button.ButtonStyle buttonStyle) {
        if (content == null) content = placeholder;
        this.content = content;
        contentContainer = new Container<Actor>(content);
        // Content fills 90% of the stack's width and height, leaving a margin inside the button's
        // frame.
        contentContainer.fill(0.9f, 0.9f);
        add(contentContainer);

        if (buttonStyle == null) {
            button = new Button(Game.uiController.getButtonStyleForCount(0));
        } else {
            button = new Button(buttonStyle);
        }
        add(button);
    }

    public Actor getContent() {
        return content;
    }

    public Container<Actor> getContainer() {
        return contentContainer;
    }

    public Button getButton() {
        return button;
    }

    public void setContent(Actor content) {
        if (content == null) content = placeholder;
        // Resets the container only when the actor actually changes; passing null twice keeps the
        // same placeholder.
        if (content != this.content) {
            contentContainer.setActor(content);
            this.content = content;
        }
    }

}
