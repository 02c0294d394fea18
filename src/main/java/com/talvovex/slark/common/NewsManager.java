/*
 * Fetches a news list from the game server once per reset, downloads each item's image into a news
 * folder, and decides which items to pop up. fetchNews parses the list into newsList and calls
 * downloadNewsImages, which drops items not meant for this country and starts a download for each
 * missing image, counting them in pendingDownloads. sortNewsToView then rebuilds Config.newsToView
 * from items with a positive priority whose image exists, recording their links, priority and
 * reshow in Config maps. hasDisplayableNews and showNewsIfAny read that list to push a NewsScene,
 * while countUnviewedNews counts the lower-priority unseen items.
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.utils.FileDownloadTask;
import com.talvovex.slark.common.model.Config;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.NewsHttp;
import com.talvovex.slark.scenes.NewsScene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class NewsManager {

    private static final String NEWS_DIR = "news/";
    /**
     * Items at or above this priority are popup candidates in hasDisplayableNews; items below it
     * are what countUnviewedNews counts.
     */
    private static final int PRIORITY_THRESHOLD = 100;

    private static int pendingDownloads;
    /**
     * Cleared when no popup was found and no download is pending, which makes later
     * hasDisplayableNews calls return false at once until reset.
     */
    private static boolean canCheckImages = true;
    private static boolean requested;
    private static NewsHttp[] newsList;

    /**
     * Unviewed items come before viewed ones. Among viewed items, one with a negative reshow entry
     * (marked to show again) comes first. Otherwise the higher show_priority comes first: for
     * unviewed items with priorities 5 and 50, compare(5, 50) returns 50 - 5 = 45, so the 50 sorts
     * first.
     */
    private static final Comparator<NewsHttp> newsComparator = new Comparator<NewsHttp>() {
        @Override
        public int compare(NewsHttp o1, NewsHttp o2) {
            boolean shown1 = Game.config.viewedNews.contains(o1.nid);
            boolean shown2 = Game.config.viewedNews.contains(o2.nid);
            if (shown1 && shown2) {
                HashMap<String, Integer> newsReshowMap = Game.config.newsReshowMap;
                Integer reshow1 = newsReshowMap.get(o1.nid);
                Integer reshow2 = newsReshowMap.get(o2.nid);
                if (reshow1 == null)
                    reshow1 = 0;
                if (reshow2 == null)
                    reshow2 = 0;

                if (reshow1 < 0 && reshow2 < 0)
                    return o2.show_priority - o1.show_priority;
                else if (reshow1 < 0)
                    return -1;
                else if (reshow2 < 0)
                    return 1;
                else
                    return o2.show_priority - o1.show_priority;
            } else if (shown1)
                return 1;
            else if (shown2)
                return -1;
            else
                return o2.show_priority - o1.show_priority;
        }
    };

    public static boolean hasDisplayableNews() {
        if (!canCheckImages)
            return false;

        sortNewsToView();

        Config config = Game.config;
        ArrayList<String> newsToView = config.newsToView;
        ArrayList<String> viewedNews = config.viewedNews;
        HashMap<String, Integer> newsPriorityMap = config.newsPriorityMap;
        HashMap<String, Integer> newsReshowMap = config.newsReshowMap;

        int n = newsToView.size();
        boolean hasDisplayableNews = false;
        for (int i = 0; i < n; i++) {
            String nid = newsToView.get(i);
            Integer priority = newsPriorityMap.get(nid);
            Integer reshow = newsReshowMap.get(nid);

            // An item is a candidate if its priority is at least 100 and it is either unviewed or
            // marked for reshow by a negative entry.
            if (priority != null && priority >= PRIORITY_THRESHOLD
                    && (!viewedNews.contains(nid) || reshow != null && reshow < 0)) {
                try {
                    long begin = System.currentTimeMillis();
                    // Loading the file as a texture and disposing it at once checks that the image
                    // decodes. Only the first candidate is tried, since both success and failure
                    // break out of the loop.
                    Texture tex = new Texture(getNewsImage(nid));
                    tex.dispose();
                    AppLog.debug("check news image by load it as texture, take", System.currentTimeMillis() - begin);
                    hasDisplayableNews = true;
                    break;
                } catch (Exception e) {
                    AppLog.errorWithThrowable("news image is not correct to popup", e);
                    break;
                }
            }
        }

        if (hasDisplayableNews) {
            // The list was already sorted above, so sorting is skipped and the scene is pushed
            // with a delay of 0.25 instead of 0.
            NewsManager.showNewsScene(false);
            canCheckImages = true;
            return true;
        } else {
            // While downloads are pending, a later call may still find an image, so checking stays
            // enabled.
            canCheckImages = pendingDownloads > 0 ? true : false;
            return false;
        }
    }

    /**
     * Returns all static state to its starting values, so fetchNews will send a new request.
     */
    public static void reset() {
        pendingDownloads = 0;
        canCheckImages = true;
        requested = false;
        newsList = null;
    }

    public static FileHandle[] listNewsFiles() {
        return Game.sessionApi.getExtendedLocalFolder().child(NEWS_DIR).list();
    }

    public static int countUnviewedNews() {
        Config config = Game.config;
        ArrayList<String> newsToView = config.newsToView;
        ArrayList<String> viewedNews = config.viewedNews;
        HashMap<String, Integer> newsPriorityMap = config.newsPriorityMap;
        HashMap<String, Integer> newsReshowMap = config.newsReshowMap;

        int n = newsToView.size();
        int count = 0;
        for (int i = 0; i < n; i++) {
            String nid = newsToView.get(i);
            Integer priority = newsPriorityMap.get(nid);
            Integer reshow = newsReshowMap.get(nid);

            // Mirror of the hasDisplayableNews test with the priority test reversed. Items with no
            // priority, or one below 100, are counted if unviewed or marked for reshow.
            if ((priority == null || priority.intValue() < PRIORITY_THRESHOLD)
                    && (!viewedNews.contains(nid) || reshow != null && reshow < 0)) {
                count++;
            }
        }

        return count;
    }

    public static FileHandle getNewsImage(String nid) {
        // The image file is named by the news id alone, with no extension.
        return Game.sessionApi.getExtendedLocalFolder().child(TextFormat.joinToString(NEWS_DIR, nid));
    }

    /**
     * Does nothing until fetchNews has filled newsList, leaving newsToView as saved in Config.
     */
    private static void sortNewsToView() {
        if (newsList == null)
            return;

        Config config = Game.config;
        ArrayList<String> newsToView = config.newsToView;
        HashMap<String, String> newsLinkMap = config.newsLinkMap;
        HashMap<String, String> newsOtherLinkMap = config.newsOtherLinkMap;
        HashMap<String, Integer> newsPriorityMap = config.newsPriorityMap;
        HashMap<String, Integer> newsReshowMap = config.newsReshowMap;

        ArrayList<NewsHttp> toShowInOrderList = new ArrayList<NewsHttp>();

        for (NewsHttp news : newsList) {
            if (news.show_priority > 0 && getNewsImage(news.nid).exists()) {
                toShowInOrderList.add(news);
                newsLinkMap.put(news.nid, news.link);
                newsOtherLinkMap.put(news.nid, news.other_link);
                newsPriorityMap.put(news.nid, news.show_priority);
                Integer reshow = newsReshowMap.get(news.nid);
                // Negative entries mark an item for reshow. With news.reshow 2 and no entry, -2 is
                // stored and stays, since -2 is below 2 on every later pass. With reshow 0 the
                // stored value is 0, so the item is not reshown.
                if (reshow == null || reshow < news.reshow) {
                    // stored negated
                    newsReshowMap.put(news.nid, -news.reshow);
                }
            }
        }

        Collections.sort(toShowInOrderList, newsComparator);

        // newsToView is replaced, so items no longer in newsList or without an image drop out.
        newsToView.clear();
        for (NewsHttp news : toShowInOrderList)
            newsToView.add(news.nid);
    }

    private static void downloadNewsImages() {
        if (newsList == null)
            return;

        String currentCountry = Game.sessionApi.getCountryCode();
        for (final NewsHttp news : newsList) {
            int n = news.only_for_countries != null ? news.only_for_countries.length : 0;
            // The country filter applies only when both the allowed list and the device country
            // code are known. Matching ignores case, so vn matches VN.
            if (news.only_for_countries != null && currentCountry != null) {
                boolean allowedForThisCountry = false;
                for (int i = 0; i < n; i++) {
                    String country = news.only_for_countries[i];
                    if (currentCountry.equalsIgnoreCase(country)) {
                        allowedForThisCountry = true;
                        break;
                    }
                }
                if (!allowedForThisCountry) {
                    // A priority of -1 sends the item to the removal branch below and keeps it out
                    // of sortNewsToView.
                    news.show_priority = -1;
                }
            }

            // Items with priority 0 take neither branch and are left as they are.
            if (news.show_priority > 0 && !getNewsImage(news.nid).exists()) {
                pendingDownloads++;
                FileHandle target = Game.sessionApi.getExtendedLocalFolder().child(
                    TextFormat.join(NEWS_DIR, news.nid));
                FileDownloadTask task = new FileDownloadTask(target.type(), null,
                        Game.executor, Game.core, news.image, target.path())
                {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Decremented on both success and failure, so hasDisplayableNews stops
                        // waiting once every started download has ended.
                        --NewsManager.pendingDownloads;
                        if (result) {
                            AppLog.debug("done download news: ", news.nid);
                        } else {
                            AppLog.debug("failed download news: ", news.nid);
                        }
                    }
                };
            } else if (news.show_priority < 0) {
                FileHandle target = getNewsImage(news.nid);
                if (target.exists()) {
                    if (!target.delete()) {
                        AppLog.debug("can not delete news image ", news.nid);
                    }
                }
                Game.config.newsToView.remove(news.nid);
                Game.config.newsLinkMap.remove(news.nid);
                Game.config.newsOtherLinkMap.remove(news.nid);
                Game.config.newsReshowMap.remove(news.nid);
            }
        }
    }

    public static void fetchNews() {
        if (requested)
            return;
        // Set before the request is sent, so a failed or non-200 response is not retried until
        // reset.
        requested = true;
        GameServerApi.requestWithSourceId(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (this.success && responseCode == HttpStatus.SC_OK) {
                    try {
                        NewsHttp[] newsList = GameServerApi.parseJsonGeneric(
                            NewsHttp[].class, NewsHttp.class,
                            this.body);
                        NewsManager.newsList = newsList;
                        downloadNewsImages();
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("get news error", e);
                    }
                }
            }
        });
    }

    public static boolean showNewsIfAny() {
        return showNewsScene(true);
    }

    private static boolean showNewsScene(boolean shouldSort) {
        if (shouldSort)
            sortNewsToView();

        if (Game.config.newsToView.size() > 0) {
            // Pushes the scene whenever newsToView is non-empty, without the priority check that
            // hasDisplayableNews applies.
            Game.sceneManager.pushSceneAfter(new NewsScene(), shouldSort ? 0f : 0.25f);
            return true;
        } else {
            return false;
        }
    }
}
