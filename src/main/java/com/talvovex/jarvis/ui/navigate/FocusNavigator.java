package com.talvovex.jarvis.ui.navigate;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import com.talvovex.jarvis.ui.navigate.NavigateListener.NavigateEvent;
import com.talvovex.jarvis.ui.navigate.NavigateListener.NavigateEvent.Kind;
import com.talvovex.jarvis.utils.ActorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A holder class to manage the data needed for focus highlight, and to handle
 * focus move between chosen actors. Some terminologies used in this class:
 * <ul>
 * <li>current -: The actor that is currently focused.
 * <li>Focusable -: An actor that can be focused.
 * <li>Mode -: Selecting a focused ScrollPane moves the focus among the
 * focusables inside it; focusScrollPane moves the focus back to the
 * enclosing ScrollPane.
 * </ul>
 */
public class FocusNavigator implements Disposable {
    
    /**
     * These values index the neighbors array, which has five maps. DIRECTION_FREE shares index 4
     * with DIRECTION_NONE, so moveFocus(DIRECTION_NONE) tries the free neighbor first.
     */
    private static final int DIRECTION_LEFT         = 0;
    private static final int DIRECTION_RIGHT        = 1;
    private static final int DIRECTION_UP           = 2;
    private static final int DIRECTION_DOWN         = 3;
    private static final int DIRECTION_NONE         = 4;
    /**
     * UP + DOWN = 5, so 5 - d swaps up and down. Left and right are swapped with 1 - d.
     */
    private static final int DIRECTION_OPPOSITE_SUM = 5;
    private static final int DIRECTION_FREE         = DIRECTION_NONE;
            
    private class FocusHighlight extends Image {
        private static final int DEFAULT_FRAMES = 2;

        /** The current drawing position, reused for coordinate conversions. */
        private final Vector2 screenPos = new Vector2(0,0);

        /** The normal drawable */
        private final Drawable normalDrawable;
        
        /** The drawable used for flashing on select. */
        private final Drawable pressedDrawable;

        /** The target actor to be focused. */
        private Actor target;

        /** The timer countdown for flash effect. */
        private float flashTimer;
        
        /** When greater than zero, subtract 1 after every act() loop. When
         * reaching zero, the highlight is shown again. This keeps the
         * highlight hidden for a few frames after it is shown, so it does not
         * appear before the focused actor's position is updated. */
        private int hideFrames;

        /**
         * Create a new FocusHighlight
         * 
         * @param normalDrawable The normal drawable
         * @param pressedDrawable The drawable used for flashing on focus selection.
         */
        public FocusHighlight(
        		Drawable normalDrawable, 
                Drawable pressedDrawable) 
        {
            this.normalDrawable = normalDrawable;
            this.pressedDrawable = pressedDrawable;
            target = null;
            flashTimer = 0;
            hideFrames = 0;
            // The highlight never takes touches, so it does not block taps on the actor it covers.
            setTouchable(Touchable.disabled);
        }

