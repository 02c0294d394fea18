/*
 * Builds a scene2d card actor from layered images and labels, with chainable setters and
 * tween-engine animations. The constructor lays out a shadow, a card back and a hidden front
 * group; the front holds the face, gradient, border, value and name labels, two corner icon frames
 * and a row of passive icons, and showFront or Flip switches which side is visible. refresh keeps
 * the passive icon row in step with a BattleLogic.Card's current passive states. The animation
 * methods only build Tween or Timeline objects, which the caller must start; callbacks inside them
 * change the card when they fire. A static greyscale shader is swapped in during draw while
 * isGreyscale is set.
 */
package com.talvovex.slark.features.cardgame.components.views;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.ScalingImage;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic;
import com.talvovex.slark.features.cardgame.components.tween_accessors.ActorTweenAccessor;
import com.talvovex.slark.features.cardgame.data.CardConstants;
import com.talvovex.slark.features.cardgame.data.models.PassiveType;
import com.talvovex.slark.features.cardgame.utils.FontStyles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardView extends WidgetGroup {
    /**
     * One entry in the passive row: a 32-unit icon with 5 units of spacing, then a stroked label
     * showing the passive's count, which refresh rewrites in place through the label field.
     */
    public static class PassiveIcon extends Table {
        Image icon;
        Label label;

        public PassiveIcon(Drawable drawable, int value) {
            this.icon = new Image(drawable);
            this.label = Game.uiController.createLabelStroke(Integer.toString(value));

            this.add(this.icon).size(32).space(5);
            this.add(this.label);
        }
    }

    /**
     * Compiled once in the static block and shared by every CardView; draw installs it on the
     * batch only while isGreyscale is true.
     */
    private static final ShaderProgram greyscaleShader;

    private static final Vector2 centerOffset;

    /**
     * Read on every draw call, so toggling it takes effect on the next frame without rebuilding
     * anything.
     */
    public boolean isGreyscale = false;

    Image cardFace;
    Image cardBack;
    Image border;
    Image gradient;

    Image iconFrame;
    Image passiveIcon;

    Image attackIconFrame;
    Image attackIcon;

    private final Group valueGroup;
    Label valueLabel;

    private final Group nameGroup;
    Label nameLabel;

    /**
     * Icons that are currently shown, keyed by passive type; refresh adds, updates and drops
     * entries so the keys always match the card's last reported passive states.
     */
    HashMap<PassiveType, PassiveIcon> passiveIcons;
    Table passiveTable;

    private final Group frontGroup;
    Image shadow;

    public CardView() {
        // Transform must be on for the group's own scale and rotation to reach its children; Flip,
        // the zooms and the attack rotation all depend on it.
        setTransform(true);

        Vector2 cardSize = CardConstants.CARD_SIZE;
        setSize(cardSize.x, cardSize.y);
        // A centre origin makes scaling and rotation pivot on the card's middle, so Flip collapses
        // the card toward its vertical centre line.
        setOrigin(Align.center);

        // Card Face
        cardFace = new ScalingImage(null, null, Scaling.stretch, Align.center);
        cardFace.setSize(cardSize.x, cardSize.y);
        centerActor(cardFace);

        // Card Back
        cardBack = new Image();
        Vector2 cardFrameSize = CardConstants.CARD_FRAME_SIZE;
        cardBack.setSize(cardFrameSize.x, cardFrameSize.y);
        centerActor(cardBack);
        // The back sits 4 units above centre; border and setShadowSizeScale use the same upward
        // offset so these layers line up.
        cardBack.setY(cardBack.getY() + 4);

        // Borders and gradient.
        border = new Image();
        gradient = new Image();
        border.setSize(cardFrameSize.x, cardFrameSize.y);
        gradient.setSize(cardFrameSize.x - 10, cardFrameSize.y);
        centerActor(border);
        centerActor(gradient);
        border.setY(border.getY() + 4);
        gradient.setY(gradient.getY() + 4);

        // Passive Icon Frame.
        Vector2 iconFrameSize = CardConstants.ICON_FRAME_SIZE;
        iconFrame = new Image();
        iconFrame.setSize(iconFrameSize.x, iconFrameSize.y);
        iconFrame.setOrigin(Align.center);
        // The frame's bottom-left corner is placed 17 units left of and below the card's corner,
        // so the frame hangs outside the bottom-left edge.
        iconFrame.setPosition(-17, -17, Align.bottomLeft);

        // Passive Icon
        Vector2 iconSize = CardConstants.ICON_SIZE;
        passiveIcon = new ScalingImage(null, null, Scaling.stretch, Align.center);
        passiveIcon.setSize(iconSize.x, iconSize.y);
        passiveIcon.setOrigin(Align.center);
        passiveIcon.setPosition(-17, -17, Align.bottomLeft);
        // The second setPosition overrides the first and centres the icon on the frame's centre
        // point.
        passiveIcon.setPosition(iconFrame.getX(Align.center), iconFrame.getY(Align.center), Align.center);

        // Attack Icon Frame.
        attackIconFrame = new Image();
        attackIconFrame.setSize(iconFrameSize.x, iconFrameSize.y);
        // Mirrors the passive frame: its bottom-right corner sits 17 units right of and below the
        // card's bottom-right corner.
        attackIconFrame.setPosition(cardSize.x + 17, -17, Align.bottomRight);

        // Attack Icon
        attackIcon = new ScalingImage(null, null, Scaling.stretch, Align.center);
        attackIcon.setSize(iconSize.x, iconSize.y);
        attackIcon.setOrigin(Align.center);
        attackIcon.setPosition(attackIconFrame.getX(Align.center), attackIconFrame.getY(Align.center), Align.center);

        // Value Label.
        valueGroup = new Group();
        valueLabel = new Label("", FontStyles.getLblStyle(0));
        valueLabel.setAlignment(Align.right);
        // With right alignment the label's right edge lands 10 units right of the group origin,
        // and the group's origin is the card's top-right corner.
        valueLabel.setPosition(10, 0, Align.right);
        valueGroup.setPosition(cardSize.x, cardSize.y);
        valueGroup.addActor(valueLabel);
        valueGroup.setScale(0.5f);

        // Name Label.
        nameGroup = new Group();
        nameLabel = new Label("", FontStyles.getLblStyle(1));
        nameLabel.setColor(1, 1, 1, 1);
        nameLabel.setAlignment(Align.center);
        nameLabel.setPosition(0, 0);
        nameGroup.addActor(nameLabel);
        // Only the position is set here; setCardName sets the group's scale to fit each name.
        nameGroup.setPosition(cardSize.x / 2, 55);

        // Passive Icons.
        passiveIcons = new HashMap<PassiveType, PassiveIcon>();
        passiveTable = new Table();
        // Anchored by its bottom-centre 10 units above the card's top edge, so the row grows
        // sideways and upward as icons are added.
        passiveTable.setPosition(cardSize.x/2, cardSize.y + 10, Align.bottom);
        passiveTable.clear();

        // Group front items.
        frontGroup = new Group();
        frontGroup.addActor(cardFace);
        frontGroup.addActor(gradient);
        frontGroup.addActor(border);
        frontGroup.addActor(valueGroup);
        frontGroup.addActor(nameGroup);
        frontGroup.addActor(iconFrame);
        frontGroup.addActor(attackIconFrame);
        frontGroup.addActor(passiveIcon);
        frontGroup.addActor(attackIcon);
        // Children draw in insertion order, so icons cover their frames and the passive row is
        // drawn last within the front.
        frontGroup.addActor(passiveTable);

        // Shadow.
        shadow = new Image();
        shadow.setSize(cardSize.x, cardSize.y);
        centerActor(shadow);
        // Added first so the shadow draws beneath both the back and the front.
        this.addActor(shadow);

        // Group back item & front the card.
        addActor(cardBack);
        addActor(frontGroup);
        // A new card starts face down; showFront or Flip must be called to reveal the front group.
        frontGroup.setVisible(false);
    }

    /**
     * Places the actor's centre on the card's centre, whatever the actor's size, so larger or
     * smaller layers stay concentric.
     */
    private void centerActor(Actor actor) {
        Vector2 cardSize = CardConstants.CARD_SIZE;
        actor.setPosition(
                cardSize.x/2,
                cardSize.y/2,
                Align.center
        );
    }

    private static ShaderProgram createShader() {
        String vertexShader = "attribute vec4 a_position;\n" +
                "attribute vec4 a_color;\n" +
                "attribute vec2 a_texCoord0;\n" +
                "uniform mat4 u_projTrans;\n" +
                "varying vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "   v_color = a_color;\n" +
                "   v_color.a = v_color.a * (255.0/254.0);\n" +
                "   v_texCoords = a_texCoord0;\n" +
                "   gl_Position =  u_projTrans * a_position;\n" +
                "}\n";
        String fragmentShader = "#ifdef GL_ES\n" +
                "#define LOWP lowp\n" +
                "precision mediump float;\n" +
                "#else\n" +
                "#define LOWP \n" +
                "#endif\n" +
                "varying LOWP vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "void main()\n"+
                "{\n" +
                "    vec4 color = v_color * texture2D(u_texture, v_texCoords);\n" +
                "    gl_FragColor = vec4(vec3((color.x+color.y+color.z)/6.0),color.a);\n" +
                "}";
        AppLog.info(fragmentShader);

        ShaderProgram shader =
                new ShaderProgram(vertexShader, fragmentShader);
        // A failed compile throws here; because this runs from the static initializer, that
        // failure prevents the CardView class from loading at all.
        if (!shader.isCompiled()) {
            throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
        }
        return shader;
    }

    /**
     * Reconciles the passive icon row with the card's state in three passes: update counts or
     * create icons, rebuild the table from icons still present, then drop stale entries. For
     * example, with icons {A, B} and states {B, C}: B's label is updated, C is created, the table
     * shows B and C, and A is removed.
     */
    public void refresh(BattleLogic.Card card, HashMap<PassiveType, Drawable> passiveIcons) {
        setCardValue(card.GetValue());

        HashMap<PassiveType, BattleLogic.PassiveState> states = card.GetCurrentAffectedPassives();
        for (Map.Entry<PassiveType, BattleLogic.PassiveState> item : states.entrySet()) {
            if (this.passiveIcons.containsKey(item.getKey())) {
                this.passiveIcons.get(item.getKey()).label
                        .setText(Integer.toString(item.getValue().Count.reveal()));
            }
            else {
                // The drawable comes from the caller's map by passive type, so that map needs an
                // entry for every type that can appear in the card's states.
                PassiveIcon icon = new PassiveIcon(passiveIcons.get(item.getKey()), item.getValue().Count.reveal());
                this.passiveIcons.put(item.getKey(), icon);
            }
        }

        // Stale keys are collected and removed after the loop, because removing from a HashMap
        // while iterating its entrySet throws ConcurrentModificationException.
        ArrayList<PassiveType> needsRemove = new ArrayList<PassiveType>();
        // The table is rebuilt from scratch on every refresh, so icon order follows HashMap
        // iteration order and can change between calls.
        passiveTable.clear();
        for (Map.Entry<PassiveType, PassiveIcon> item : this.passiveIcons.entrySet()) {
            if (!states.containsKey(item.getKey())) {
                needsRemove.add(item.getKey());
                continue;
            }

            passiveTable.add(item.getValue());
        }

        for (PassiveType item : needsRemove)
            this.passiveIcons.remove(item);
    }

    public CardView setCardBackDrawable(Drawable drawable) {
        cardBack.setDrawable(drawable);
        return this;
    }

    public CardView setCardFaceDrawable(Drawable drawable) {
        cardFace.setDrawable(drawable);
        return this;
    }

    public CardView setGradientDrawable(Drawable drawable) {
        gradient.setDrawable(drawable);
        return this;
    }

    public CardView setBorderDrawable(Drawable drawable) {
        border.setDrawable(drawable);
        return this;
    }

    /**
     * Both corner frames share the same drawable.
     */
    public CardView setIconFrame(Drawable drawable) {
        attackIconFrame.setDrawable(drawable);
        iconFrame.setDrawable(drawable);
        return this;
    }

    public CardView setPassiveIconDrawable(Drawable drawable) {
        // A null drawable hides the icon together with its frame instead of showing an empty
        // frame.
        if (drawable == null) {
            passiveIcon.setVisible(false);
            iconFrame.setVisible(false);
            return this;
        }

        passiveIcon.setDrawable(drawable);
        passiveIcon.setVisible(true);
        iconFrame.setVisible(true);
        return this;
    }

    public CardView setAttackIconDrawable(Drawable drawable) {
        if (drawable == null) {
            attackIcon.setVisible(false);
            attackIconFrame.setVisible(false);
            return this;
        }

        attackIcon.setDrawable(drawable);
        attackIcon.setVisible(true);
        attackIconFrame.setVisible(true);
        return this;
    }

    public CardView setCardValue(int value) {
        // Zero hides the label, but the text is still updated, so a later non-zero value needs no
        // extra call to show correctly.
        valueLabel.setVisible(value == 0 ? false : true);
        valueLabel.setText(Integer.toString(value));
        return this;
    }

    public CardView setCardName(String name) {
        // A null name throws here. The fit scale is capped at 0.32; for example, with a card width
        // of 200 and a label width of 700, the scale is min(0.32, 170/700) ≈ 0.243, which leaves
        // 15 units of margin on each side.
        nameLabel.setText(name.toUpperCase());
        float scale = Math.min(
                0.32f,
                (CardConstants.CARD_SIZE.x - 30) / nameLabel.getPrefWidth());
        nameGroup.setScale(scale);
        return this;
    }

    public CardView setCardMaskDrawable(Drawable drawable) {
        return this;
    }

    public CardView setIconMaskDrawable(Drawable iconMask, Drawable icon) {
        return this;
    }

    public CardView setShadowDrawable(Drawable drawable, float alpha) {
        shadow.setDrawable(drawable);
        // A negative alpha means fully opaque; the single-argument overload passes -1 to get that.
        if (alpha >= 0) {
            shadow.getColor().a = alpha;
        } else {
            shadow.getColor().a = 1;
        }
        return this;
    }

    public CardView setShadowDrawable(Drawable drawable) {
        return setShadowDrawable(drawable, -1);
    }

    public CardView setShadowSizeScale(float widthScale, float heightScale) {
        Vector2 cardSize = CardConstants.CARD_SIZE;
        shadow.setSize(widthScale * cardSize.x, heightScale * cardSize.y);
        centerActor(shadow);
        // Re-centring after the resize keeps the scaled shadow concentric, and the 4-unit lift
        // matches the back and border.
        shadow.setY(shadow.getY() + 4);
        return this;
    }

    public void showFront(boolean showFront) {
        // Front and back visibility are always set opposite to each other, so exactly one side is
        // shown.
        frontGroup.setVisible(showFront);
        cardBack.setVisible(!showFront);
    }

    //
    // Animation (tween types: 3 = position, 6 = scale, 7 = rotation, 9 = opacity)
    //
    public Tween RotateTo(float angle, float duration) {
        return Tween.to(this, ActorTweenAccessor.ROTATION, duration).target(angle);
    }

    public Tween MoveTo(float x, float y, float duration) {
        return Tween.to(this, ActorTweenAccessor.POSITION, duration).target(x, y);
    }

    public Tween MoveTo(Vector2 pos, float duration) {
        return MoveTo(pos.x, pos.y, duration);
    }

    public Tween PlayZoomIn(float duration) {
        // The zoom target is absolute, so repeated calls do not compound; PlayZoomOut returns the
        // scale to 1.
        return Tween.to(this, ActorTweenAccessor.SCALE, duration).target(1.2f, 1.2f);
    }

    public Tween PlayZoomOut(float duration) {
        return Tween.to(this, ActorTweenAccessor.SCALE, duration).target(1f, 1f);
    }

    public Tween ScaleTo(float sx, float sy, float duration) {
        return Tween.to(this, ActorTweenAccessor.SCALE, duration).target(sx, sy);
    }

    public Tween ScaleTo(Vector2 scale, float duration) {
        return ScaleTo(scale.x, scale.y, duration);
    }

    /**
     * The duration is split as a quarter scaling up, a half holding and a quarter scaling down; a
     * duration of 1 gives 0.25, 0.5 and 0.25 seconds.
     */
    public Timeline PlayZoom(float duration) {
        return Timeline.createSequence()
                .push(ScaleTo(1.2f, 1.2f, duration / 4))
                .pushPause(duration / 2)
                .push(ScaleTo(1f, 1f, duration / 4));
    }

    /**
     * Fades to zero opacity over a fixed 0.5 seconds and then hides the actor, so it stops drawing
     * even if opacity is later restored.
     */
    public Timeline PlayDead() {
        return Timeline.createSequence()
                .push(Tween.to(this, ActorTweenAccessor.ALPHA, 0.5f).target(0))
                .push(Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        setVisible(false);
                    }
                }));
    }

    public Timeline PlayGetHit(float delay, final int newValue, boolean willDead) {
        // The centre is captured when the timeline is built, not when it plays, so a card moved in
        // between snaps back to this earlier spot.
        final Vector2 pos = new Vector2(getX(Align.center), getY(Align.center));
        // Each shake pass is four 0.02-second diagonal moves of 2 units, 0.08 seconds per pass,
        // repeated with repeat(4, 0) and no gap between passes.
        Timeline timeline = Timeline.createSequence()
                .delay(delay)
                .push(
                        Timeline.createSequence()
                                .push(MoveTo(pos.x - 2, pos.y - 2, 0.02f).ease(TweenEquations.easeNone))
                                .push(MoveTo(pos.x + 2, pos.y + 2, 0.02f).ease(TweenEquations.easeNone))
                                .push(MoveTo(pos.x + 2, pos.y - 2, 0.02f).ease(TweenEquations.easeNone))
                                .push(MoveTo(pos.x - 2, pos.y + 2, 0.02f).ease(TweenEquations.easeNone))
                                .repeat(4, 0)
                )
                .push(Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        // The last shake move leaves the card at (-2, +2) from its centre; this
                        // callback restores the exact centre and shows the new value only after
                        // the shake ends.
                        setPosition(pos.x, pos.y, Align.center);
                        setCardValue(newValue);
                    }
                }));

        if (willDead) {
            timeline.push(PlayDead());
        }

        return timeline;
    }

    private void onAttackLanded(int newValue, int type, BaseTween<?> source) {
        setCardValue(newValue);
    }

    public Timeline Flip(float duration) {
        return Timeline.createSequence()
                .push(ScaleTo(new Vector2(0, 1), duration / 2))
                .push(Tween.call(new TweenCallback() {

                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        // Runs while the card is edge-on at zero width, so the face swap is not
                        // seen; it toggles from the current state whichever side is showing.
                        showFront(!frontGroup.isVisible());
                    }
                }))
                .push(ScaleTo(new Vector2(1, 1), duration / 2))
                ;
    }

    public Timeline Attack(Vector2 center, Vector2 target, float duration, final int newValue, boolean isDying) {
        // Raises the card above its siblings so it draws over other cards while it moves toward
        // the target.
        toFront();

        Vector2 screenUp = new Vector2(0, target.y > center.y ? 1 : -1);
        float centerDst = target.dst(center);
        // Stops half a card height short of the target. For example, centre (0,0), target (0,300)
        // and card height 100 give centerScale = 1 - 50/300 ≈ 0.833, so moveTo is (0,250).
        float centerScale = 1 - CardConstants.CARD_SIZE.y*0.5f/centerDst;
        Vector2 moveTo = target
                .cpy()
                .sub(center)
                .scl(centerScale);
        moveTo.add(center);
        // Signed angle in degrees from the vertical axis on the target's side to the
        // centre-to-target direction, used to tilt the card toward the target.
        float angleToCombinerDeg = screenUp.angle(target.cpy().sub(center));
        Timeline timeline = Timeline.createSequence()
                .push(
                        Timeline.createParallel()
                                .push(RotateTo(getRotation() + angleToCombinerDeg, duration/8))
                                .push(MoveTo(moveTo, duration/2).ease(TweenEquations.easeInCubic))
                )
                .push(
                        Timeline.createParallel()
                                .push(RotateTo(0, duration/2))
                                .push(MoveTo(center, duration/2).ease(TweenEquations.easeOutCubic))
                                .push(Tween.call(new TweenCallback() {
                                    @Override
                                    public void onEvent(int type, BaseTween<?> source) {
                                        onAttackLanded(newValue, type, source);
                                    }
                                }))
                );

        // PlayDead is appended after the return, so a dying card fades out only once it is back at
        // its centre.
        if (isDying) {
            timeline.push(PlayDead());
        }

        return timeline;
    }

    public Timeline MoveToAndFlip(float x, float y, float delay, float duration, float flipDuration) {
        return Timeline.createSequence()
                .pushPause(delay)
                .push(Tween.call(new TweenCallback() {

                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        toFront();
                    }
                }))
                .beginParallel()
                .push(MoveTo(x, y, duration))
                .push(Tween.to(this, ActorTweenAccessor.ROTATION, duration).target(-360))
                .end()
                .push(Tween.call(new TweenCallback() {

                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        // The spin ends at -360, which looks the same as 0; resetting the value
                        // keeps later relative rotations, such as the one in Attack, starting from
                        // 0.
                        setRotation(0);
                    }
                }))
                .push(Flip(flipDuration))
                ;
    }

    /**
     * The min and max sizes are both pinned to the card size, so containing layouts cannot stretch
     * or shrink the card.
     */
    @Override
    public float getMinWidth() {
        return CardConstants.CARD_SIZE.x;
    }

    @Override
    public float getMinHeight() {
        return CardConstants.CARD_SIZE.y;
    }

    @Override
    public float getMaxWidth() {
        return CardConstants.CARD_SIZE.x;
    }

    @Override
    public float getMaxHeight() {
        return CardConstants.CARD_SIZE.y;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!isGreyscale) {
            super.draw(batch, parentAlpha);
            return;
        }

        // The shader covers this group and all its children; setting null afterwards returns the
        // batch to its default shader for whatever draws next.
        batch.setShader(greyscaleShader);
        super.draw(batch, parentAlpha);
        batch.setShader(null);
    }

    static {
        Vector2 cardSize = CardConstants.CARD_SIZE;
        centerOffset = new Vector2(
                cardSize.x/2,
                cardSize.y + 20);
        // Creating a ShaderProgram needs a live GL context, so this class must first be loaded
        // after the graphics context exists.
        greyscaleShader = createShader();
    }
}
