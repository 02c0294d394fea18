/*
 * Stage for overlay elements that are not ordinary actors, driven by calling update once per
 * frame. update clamps the frame time, advances the shared TaskExecutor, acts the actors, updates
 * each TopElement and draws only if the stage holds any actor. addElement hands each element this
 * stage and the scheduler before calling onAdded. Runnables passed to post run right after a draw.
 */
package com.talvovex.jarvis.ui.topui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.core.TaskExecutor;

import java.util.ArrayList;

public class TopStage extends Stage {

  /**
   * Upper bound on the step per update, so a 0.5 s frame hitch advances everything by only 1/30 s.
   */
  private static final float FRAME_TIME = 1f / 30f;

  protected final ArrayList<TopElement> elements;
  protected final TaskExecutor scheduler;
  private final ArrayList<Runnable> pendingTasks;

  public TopStage(Viewport viewport, Batch batch) {
    super(viewport, batch);
    elements = new ArrayList<TopElement>();
    scheduler = new TaskExecutor();
    pendingTasks = new ArrayList<Runnable>();
  }

  public void addElement(final TopElement el) {
    el.stage = this;
    el.scheduler = this.scheduler;
    elements.add(el);
    // Called last because element setup such as adding actors relies on stage having just been
    // set.
    el.onAdded();
  }

  @Override
  public void dispose() {
    super.dispose();
    for (int i = 0, size = elements.size(); i < size; ++i) {
      TopElement el = elements.get(i);
      el.dispose();
    }
    elements.clear();
    scheduler.dispose();
  }

  @Override
  public void draw() {
    super.draw();
    if (pendingTasks.size() > 0) {
      // Only tasks present before the loop run; any posted while running stay in the list for the
      // next draw.
      int size = pendingTasks.size();
      for (int i = 0; i < size; ++i) {
        Runnable task = pendingTasks.get(i);
        task.run();
      }
      // Clears just the tasks that ran, keeping tasks appended meanwhile.
      pendingTasks.subList(0, size).clear();
    }
  }

  public void post(Runnable action) {
    pendingTasks.add(action);
  }

  public boolean removeElement(final TopElement el) {
    // Detaches the element without disposing it or removing its actors from the stage.
    el.stage = null;
    el.scheduler = null;
    return elements.remove(el);
  }

  public void update() {
    float delta = Math.min(FRAME_TIME, Gdx.graphics.getDeltaTime());
    // Update elements of top stage
    scheduler.update(delta);
    this.act(delta);
    for (int i = 0, size = elements.size(); i < size; ++i) {
      TopElement el = elements.get(i);
      el.update(delta);
    }
    // Skipping draw when empty also leaves posted tasks waiting until an actor exists.
    if (this.getActors().size > 0) {
      this.draw();
    }
  }

  // ---- NESTED TOP ELEMENT CLASS ----

  public abstract static class TopElement {
    protected TopStage stage;
    protected TaskExecutor scheduler;

    protected abstract void onAdded();

    public abstract void update(float delta);

    public void dispose() { }
  }
}