        /**
         * Shift the focus highlight onto another target.
         * @param target
         */
        public void attachTo(Actor target) {
            this.target = target;
            this.flashTimer = 0;
            setDrawable(normalDrawable);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            
            if (hideFrames > 0) {
                hideFrames--;
                if (hideFrames == 0) {
                    super.setVisible(true);
                }
            }

            // When the target is gone, hidden, or off the stage, the highlight hides. It then
            // tries NONE, LEFT, RIGHT, UP and DOWN in that order and stops at the first move that
            // succeeds.
            if (target == null || !ActorUtils.isShownInHierarchy(target) || target.getStage() == null) {
            	super.setVisible(false);
            	// if currently focused actor is not visible,
            	// then try to move focus
            	if (!moveFocus(DIRECTION_NONE) &&
            	    !moveFocus(DIRECTION_LEFT) &&
            	    !moveFocus(DIRECTION_RIGHT) &&
            	    !moveFocus(DIRECTION_UP))
            	    moveFocus(DIRECTION_DOWN);
            } else {
	            if (target.getParent() != null) {
	                screenPos.set(target.getX(), target.getY());
	                target.getParent().localToStageCoordinates(screenPos);
	            } else {
	                screenPos.set(0,0);
	            }
	
	            // Bounds are in stage coordinates, padded on every side. For example, a 100x40
	            // target at (10,20) with padding 4 gives (6,16,108,48).
	            final float padding = FocusNavigator.this.padding;
	            setBounds(screenPos.x - padding, screenPos.y - padding,
	                      target.getWidth() + padding * 2,
	                      target.getHeight() + padding * 2);

	            // This runs after setBounds, so the bounds stay in stage coordinates. The screen
	            // position is kept as the search anchor for moveFocus when no current actor is
	            // visible.
	            target.getStage().stageToScreenCoordinates(screenPos);
	            
	            screenX = screenPos.x;
	            screenY = screenPos.y;
	
	            if (flashTimer > 0) {
	                flashTimer -= delta;
	                if (flashTimer <= 0)
	                    attachTo(target); /* Go back to normal drawable */
	            }
            }

            if (tooltipOwner != null && tooltipOwner.isVisible() && tooltipOwner.getStage() != null && tooltip != null) {
                // This centres the tooltip horizontally just below its owner. It reuses screenPos,
                // which is safe because screenX and screenY were already copied.
                tooltipOwner.localToStageCoordinates(screenPos.set(
                    (tooltipOwner.getWidth() - tooltip.getMinWidth())/2,
                    -tooltip.getMinHeight()
                ));
                tooltip.setBounds(screenPos.x, screenPos.y, tooltip.getMinWidth(), tooltip.getMinHeight());
            } else if (tooltip != null) {
                tooltip.setVisible(false);
            }

            // Process scrolling

            if (scrollDirection >= 0) {
                scrollCountdown -= delta;

                if (scrollRepeat < 0 && scrollCountdown <= 0)
                    scrollRepeat = 0; /* Activate scrolling repeat. */

                // A large delta can cause several moves in one frame.
                while (scrollCountdown <= 0) {
                    if (moveFocus(scrollDirection)) {
                        scrollRepeat++;
                        float interval = repeatInterval - repeatStep * scrollRepeat;
                        if (interval > 0)
                            scrollCountdown += interval;
                        else {
                            // Once the interval reaches zero or less, the countdown stays at or
                            // below zero, so one move happens on every act.
                            break;
                        }
                    } else {
                        // The first move that fails stops the repeat. resetScroll() also stops it.
                        scrollDirection = -1;
                        break;
                    }
                }
            }
        }

        /**
         * Cause the highlight to flash, i.e. switch to pressedDrawable for a 
         * short period of time as a visual feedback that this target is 
         * receiving events.
         */
        public void flash() {
            flashTimer = 0.2f;
            setDrawable(pressedDrawable);
        }

        @Override
        public void setVisible(boolean visible) {
            // Showing is delayed. The highlight stays hidden for DEFAULT_FRAMES acts so it does
            // not appear at stale bounds. Hiding cancels any pending show.
            if (visible) {
                super.setVisible(false);
                hideFrames = DEFAULT_FRAMES;
            } else {
                hideFrames = 0;
                super.setVisible(false);
            }
        }
    }

    private final FocusHighlight highlight;
    
    private final float padding;

    private boolean buttonMode;
    /**
     * Only the style of the last swapped TextButton is kept. Each swap overwrites it.
     */
    private TextButton.TextButtonStyle savedStyle;

    private final ArrayList<Actor> focusables;
    
    /**
     * 5 hashmaps of the neighbors of each focusable, they are:
     * left, right, up, down, and free
     * This can be compared to DIRECTION_* values
     */
    private HashMap<Actor, Actor>[] neighbors;
    
    /** Weight values of the focusables. Not necessarily all specified. */
    private HashMap<Actor, Integer> weights;

    private boolean active;

    /**
     * the currently focused actor.
     */
    private Actor current;
    
    /**
     * The actor that was focused before the last focus change.
     */
    private Actor lastFocused;

    /** The currently focused position in screen coordinates. */
    private float screenY, screenX;

    /**
     * The ScrollPane that contains the current focus, or null.
     */
    private ScrollPane scrollPane;

    private Actor tooltipOwner;

    /**
     * Tooltip display when target's actor is scrollpane.
     */
    private Container<Label> tooltip;

    private String scrollText;
    private String itemText;

    /** See {@link #setScrollTiming}. */
    private float initialDelay, repeatInterval, repeatStep;

    /** -1 : Inactive, otherwise the direction being repeated. */
    private int scrollDirection;

    /** See {@link #setScrollTiming}. */
    private float scrollCountdown;

    private int scrollRepeat;

