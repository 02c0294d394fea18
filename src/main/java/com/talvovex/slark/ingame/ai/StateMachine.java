/*
 * Keeps a stack of states in which only the top one ticks on each update, after which every state
 * on the stack gets lateUpdate, from top to bottom. States are looked up by class, either
 * registered up front through addStates or made on first use by the StateFactory. Each state knows
 * its machine, so it can push, pop or replace from inside tick. Pushing stores the arguments on
 * the state, and enter runs with them only once that state is on top during an update, whereas pop
 * calls exit at once.
 */
package com.talvovex.slark.ingame.ai;

import com.talvovex.jarvis.text.TextFormat;

import java.util.ArrayList;
import java.util.HashMap;

public class StateMachine {
    
    public interface StateFactory {
        public State createState(Class<? extends State> stateClass);
    }
    
    public static abstract class State {
        public abstract void tick(float delta);
        
        public void enter(Object... args) {
        }
        
        public void exit() {
        }
        
        /**
         * Creates a fresh instance, used when a state that is already on the stack is pushed again.
         */
        @Override
        protected State clone() {
            try {
                // Needs an accessible no-argument constructor; the copy is not registered by
                // class, and push sets its machine.
                return getClass().newInstance();
            } catch (Exception e) {
                throw new RuntimeException(TextFormat.join("Can not clone state ", getClass(), ". Please override the clone method of this class.", e));
            }
        }
        
        protected Class<? extends State> getStateClass() {
            return this.getClass();
        }

        private StateMachine machine;
        
        /**
         * Arguments waiting for enter; non-null means the state was pushed but not yet entered. A
         * push with no arguments still stores an empty array, so enter runs.
         */
        private Object[] arguments;
        
        protected final boolean pop() {
            return this.machine.pop();
        }
        
        protected final void push(Class<? extends State> stateClass, Object... args) {
            this.machine.push(stateClass, args);
        }
        
        protected final boolean replace(Class<? extends State> stateClass, Object... args) {
            return this.machine.replace(stateClass, args);
        }
        
        public void lateUpdate(float delta) {
        }
        
    }
    
    protected final StateFactory factory;

    protected final HashMap<Class<? extends State>, State> statesByClass;
    
    protected final ArrayList<State> stack;
    
    public StateMachine() {
        this((StateFactory) null);
    }
    
    public StateMachine(State... states) {
        this((StateFactory)null);
        addStates(states);
    }
    
    public StateMachine(StateFactory factory) {
        this.factory = factory;
        statesByClass = new HashMap<Class<? extends State>, State>();
        stack = new ArrayList<State>();
    }
    
    public void addStates(State... states) {
        for(State s: states) {
            // Keyed by getStateClass, so a second instance of the same class is refused with an
            // exception.
            if (!this.statesByClass.containsKey(s.getStateClass())) {
                this.statesByClass.put(s.getStateClass(), s);
                s.machine = this;
            } else {
                throw new RuntimeException("Can not have two instance of same state in fsm");
            }
        }
    }
    
    protected State getOrCreateState(Class<? extends State> stateClass) {
        State state = this.statesByClass.get(stateClass);
        // Without a factory an unregistered class fails here; with one, the new state is cached so
        // later pushes reuse it.
        if (state == null) {
            if (factory != null) {
                state = factory.createState(stateClass);
                state.machine = this;
                this.statesByClass.put(stateClass, state);
            } else {
                throw new RuntimeException(TextFormat.join("State (", stateClass, ") is not added to machine"));
            }
        }
        return state;
    }
    
    public boolean pop() {
        if (this.stack.size() > 0) {
            this.stack.remove(this.stack.size() - 1).exit();
            return true;
        }
        return false;
    }
    
    public void push(Class<? extends State> stateClass, Object... args) {
        State state = getOrCreateState(stateClass);
        // A state already anywhere on the stack is cloned so the stack can hold it twice. A state
        // not on the stack is reused, with its fields as its last run left them.
        if (!this.stack.contains(state)) {
            state.arguments = args;
            this.stack.add(state);
        } else {
            state = state.clone();
            if (state != null) {
                state.machine = this;
                state.arguments = args;
                this.stack.add(state);
            } else {
                throw new RuntimeException("A state's clone is null, can not push to stack fsm");
            }
        }
    }
    
    public boolean replace(Class<? extends State> stateClass, Object... args) {
        // Returns whether a state was removed; the new state is pushed even when the stack was
        // empty.
        boolean popped = this.pop();
        this.push(stateClass, args);
        return popped;
    }
    
    public void update(float delta) {
        if (this.stack.size() > 0) {
            State state = this.stack.get(this.stack.size() - 1);
            // Pending arguments mean the state has just been pushed and must be entered first
            if (state.arguments != null) {
                state.enter(state.arguments);
                state.arguments = null;
            }
            state.tick(delta);
            
            // Size is read after tick, so states pushed during tick get lateUpdate in this same
            // frame, while their enter waits for a later update.
            for(int i = this.stack.size() - 1; i >= 0; --i) {
                State s = this.stack.get(i);
                s.lateUpdate(delta);
            }
        }
    }
    
}
