package com.talvovex.jarvis.scenes;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

/**
 * Input types shared by scenes and the scene manager.
 */
public class SceneInput {

    /**
     * An input multiplexer whose processors can be added and removed while scenes change.
     */
    public static class InputProcessorChain extends InputMultiplexer {

        public void add(InputProcessor processor) {
            addProcessor(processor);
        }

        public void remove(InputProcessor processor) {
            removeProcessor(processor);
        }

        /**
         * Returns false when the processor was not in the chain.
         */
        public boolean removeIfPresent(InputProcessor processor) {
            if (!getProcessors().contains(processor, true)) {
                return false;
            }
            removeProcessor(processor);
            return true;
        }
    }
}