    /**
     * Whether focusing an actor scrolls it into view in its enclosing
     * ScrollPanes (see {@link #setScrollIntoView}).
     */
    private boolean scrollIntoView = true;

    /** Anchor to compute actors offsets. */
    private final Vector2 anchor = new Vector2(0, 0);

    private final Vector2 startPos = new Vector2(0, 0);
    private final Vector2 endPos = new Vector2(0, 0);
    
	/**
	 * @param active whether navigation is initially enabled.
	 * @param normalDrawable The default, normal focus highlight drawable
	 * @param pressedDrawable The drawable of the focus highlight on select.
	 * @param padding The gap between focused item and the focus highlight
	 */
    public FocusNavigator(
    		boolean active,
    		Drawable normalDrawable,
    		Drawable pressedDrawable,
    		float padding) 
    {
    	this.highlight = new FocusHighlight(normalDrawable,pressedDrawable);
        this.padding = padding;
        this.buttonMode = false;
        this.focusables = new ArrayList<Actor>();
        this.neighbors = new HashMap[5];
        this.weights = null;
        this.active = active;
        this.current = null;
        this.screenY = 0f;
        this.screenX = 0f;
        this.scrollPane = null;
        this.tooltipOwner = null;
        this.tooltip = null;
        this.scrollText = null;
        this.itemText = null;
        this.initialDelay = 0f;
        this.repeatInterval = 0f;
        this.repeatStep = 0f;
        this.scrollDirection = -1;
        this.scrollCountdown = 0f;
        this.scrollRepeat = 0;
    }

    /**
     * Enable / disable "button mode". In button mode a focused button gets
     * its up and down drawables swapped instead of showing the highlight.
     */
    public void setButtonMode(boolean buttonMode) {
        this.buttonMode = buttonMode;
    }

    /**
     * A TextButton gets its saved original style back. Other buttons are swapped again, which
     * undoes an earlier in-place swap.
     */
    private void restoreButtonStyle(Button button) {
        if (button instanceof TextButton && savedStyle != null) {
            ((TextButton)button).setStyle(savedStyle);
        } else
            swapButtonStyle(button);
    }

    /**
     * Set active mode.
     * @param active if false, hide the focus highlight and disable navigation keys
     */
    public void setActive(boolean active) {
        if (this.active == active) return;

        this.active = active;

        if (active)
            showHighlight();
        else
            hideHighlight();
    }

    /**
     * Set tooltip for scrollable area.
     * @param container The container to be used as a tooltip.
     * @param scrollText The text to show when a ScrollPane itself is focused.
     * @param itemText The text to show when an item inside a ScrollPane is focused.
     * <code>null</code> if the feature is not applicable.
     */
    public void setTooltip(
        Container<Label> container, 
        String scrollText, 
        String itemText)
    {
        // The previous tooltip is taken off the stage before it is replaced.
        if (tooltip != null) tooltip.remove();

        if (container != null)
            container.setTouchable(Touchable.disabled);

        this.tooltip = container;
        this.scrollText = scrollText;
        this.itemText = itemText;
    }

    /**
     * Specify the timer when scrolling gets active.
     * 
     * @param initialDelay Time between key down and the first repeat.
     * @param repeatInterval Time between each scroll.
     * @param repeatStep The amount the repeat interval shrinks on each repeat.
     */
    public void setScrollTiming(
        float initialDelay,
        float repeatInterval,
        float repeatStep
    ) {
        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
        this.repeatStep = repeatStep;
    }

    /**
     * Reset scrolling repeat. Calling this method prevents the slowing down of
     * scrolling speed.
     */
    public void resetScroll() {
        scrollDirection = -1;
    }

    /**
     * Specify whether focusing on a new item should keep it in view in its
     * enclosing scroll panes.
     */
    public void setScrollIntoView(boolean active) {
        scrollIntoView = active;
    }

    /**
     * Add a widget into the list that takes part in focus and scrolling.
     * 
     * @param focusable
     * @return true if the actor was added. false if the actor was already in the list or null.
     */
    public boolean addFocusable(Actor focusable) {
    	if (focusable == null || focusables.contains(focusable))
    		return false;
    	
        focusables.add(focusable);

        return true;
    }
    
