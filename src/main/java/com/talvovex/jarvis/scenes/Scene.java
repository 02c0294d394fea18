package com.talvovex.jarvis.scenes;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Disposable;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourceBag;

public abstract class Scene implements Disposable {
    SceneManager manager;
    protected ResourceBag resources;
	protected Batch batch;
    SceneInput.InputProcessorChain inputHandler;

	public Scene() {
	    // Created here so input processors can be added or removed before any manager owns the
	    // scene.
	    inputHandler = new SceneInput.InputProcessorChain();
	}

	public boolean removeInputProcessorIfPresent(InputProcessor processor)
	{
		return inputHandler.removeIfPresent(processor);
	}

	public SceneManager getManager()
	{
		return manager;
	}

	public void removeInputProcessor(InputProcessor processor)
	{
		inputHandler.remove(processor);
	}

	public void addInputProcessor(InputProcessor processor)
	{
		inputHandler.add(processor);
	}

	public abstract void create();
	@Override
	public abstract void dispose();
	public abstract void updateScene(float deltaTimeSecond);
	public abstract void render();
	public void resize(int width, int height){}
	public void pause(){}
	public void resume(){}

	/**
	 * Asks the managing {@link SceneManager} to finish this scene.
	 */
	public void close()
	{
	    // An unmanaged scene cannot finish itself, so the close request is only logged.
	    if(manager != null) {
	        manager.finishScene(this);
	    }
	    else {
	        AppLog.info("Can not close a scene that not be managed by any scene manager");
	    }

	}

    /**
     * By default a scene leaves the back key to the scenes below it, stops updating
     * when covered, dims the scenes below it, and reports itself as fully loaded.
     */
    public boolean handleBack()
    {
        return false;
    }

	public boolean updatesWhenCovered()
	{
		return false;
	}

	public void onFocusLost()
	{
	}

	public void onExit()
	{
	}

	public boolean dimsScenesBelow()
	{
		return true;
	}

    /**
     * firstCall is ignored here, and 1 means fully loaded.
     */
    public float getLoadProgress(boolean firstCall) {
        return 1;
    }

    public OverlayScene getLoadingOverlay()
    {
        return null;
    }

    public abstract ResourceBag getResources();

    public float getEnterDuration() {
        return 0;
    }

    public float getExitDuration() {
        return 0;
    }

    public void onFocusGained() {
    }
}
