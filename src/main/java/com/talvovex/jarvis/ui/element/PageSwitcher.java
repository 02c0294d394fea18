/*
 * Stack of named pages in which only the current page's actor is left visible; a switch
 * cross-fades from the old actor to the new one. Pages are kept in insertion order in a list that
 * next, previous and the index methods step through with wrap-around. addPage and replacePage put
 * actors into the stack; the inherited add methods are deprecated to steer callers to them. The
 * first page added becomes current at once. An optional listener hears of each change when it
 * starts and of the new page once its fade-in ends.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.talvovex.jarvis.ui.action.UiActions;

import java.util.ArrayList;

public class PageSwitcher extends Stack {

    public static interface PageListener {

        public void onPageShown(Page page);

        public void onPageChanged(Page previousCurrentPage,
                Page currentPage);
    }

    public static class Page {

        public final String name;
        /**
         * Replaced in place by replacePage, so a Page held by a caller stays valid.
         */
        private Actor actor;

        private Page(String name, Actor t) {
            this.name = name;
            actor = t;
        }

        public Actor getActor() {
            return actor;
        }
    }

    private static final float DEFAULT_DURATION = 0.2f;

    private ArrayList<Page> pages;
    protected Page currentPage;
    private float duration;
    private PageListener listener;

    public PageSwitcher() {
        super();
        pages = new ArrayList<Page>();
        currentPage = null;
        duration = DEFAULT_DURATION;
        listener = null;
    }

    /**
     * Requires a current page, which exists after the first addPage. onPageChanged fires before
     * the same-page check, so it is called even when nothing changes.
     */
    private void switchTo(final Page page) {
        if (listener != null) {
            listener.onPageChanged(currentPage, page);
        }

        if (currentPage == page) {
            return;
        }

        Actor currentActor = currentPage.actor;
        Actor pageActor = page.actor;

        // Clearing actions stops any fade still running from an earlier switch, and toFront draws
        // the incoming page above the outgoing one while both are visible.
        currentActor.clearActions();
        pageActor.clearActions();
        pageActor.toFront();

        float fadeDuration = duration;

        // Alpha is forced to the start values so an interrupted fade restarts from full and from
        // zero opacity; the outgoing actor is hidden once it reaches 0.
        currentActor.getColor().a = 1;
        currentActor.addAction(Actions.sequence(UiActions.alphaActionInterpolated(0.0f,
                fadeDuration, Interpolation.pow2In), Actions.visible(false)));

        pageActor.getColor().a = 0;
        pageActor.setVisible(true);
        pageActor.addAction(Actions.sequence(UiActions.alphaActionInterpolated(1.0f,
                fadeDuration, Interpolation.pow2Out), Actions.run(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onPageShown(page);
                }
            }
        })));

        // currentPage changes at once, before the fades end, so a further switch during a fade
        // starts from this page.
        currentPage = page;
    }

    @Override
    @Deprecated
    // Can not direct call this method. Need to use method of this class!
    public void add(Actor actor) {
        super.add(actor);
    }

    @Override
    @Deprecated
    // Can not direct call this method. Need to use method of this class!
    public void addActor(Actor actor) {
        super.addActor(actor);
    }

    @Override
    @Deprecated
    // Can not direct call this method. Need to use method of this class!
    public void addActorAfter(Actor actorAfter, Actor actor) {
        super.addActorAfter(actorAfter, actor);
    }

    @Override
    @Deprecated
    // Can not direct call this method. Need to use method of this class!
    public void addActorAt(int index, Actor actor) {
        super.addActorAt(index, actor);
    }

    @Override
    @Deprecated
    // Can not direct call this method. Need to use method of this class!
    public void addActorBefore(Actor actorBefore, Actor actor) {
        super.addActorBefore(actorBefore, actor);
    }

    /**
     * The actor goes in through super.addActor to bypass the deprecated override. The first page
     * becomes current without a fade, and the listener gets onPageChanged with a null previous
     * page and onPageShown at once; later pages start hidden.
     */
    public Page addPage(String name, Actor t) {
        Page page = new Page(name, t);
        pages.add(page);
        super.addActor(t);
        if (currentPage == null) {
            currentPage = page;
            if (listener != null) {
                listener.onPageChanged(null, page);
                listener.onPageShown(currentPage);
            }
            t.setVisible(true);
        } else {
            t.setVisible(false);
        }
        return page;
    }

    public Page getCurrentPage() {
        return currentPage;
    }

    public String getCurrentName() {
        return currentPage.name;
    }

    /**
     * Wraps to the first page after the last, e.g. 3 pages at index 2 give (2 + 1) % 3 = 0.
     * Requires at least one page.
     */
    public String getNextName() {
        int currentIndex = pages.indexOf(currentPage);
        int nextIndex = (currentIndex + 1) % pages.size();
        return pages.get(nextIndex).name;
    }

    public Page findPage(String name) {
        for (int i = 0, size = pages.size(); i < size; i++) {
            Page page = pages.get(i);
            if (page.name != null && page.name.equals(name)) {
                return page;
            }
        }

        return null;
    }

    public ArrayList<Page> getPages() {
        return pages;
    }

    public int getPageCount() {
        return pages.size();
    }

    public boolean isFirst() {
        return pages.indexOf(currentPage) == 0;
    }

    public boolean isLast() {
        return pages.indexOf(currentPage) == pages.size() - 1;
    }

    public void next() {
        int currentIndex = pages.indexOf(currentPage);
        int nextIndex = (currentIndex + 1) % pages.size();
        // With a single page the next index equals the current one, so nothing switches.
        if (nextIndex != currentIndex) {
            switchTo(pages.get(nextIndex));
        }
    }

    public void previous() {
        int currentIndex = pages.indexOf(currentPage);
        // Adding size keeps the dividend non-negative: at index 0 with 3 pages, (3 + 0 - 1) % 3 =
        // 2, the last page.
        int previousIndex = (pages.size() + currentIndex - 1) % pages.size();
        if (previousIndex != currentIndex) {
            switchTo(pages.get(previousIndex));
        }
    }

    /**
     * The new actor takes the old one's visibility, alpha and actions, so a fade in progress
     * carries on; swapActor puts it at the old actor's place in the child order before the old
     * actor is removed. An unknown name returns null and changes nothing.
     */
    public Page replacePage(String name, Actor t) {
        Page page = findPage(name);
        if (page != null) {
            Actor oldActor = page.actor;
            t.setVisible(oldActor.isVisible());
            t.getColor().a = oldActor.getColor().a;

            for (int i = 0, size = oldActor.getActions().size; i < size; i++) {
                t.addAction(oldActor.getActions().get(i));
            }

            super.add(t);
            swapActor(oldActor, t);
            oldActor.remove();
            page.actor = t;
        }
        return page;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public Page showPageAt(final int index) {
        return forceShowPageAt(index, false);
    }

    /**
     * With force set, a switch is attempted even for the current index; switchTo then only calls
     * onPageChanged and returns. Returns the page switched to, or null when nothing was done.
     */
    public Page forceShowPageAt(final int index, final boolean force) {
        int currentIndex = pages.indexOf(currentPage);
        if (force || index != currentIndex) {
            switchTo(pages.get(index));
            return pages.get(index);
        }
        return null;
    }

    @Override
    @Deprecated
    public boolean removeActor(Actor actor) {
        return super.removeActor(actor);
    }

    /**
     * Returns the named page whether or not it was already current, or null if no page has that
     * name; no listener call happens when it was current.
     */
    public Page showPage(String name) {
        Page page = findPage(name);
        if (page != null) {
            if (page != currentPage) {
                switchTo(page);
            }
        }
        return page;
    }

}