    /**
     * Remove a actor from the list.
     * also remove its neighbors from it's lists.
     * @param focusable
     * @return true if the actor was in the list.
     */
    public boolean removeFocusable(Actor focusable) {
    	// In each direction map, this drops the focusable's own entry. It then drops every
    	// entry that points to the focusable.
    	final int length = neighbors.length;
    	HashMap<Actor,Actor> neighbors;
    	
        for (int i = 0; i < length; i++)
            if ((neighbors = this.neighbors[i]) != null) {
                neighbors.remove(focusable);
                neighbors.values().removeAll(Collections.singleton(focusable));
            }
            
        return focusables.remove(focusable);
    }
    
    /**
     * Set focus to the actor.
     * @param focusable
     */
    public void focusActor(Actor focusable){
    	// The call is ignored while inactive or for actors that are not registered.
    	if (!active)
            return;
    	
    	if(!focusables.contains(focusable))
    		return;
    	
		// lastFocused lets button mode restore the style of the previous button.
		lastFocused = current;
		
		current = focusable;
    	
		refreshFocus();
    }
    
    /**
     * Set focus to the focusable at the index, in the order they were added. An index out of
     * range does nothing.
     */
    public void focusItem(int index) {
        if (index >= 0 && index < focusables.size())
            focusActor(focusables.get(index));
    }

    /**
     * Reset focus status, focusing the same actor in a new frame or etc.
     */
    public void refocusCurrent(){
    	// This does nothing when current is null or no longer a focusable.
    	focusActor(current);
    }

    /** Move the focus upwards. */
    public boolean moveUp() {
        return moveFocus(DIRECTION_UP);
    }

    /** Move the focus downwards. */
    public boolean moveDown() {
        return moveFocus(DIRECTION_DOWN);
    }

    /** Move the focus leftwards. */
    public boolean moveLeft() {
        return moveFocus(DIRECTION_LEFT);
    }

    /** Move the focus rightwards. */
    public boolean moveRight() {
        return moveFocus(DIRECTION_RIGHT);
    }

    /** Move the focus to the enclosing ScrollPane. */
    public boolean focusScrollPane() {
    	if (!active)
            return false;
    	
        if (scrollPane != null) {
            // The pane itself becomes the focus, and the mode moves to the next enclosing
            // focusable pane. Repeated calls therefore climb outward one pane at a time.
            lastFocused = current;
            current = scrollPane;
            scrollPane = findScrollPane(current);
            refreshFocus();
            return true;
        } else
            return false;
    }

    /**
     * Select the current focus.
     */
    public boolean select() {
    	if (!active)
            return false;
        else
            return selectCurrent();
    }

    /** 
     * Handle remaining events such as select and other, which are fired as
     * custom events in the target of current.
     */
    public boolean fireOther(int value) {
    	if (!active)
            return false;
        else
            return fireOtherEvent(value);
    }

    /**
     * Set edge targets for <code>start</code>. Duplicated calls would replace
     * old values.
     * 
     * @param start
     * @param left
     * @param right
     * @param up
     * @param down
     * @return the number of specified edges. 0 if the specified start is not a focusable
     */
    public int setNeighbors(
        Actor start, 
        Actor left, 
        Actor right,
        Actor up, 
        Actor down
    ) {
    	return linkNeighbors(start,left,right,up,down,null);
    }
    
