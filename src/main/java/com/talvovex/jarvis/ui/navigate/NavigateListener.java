package com.talvovex.jarvis.ui.navigate;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * A listener that can be used to handle certain navigation events, which
 * include:
 * <ul>
 * <li>focus: For handling on focus state.
 * <li>select: For forwarding Touch events.
 * <li>other: For custom events.
 * </ul>
 */
public class NavigateListener implements EventListener {

    /**
     * Navigation event class. Holds the kind of the event and the custom
     * event value.
     */
    public static class NavigateEvent extends Event {
        /**
         * The value is only meaningful for Other. It is 0 for Focus and Select.
         */
        public enum Kind {
            Focus,
            Select,
            Other,
        }

        private Kind kind;
        private int value;

        public NavigateEvent(Kind kind) {
            this.kind = kind;
            this.value = 0;
        }

        /**
         * A custom value always produces an event of kind Other.
         */
        public NavigateEvent(int customValue) {
            this.kind = Kind.Other;
            this.value = customValue;
        }
    }

    @Override
    public boolean handle(Event event) {
        // Events other than NavigateEvent are ignored.
        if (!(event instanceof NavigateEvent)) return false;
        
        NavigateEvent ne = (NavigateEvent)event;
        
        switch (ne.kind) {
            case Focus:
                onFocus(ne, event.getTarget());
                break;
            case Select:
                onSelect(ne, event.getTarget());
                break;
            case Other:
                onOther(ne, ne.value, event.getTarget());
                break;
        }

        // This always returns false, so this listener never marks a navigation event as handled.
        // Subclasses that need that must override handle.
        return false;
    }

    /**
     * This is called when the navigation focus is moved onto the target.
     * @param event
     * @param target
     */
    public void onFocus(NavigateEvent event, Actor target) {
    }

    /**
     * This is called when the user pressed the select button while the target
     * is focused.
     * @param event
     * @param target
     */
    public void onSelect(NavigateEvent event, Actor target) {
    }

    /**
     * This is called when the use pressed the key that trigger custom events
     * while the target is focused.
     * @param event
     * @param value
     * @param target
     */
    public void onOther(NavigateEvent event, int value, Actor target) {

    }
}
