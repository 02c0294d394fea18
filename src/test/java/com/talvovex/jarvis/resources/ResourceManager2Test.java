package com.talvovex.jarvis.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * Checks how ResourceManager2 loads a group of resources into a bag, counts references and handles
 * files that fail to load.
 */
public class ResourceManager2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resolves every name to a file under the test's temp folder, so only files written by the
     * test can be found.
     */
    private ResourceManager2 manager() {
        final File root = tmp.getRoot();
        return new ResourceManager2(new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                return new FileHandle(new File(root, fileName));
            }
        });
    }

    @Test
    public void bagLoadsItsResourcesAndHoldsOneReferenceEach() throws Exception {
        new FileHandle(new File(tmp.getRoot(), "strings.properties")).writeString("hello=Hello", false, "UTF-8");
        ResourcePointer strings = new ResourcePointer(I18NBundle.class, "strings", false);
        // The bundle's base name "strings" is resolved to strings.properties by the I18NBundle
        // loader.
        ResourceBag bag = manager().batchOf(new PointerGroup(strings));
        // Progress is below 1 just after batchOf returns, so loading does not finish within that
        // call.
        assertTrue(bag.getProgress() < 1f);

        bag.waitUntilLoaded();
        assertEquals(1f, bag.getProgress(), 0f);
        assertEquals("Hello", bag.<I18NBundle>getResource(strings).get("hello"));
        // The bag holds the single reference, and dispose releases it back to 0.
        assertEquals(1, strings.getRefCount());

        bag.dispose();
        assertEquals(0, strings.getRefCount());
    }

    @Test
    public void missingFileMarksItsPointerFailedAndTheBagStillFinishes() {
        ResourcePointer missing = new ResourcePointer(I18NBundle.class, "missing", false);
        ResourceBag bag = manager().batchOf(new PointerGroup(missing));

        // waitUntilLoaded returns even though the file is missing; the failure is kept on the
        // pointer instead.
        bag.waitUntilLoaded();
        assertTrue(missing.isFailed());
    }

    /**
     * A scene that asks for a resource that failed to load gets an error it can handle (a music
     * that fails turns music off), and the game does not quit.
     */
    @Test
    public void gettingAFailedResourceThrowsToItsCaller() {
        ResourcePointer missing = new ResourcePointer(I18NBundle.class, "missing", false);
        ResourceBag bag = manager().batchOf(new PointerGroup(missing));
        bag.waitUntilLoaded();

        try {
            // Asking the bag for the failed pointer must throw a RuntimeException rather than
            // return a value.
            bag.getResource(missing);
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