    /**
     * Set edge targets for <code>start</code>. Duplicated calls would replace
     * old values.
     * 
     * @param start
     * @param left
     * @param right
     * @param up
     * @param down
     * @param free
     * @return the number of specified edges. 0 if the specified start is not a focusable
     */
    public int linkNeighbors(Actor start, Actor left, Actor right, Actor up, Actor down, Actor free) {
    	// Direction links are two-way. Setting X as start's left also sets start as X's right,
    	// overwriting X's previous right link. The free link is one-way. Null targets, start
    	// itself, and unregistered actors are skipped and not counted.
    	boolean valid = true;
    	
    	//check if start item is a valid target
    	if(!focusables.contains(start))
    		valid = false;

    	int neighborCount = 0; 
    	
    	if(valid){
	    	// left
	        if (left != null && left!= start && focusables.contains(left)) {
	            ensureNeighborMap(DIRECTION_LEFT);
	            neighbors[DIRECTION_LEFT].put(start, left);
	            neighborCount += 1;
	            
	            ensureNeighborMap(DIRECTION_RIGHT);
	            neighbors[DIRECTION_RIGHT].put(left, start);
	        }
	        
	        // right
	        if (right != null && right!= start && focusables.contains(right)) {
	            ensureNeighborMap(DIRECTION_RIGHT);
	            neighbors[DIRECTION_RIGHT].put(start, right);
	            neighborCount += 1;
	            
	            ensureNeighborMap(DIRECTION_LEFT);
	            neighbors[DIRECTION_LEFT].put(right, start);
	        }
	        
	        // up
	        if (up != null && up!= start && focusables.contains(up)) {
	            ensureNeighborMap(DIRECTION_UP);
	            neighbors[DIRECTION_UP].put(start, up);
	            neighborCount += 1;
	            
	            ensureNeighborMap(DIRECTION_DOWN);
	            neighbors[DIRECTION_DOWN].put(up, start);
	        }
	        
	        // down
	        if (down != null && down!= start && focusables.contains(down)) {
	            ensureNeighborMap(DIRECTION_DOWN);
	            neighbors[DIRECTION_DOWN].put(start, down);
	            neighborCount += 1;
	            
	            ensureNeighborMap(DIRECTION_UP);
	            neighbors[DIRECTION_UP].put(down, start);
	        }	        
	        
	        // free
	        if (free != null && free!= start && focusables.contains(free)) {
	        	ensureNeighborMap(DIRECTION_FREE);
	            neighbors[DIRECTION_FREE].put(start, free);
	            neighborCount += 1;
	        }	        
    	}

        return neighborCount;
    }

    /**
     * Specify the weight of a certain actor. The squared weight is added to
     * the squared distance when searching for the nearest focusable.
     * 
     * @return false if, and only if the specified target is not a focusable.
     */
    public boolean setWeight(Actor target, int weight) {
        // The weight is in screen pixels. For example, weight 10 adds 100 to the squared distance,
        // which makes the actor lose ties to nearer candidates.
        if (!focusables.contains(target))
            return false;

        if(weights == null)
        	weights = new HashMap<Actor, Integer>();
        
        weights.put(target, weight);

        return true;
    }

    private void ensureNeighborMap(int direction) {
        if (neighbors[direction] == null)
            neighbors[ direction ] = new HashMap<Actor, Actor>();
    }

    /**
     * Hide all the highlight, including tooltip.
     */
    public void hideHighlight() {
    	Container<Label> _tooptip = tooltip;
        highlight.setVisible(false);
        if (_tooptip != null) _tooptip.setVisible(false);
    }

    public void showHighlight() {
        if (active) {
            // The highlight appears only after the hide-frame delay. In button mode a focused
            // Button hides it again.
            highlight.setVisible(true);
            
            Actor target = getVisibleCurrent();
            
            // In button mode a focused button shows its swapped style instead
            if (buttonMode && target instanceof Button)
                highlight.setVisible(false);
                
            Container<Label> _tooptip = tooltip;
            if (_tooptip != null)
                _tooptip.setVisible(true);
        }
    }

    /**
     * Get the current focused widget if it's visible and added to a stage.
     * @return current focused widget, null if the widget isn't available.
     */
    public Actor getVisibleCurrent() {
        // This checks only the actor's own visibility and stage, not its ancestors.
        return (current != null && current.isVisible() &&
                current.getStage() != null)?
            current: null;
    }

    @Override
    public void dispose() {
        focusables.clear();
        for (int i = 0; i < neighbors.length; i++) {
        	HashMap<Actor, Actor> neighborMap = neighbors[i];
        	if(neighborMap != null){
        		neighborMap.clear();
        		neighbors[i] = null;
        	}
        }
        if (weights != null) {
            weights.clear();
            weights = null;
        }
        current = null;
        scrollPane = null;
        tooltipOwner = null;
        // After dispose the focusable list is empty, so moves find nothing and return false.
        highlight.remove();
        if (tooltip != null)
            tooltip.remove();
    }

    /**
     * This returns a point in a's local coordinates. It starts at the centre and moves to the edge
     * facing direction, or to the opposite edge when lookAhead is true. For a 100x40 actor, RIGHT
     * gives (100,20), RIGHT with lookAhead gives (0,20), and NONE gives (50,20).
     */
    private static Vector2 computeAnchor(
        Actor a, 
        int direction, 
        boolean lookAhead, 
        Vector2 result
    ){
        result.set(a.getWidth()/2, a.getHeight()/2);

        if (lookAhead) {
            if (direction == DIRECTION_LEFT || direction == DIRECTION_RIGHT)
                direction = 1 - direction;
            else if (direction == DIRECTION_UP || direction == DIRECTION_DOWN)
                direction = DIRECTION_OPPOSITE_SUM - direction;
        }

        switch (direction) {
            case DIRECTION_LEFT:
                result.x = 0;
                break;
            case DIRECTION_RIGHT:
                result.x *= 2;
                break;
            case DIRECTION_UP:
                result.y *= 2;
                break;
            case DIRECTION_DOWN:
                result.y = 0;
                break;
        }

        return result;
    }

    private boolean moveFocus(int direction) {
        // Validity
        if (!active)
            return false;

        // lastFocused is set before moving. It is used below to detect a real change and by
        // onFocusChange to restore button styles.
        Actor current = this.lastFocused = getVisibleCurrent();

        if (focusables.size() > 0) {
            // First try the neighbor linked in this direction.

        	HashMap<Actor, Actor> neighborMap;
        	Actor next;
        	
            // For DIRECTION_NONE this reads the free-neighbor map at index 4. A linked neighbor is
            // used only if it is shown and on a stage.
            next =
                ((neighborMap = neighbors[direction]) != null		// valid direction?
                      && (next = neighborMap.get(current)) != null	// valid neighbor?
                      && ActorUtils.isShownInHierarchy(next)		// visible?
                      && next.getStage() != null					// in stage?
                ? next : null);				// valid neighbor or not?

            // Handle failure of neighbor search. 
            if (next == null) {
                float anchorRawX = 0;
                float anchorRawY = 0;
                
                // Search from the current actor's edge, or from the last highlighted position.
                if (current != null) {
                    computeAnchor(current, direction, false, anchor);
                    current.localToStageCoordinates(anchor);
                    current.getStage().stageToScreenCoordinates(anchor);
                    
	                // anchorRawX is the current actor's size along the move axis and anchorRawY
	                // its size across it. Both stay 0 when there is no current actor.
	                if (direction == DIRECTION_LEFT
	                    || direction == DIRECTION_RIGHT)
	                {
	                    anchorRawX = current.getWidth();
	                    anchorRawY = current.getHeight();
	                } else if (direction == DIRECTION_UP
	                    || direction == DIRECTION_DOWN)
	                {
	                    anchorRawX = current.getHeight();
	                    anchorRawY = current.getWidth();
	                }
                } else {
                	// With no visible current actor, the search starts from the last highlight
                	// position in screen coordinates.
                	anchor.set(screenX, screenY);
                }

                next = null;
                Actor closest = null;
                
                float length, weightedLength;
                float closestLength = -1f, alignedLength = -1f;
                
                // Find the closest focusable on the specified direction.
                final int size = focusables.size();
                for (int i = 0; i < size; i++) {
                	
                	Actor temp = focusables.get(i);
                    Stage stage = temp.getStage();
                    int weight = weights == null || weights.get(temp)==null ? 
                    		0 : weights.get(temp);
                    int weightFactor;

                    // Ignore item in hidden actor or non-stage actor.
                    if (temp == current || !ActorUtils.isShownInHierarchy(temp)
                        || stage == null)
                        continue;

                    // Only compute within the same ScrollPane.
                    if (findScrollPane(temp) != scrollPane)
                        continue;

                    weightFactor = weight * weight;
                    
                    // startPos is the candidate's edge facing back toward the move and endPos its
                    // far edge. After the subtraction, both are screen offsets from the anchor.
                    computeAnchor(temp, direction, true, startPos);
                    computeAnchor(temp, direction, false, endPos);

                    temp.localToStageCoordinates(startPos);
                    temp.localToStageCoordinates(endPos);

                    stage.stageToScreenCoordinates(startPos);
                    stage.stageToScreenCoordinates(endPos);

                    startPos.sub(anchor);
                    endPos.sub(anchor);

                    // Screen y grows downward, so UP looks for negative y. A candidate qualifies
                    // when its far edge lies past the anchor and its near edge reaches back less
                    // than the current actor's size. NONE accepts every candidate.
                    if ((direction == DIRECTION_LEFT && startPos.x < anchorRawX && endPos.x < 0) ||
                        (direction == DIRECTION_RIGHT && startPos.x > -anchorRawX && endPos.x > 0) ||
                        (direction == DIRECTION_UP && startPos.y < anchorRawX && endPos.y < 0) ||
                        (direction == DIRECTION_DOWN && startPos.y > -anchorRawX && endPos.y > 0) ||
                        (direction == DIRECTION_NONE))
                    {
                    	// This is the squared distance from the anchor to the middle of the
                    	// candidate's near edge.
                    	length = startPos.len2();
                        weightedLength = length + weightFactor;
                        
                        if (closestLength < 0 || weightedLength < closestLength) {
                            closestLength = weightedLength;
                            closest = temp;
                        }

                        float threshold = 0;
                        if(direction != DIRECTION_NONE){
		                    if (direction == DIRECTION_LEFT
		                        || direction == DIRECTION_RIGHT)
		                    {
		                        threshold = temp.getHeight();
		                    } else if (direction == DIRECTION_UP
		                        || direction == DIRECTION_DOWN)
		                    {
		                        threshold = temp.getWidth();
		                    }
		                    // For example, moving right with a current height of 40 and a
		                    // candidate height of 60 gives a threshold of 45. A candidate whose
		                    // near edge is within 45 px vertically counts as aligned.
		                    threshold = Math.max(threshold, anchorRawY) * 0.75f;

		                    // If it is only moderately displaced--less than a row/column
		                    // apart--then pretend it is aligned.
		                    if (((direction == DIRECTION_LEFT || direction == DIRECTION_RIGHT)
		                            && Math.abs(startPos.y) <= threshold)
		                        || ((direction == DIRECTION_UP || direction == DIRECTION_DOWN)
		                            && Math.abs(startPos.x) <= threshold))
		                    {
		                        if (alignedLength < 0 || weightedLength < alignedLength) {
		                            alignedLength = weightedLength;
		                            next = temp;
		                        }
		                    }
	                    }
                    }
                }

                // Prefer the closest aligned item, else the closest one.
                if (next == null)
                    next = closest;
            }

            // Moving succeeded.
            if (next != null)
                this.current = next;
        }

        // A move counts only when a visible actor is focused and it differs from the previous one.
        // Repeating starts only for the four directions, when an interval is set, and when that
        // direction is not already repeating.
        if ((current = getVisibleCurrent()) != null && current != lastFocused) {
            if (repeatInterval > 0 && direction < 4
                && scrollDirection != direction)
            {
                scrollDirection = direction;
                scrollCountdown = initialDelay;
                scrollRepeat = -1;
            }

            return refreshFocus();
        } else
            return false;
    }    
    
    /**
     * Handle remaining events such as select and other, which are fired as
     * custom events in the target of current.
     */
    private boolean fireOtherEvent(int value) {
        if (this.applyFocus(true)) {
            // This cannot be null, because applyFocus(true) succeeded.
            this.getVisibleCurrent().fire(new NavigateEvent(value));
            return true;
        } else
            return false;
    }

    /**
     * Select the current focus: a ScrollPane moves the focus inside it, any
     * other actor flashes the highlight and gets the select event, or a touch
     * at its center if the event is not handled.
     */
    private boolean selectCurrent() {
        // Passing true re-applies the highlight without toggling button-mode styles.
        if (this.applyFocus(true)) {
            Actor current = this.getVisibleCurrent();

            if (current instanceof ScrollPane) {
                /* Scroll mode */
                scrollPane = (ScrollPane)current;
                // scrollPane has just been set to this pane, so the nearest focusable inside it is
                // picked, measured from the pane's centre.
                moveFocus(DIRECTION_NONE); /* Ensure something relative is selected */
                showTooltip(scrollPane, itemText);
            } else {
                highlight.flash();

                // When fire returns false, a touch down and up is sent at the actor's centre, in
                // screen coordinates with pointer 0 and button 0.
                if (!current.fire(new NavigateEvent(Kind.Select))) {
                    anchor.set(current.getWidth()/2, current.getHeight()/2);
                    current.localToStageCoordinates(anchor);
                    Stage stage = current.getStage();
                    stage.stageToScreenCoordinates(anchor);

                    int x = (int)anchor.x, y = (int)anchor.y;

                    stage.touchDown(x, y, 0, 0);
                    stage.touchUp(x, y, 0, 0);
                }
            }

            return true;
        } else
            return false;
    }

    /**
     * Refresh focus state, including the button mode style change.
     */
    private boolean refreshFocus() {
        return this.applyFocus(false);
    }

    /**
     * Apply focus state.
     * @param force if true, button mode styles are left unchanged.
     */
    private boolean applyFocus(boolean force) {
        final Actor current = this.getVisibleCurrent();

        if (current != null) {
            // The highlight is removed and re-added so it becomes the top child of the stage that
            // holds the new focus.
            highlight.remove();

            Stage stage = current.getStage();

            // In button mode a focused Button keeps the highlight hidden.
            highlight.setVisible(!(buttonMode && current instanceof Button));
            highlight.attachTo(current);
            stage.addActor(highlight);
            highlight.toFront();

            this.onFocusChange(current, force);

            // Keep the new focus in view inside its enclosing ScrollPanes.
            scrollToActor(current);

            if (current instanceof ScrollPane) {
                showTooltip(current,scrollText);
            } else if (scrollPane == null)
                hideTooltip();

            // The mode follows the focusable pane that encloses the new focus, and the tooltip
            // text switches with it.
            ScrollPane currentScrollPane = findScrollPane(current);

            if (currentScrollPane != scrollPane) {
                if((scrollPane = currentScrollPane) != null)
                    showTooltip(scrollPane, itemText);
                else
                    hideTooltip();
            }

            // Dispatch the "focused" event
            current.fire(new NavigateEvent(Kind.Focus));
            return true;
        } else
            return false;
    }

    /**
     * Scroll every enclosing ScrollPane so that the target is in view.
     */
    private void scrollToActor(Actor target) {
        if (scrollIntoView) {
            for (Group parent = target.getParent();
                 parent != null;
                 parent = parent.getParent()
            ) {
                if (parent instanceof ScrollPane) {
                    ScrollPane scrollPane = (ScrollPane)parent;
                    if (scrollPane.getWidget() != null) {
                        // This gives the target's bottom-left corner in the coordinates of the
                        // pane's widget.
                        target.localToAscendantCoordinates(
                            scrollPane.getWidget(), anchor.set(0,0)
                        );

                        scrollPane.scrollTo(anchor.x, anchor.y, 
                        		target.getWidth(), target.getHeight(),
                        		true, true
                        );
                        // Outer panes then scroll to bring this inner pane into view.
                        target = scrollPane; // outer ScrollPanes scroll to this one
                    }
                }
            }
        }
    }

    private void onFocusChange(Actor current, boolean force) {
        // Swapping toggles the style, so forced applies skip it to avoid undoing the swap on a
        // button that is already focused.
        if (buttonMode && !force) {
        	Actor previous = this.lastFocused;

            if (previous != null && previous instanceof Button)
                restoreButtonStyle((Button)previous);

            if (current instanceof Button) {
                highlight.setVisible(false);
                swapButtonStyle((Button)current);
            }
        }
    }

    private void swapButtonStyle(Button button) {
        if (button instanceof TextButton) {
            TextButton.TextButtonStyle style =
                ((TextButton)button).getStyle();

            savedStyle = style;
            // The TextButton style is copied, so the saved original stays unchanged for
            // restoreButtonStyle.
            style = new TextButton.TextButtonStyle(style);
            // Swap the up and down drawables

            Drawable t = style.down;
            style.down = style.up;
            style.up = t;

            button.setStyle(style);
        } else {
            Button.ButtonStyle style = button.getStyle();

            // A plain Button's style is swapped in place. Swapping again undoes it.
            Drawable t = style.down;
            style.down = style.up;
            style.up = t;

            button.setStyle(style);
        }
    }

    /**
     * Find the focusable scrollpane an actor is in.
     */
    private ScrollPane findScrollPane(Actor from) {
    	Actor current = from;
    	
        while (current != null) {
        	Group parent = current.getParent();
        	
            // Only ScrollPanes registered as focusables count. Other panes in the chain are
            // skipped.
            if (parent != null && parent instanceof ScrollPane && focusables.contains(parent))
                return (ScrollPane)parent;
            else
                current = parent;
        }

        return null;
    }

    private void showTooltip(Actor target, String text) {
    	final Stage stage = target.getStage();
    	final Container<Label> _tooltip = tooltip;
    	
        if (stage == null || _tooltip == null || text == null)
            return;

        // act() positions the tooltip below tooltipOwner.
        tooltipOwner = target;

        _tooltip.setVisible(true);
        _tooltip.getActor().setText(text);

        stage.addActor(_tooltip);
        _tooltip.toFront();
    }

    private void hideTooltip() {
    	final Container<Label> _tooltip = this.tooltip;
    	
        if (_tooltip != null)
            _tooltip.remove();
    }

}
