/*
 * Prepares the downloadable game data before the menu opens: it checks locally stored data files
 * against recorded checksums, asks the game server which data versions exist, downloads newer
 * ones, and then loads the data and changes scene. create starts a background check whose result
 * is posted to the updater queue, and that step sends the version request. The response handler
 * either stops for an application update, asks the player, or queues one update task per newer
 * version followed by a final load task on taskChain. updateScene ticks both queues every frame
 * and shows the downloaded byte count, while update tasks share state through previousTask links
 * and the saved config version and checksum map.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.Action2;
import com.talvovex.jarvis.core.ActionQueue;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.utils.FileDownloadTask;
import com.talvovex.jarvis.utils.FileDownloadTask.ProgressListener;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.t.model.T_;
import com.talvovex.slark.dynamic.model.DynamicDataVersionsHttp;
import com.talvovex.slark.dynamic.model.DynamicDataVersionsHttp.DynamicDataVersionHttp;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.DynamicDataLoader;
import com.talvovex.slark.utils.Toast2;

import java.util.HashMap;
import java.util.concurrent.Executor;

public class DynamicDataPrepareScene extends StageScene {

    /**
     * Upper alpha of the background pulse; the background fades to 0.6 and back to this value, one
     * second each way, forever.
     */
    private static final float PULSE_ALPHA = 0.8f;

    /**
     * When true, a newer data set is offered in a yes/no dialog; when false the update starts
     * without asking.
     */
    private final boolean askBeforeUpdate;
    /**
     * Folder holding the files named dynamic-data-v plus a version number, used both by the
     * startup check and as the download target.
     */
    private final FileHandle dataDir;

    /**
     * Queue for work run inside updateScene: the post-check step, the HTTP callback and the
     * download callbacks are all handed this queue.
     */
    private TaskExecutor updater;
    private Label statusLabel;

    private DynamicDataVersionsHttp dynamicDataVersions;
    /**
     * Ordered chain of update tasks and the final load task, ticked in updateScene after updater.
     */
    private ActionQueue taskChain;

    /**
     * Running total of bytes reported by onProgress across all downloads; while it is zero the
     * label keeps its current text.
     */
    private int downloadedBytes;

    public DynamicDataPrepareScene(boolean askBeforeUpdate) {
        this.askBeforeUpdate = askBeforeUpdate;
        this.dataDir = Game.sessionApi.getExtendedLocalFolder();
        this.updater = new TaskExecutor();
        this.taskChain = new ActionQueue();
        this.downloadedBytes = 0;
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup group = new PointerGroup();
        group.addPointers(new ResourcePointer[]{
                Game.services.menuBg,
                Game.services.commonLoading});
        return Game.resources.batchOf(group);
    }

    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);
        // Both queues advance only here, so posted callbacks and chained tasks make progress only
        // while the scene is being updated.
        updater.update(dt);
        taskChain.update(dt);
        // Example: 1,572,864 bytes is 1536 kb, which is at least 1024, so it becomes 1.5 mb; below
        // 1024 kb the value stays in kb.
        if (downloadedBytes > 0) {
            float size = downloadedBytes / 1024f;
            String unit = "kb";
            if (size >= 1024) {
                size /= 1024f;
                unit = "mb";
            }
            statusLabel.setText(Game.tModel.download_progress_btmp(TextFormat.round2(size), unit));
        }
    }

    @Override
    public void create() {
        super.create();

        Image bg = new Image(bagReader.get(Game.services.menuBg, TextureRegion.class));
        bg.setScaling(Scaling.fillY);
        bg.setFillParent(true);
        bg.addAction(Actions.forever(Actions.sequence(
                Actions.alpha(0.6f, 1),
                Actions.alpha(PULSE_ALPHA, 1)
        )));
        stage.addActor(bg);

        TextureRegion rotateTexture = bagReader.get(Game.services.commonLoading, TextureRegion.class);
        Image rotateImg = new Image(rotateTexture);
        // Origin at the centre so the spinner turns in place, one full turn every 0.8 seconds.
        rotateImg.setOrigin(rotateImg.getWidth() / 2, rotateImg.getHeight() / 2);
        rotateImg.addAction(Actions.forever(Actions.rotateBy(360f, 0.8f)));

        Image loadingBg = new Image(Game.uiController.createDarkPatchDrawable());

        statusLabel = Game.uiController.createNormalLabel(Game.tModel.checking_for_new_version, Align.center, true);

        Stack textStack = new Stack();
        textStack.add(loadingBg);
        textStack.add(statusLabel);

        Table t = Game.uiController.createTable().top();
        t.setFillParent(true);
        Table content = t;
        // An empty expanding row pushes the spinner and status box to the bottom of the
        // top-aligned table.
        content.add().expandY();
        content.row();
        content.add(rotateImg);
        content.row().spaceTop(10);
        content.add(textStack).padBottom(50).size(400, 50);

        stage.addActor(content);

        if (Game.sessionApi.isExtendedLocalFolderAvailable()) {
            statusLabel.setText(Game.tModel.checking_data_dot);
            final int savedVersion = Game.config.dynamicDataVersion;
            // The checksum work runs on Game.executor, so hashing possibly large files happens off
            // the thread that calls create.
            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<Integer, String> checksumMap = Game.config.externalDynamicDataChecksumMap;
                    // A null map ends the background check by throwing, so no version request is
                    // sent.
                    if (checksumMap == null) {
                        throw new RuntimeException("null checksum map");
                    }
                    // When the packaged build is at or beyond the saved data version, the
                    // downloaded files are stale: entries are removed from savedVersion downward
                    // and their files deleted until a version with no entry is reached. Example:
                    // saved 5, package 6, entries 3, 4 and 5 are removed and the missing 2 stops
                    // the walk.
                    if (GameConfig.packageVersion >= savedVersion) {
                        for (int i = savedVersion; checksumMap.remove(i) != null; --i) {
                            FileHandle file = dataDir.child("dynamic-data-v" + i);
                            if (file != null && file.exists()) {
                                boolean deleteSuccess = file.delete();
                                if (!deleteSuccess) {
                                    AppLog.warning("can not remove old update dynamic data v" + i);
                                }
                            }
                        }
                    }

                    // stop at the first missing or invalid version; the last verified one becomes current
                    int verifiedVersion = GameConfig.packageVersion;
                    // Each step checks version verifiedVersion + 1, and continue advances past
                    // hole and ignore_checksum entries without reading a file. Example: package 3,
                    // entries 4 = hole, 5 matching, 6 mismatched: 4 and 5 are passed, entry 6 is
                    // removed and newVersion is 5.
                    verifier:
                    for (; ; verifiedVersion++) {
                        String expectedChecksum = checksumMap.get(verifiedVersion + 1);
                        if (expectedChecksum == null) {
                            break;
                        }
                        if (expectedChecksum.equals("ignore_checksum") || expectedChecksum.equals("hole")) {
                            continue;
                        }

                        FileHandle file = dataDir.child("dynamic-data-v" + (verifiedVersion + 1));
                        boolean valid = false;
                        if (file != null && file.exists()) {
                            long startTime = System.currentTimeMillis();
                            String calculatedChecksum = HashCrypto.md5File(file.file(), false);
                            long endTime = System.currentTimeMillis();
                            AppLog.debug("checksum external dynamic data v", verifiedVersion + 1, " take: ",
                                    (endTime - startTime));

                            if (calculatedChecksum != null && calculatedChecksum.equals(expectedChecksum)) {
                                valid = true;
                            }
                        }
                        if (!valid) {
                            // With the entry gone, later checks meet this version as a missing one
                            // and stop there, so versions above it are not reached.
                            checksumMap.remove(verifiedVersion + 1);
                            break verifier;
                        }
                    }
                    final int newVersion = verifiedVersion;

                    // Config is written and the request is sent from the updater queue, which
                    // updateScene drives, rather than from the executor thread.
                    new ExecutorTask(updater) {
                        @Override
                        protected void execute() {
                            // The config version is set to the verified version even when that is
                            // lower than the saved one, so the update plan and DataLoadTask only
                            // see data that passed the check.
                            Game.config.dynamicDataVersion = newVersion;
                            Game.configStore.save();

                            // The server's answer is handled in VersionCheckRequest.execute.
                            GameServerApi.getServerInfo(new VersionCheckRequest());
                        }
                    }.execute();
                }
            });

        } else {
            // Without the extended local folder nothing can be checked or downloaded, so the only
            // path is a message followed by exit.
            final T_ texts = Game.tModel;
            Toast2.showMessageWithCallback(texts.require_external_storage, texts.require_external_storage_description,
                    new Runnable() {
                        @Override
                        public void run() {
                            Gdx.app.exit();
                        }
                    }
            );
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the two queues created in the constructor.
        this.updater.dispose();
        this.taskChain.dispose();
    }

    @Override
    public void onFocusGained() {
        Game.hudView.leftPanel.hideElements();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("DYNAMIC_DATA_PREPARE_SCENE");
    }

    @Override
    public boolean handleBack() {
        return true;
    }

    /**
     * Handles the server's version response, gets the yes/no dialog answer through accept, and
     * counts download progress; its constructor hands updater to HttpCallback.
     */
    private class VersionCheckRequest extends HttpCallback implements Listener2<Boolean>, ProgressListener {

        public VersionCheckRequest() {
            super(updater);
        }

        /**
         * When the player dismisses the message, it opens the store update page, queues a load
         * task and exits; on this path the load task is queued only here, since execute returns
         * right after the call.
         */
        private void promptAppUpdate() {
            final T_ texts = Game.tModel;
            Toast2.showMessageWithCallback(texts.update_application, texts.update_application_description, new Runnable() {
                @Override
                public void run() {
                    Game.sessionApi.gotoUrl(Game.sessionApi.store.updateUrl);
                    taskChain.add(new DataLoadTask());
                    Gdx.app.exit();
                }
            });
        }

        @Override
        public void onProgress(int size) {
            // One listener serves every update task, so the total spans all versions being
            // downloaded.
            downloadedBytes += size;
        }

        @Override
        protected void execute() {
            if (success && responseCode == 200) {
                // The override flag lets a configured value replace the built-in game code version
                // in every comparison below.
                int currentRequiredVersion = GameConfig.overrideGameCodeVersion ? GameConfig.gameCodeVersionOverride : GameServerApi.GAME_CODE_VERSION;
                try {
                    dynamicDataVersions = GameServerApi.parseJson(DynamicDataVersionsHttp.class, body);
                    // fallbackVersion starts at the last listed version; an empty list throws here
                    // and the catch below then continues with local data.
                    int fallbackVersion = dynamicDataVersions.versions[dynamicDataVersions.versions.length - 1].version;

                    // The loop stops at the first entry whose min_game_code_version_to_use is
                    // above the current code version, leaving fallbackVersion at the entry before
                    // it. Example: versions 1, 2 (min 5), 3 with code version 4 give 1. If the
                    // first entry is already too new, the start value is kept.
                    for (int i = 0, N = dynamicDataVersions.versions.length; i < N; ++i) {
                        DynamicDataVersionHttp versionInfo = dynamicDataVersions.versions[i];
                        if (versionInfo.min_game_code_version_to_use != null
                                && versionInfo.min_game_code_version_to_use > currentRequiredVersion) {
                            if (versionInfo.min_game_code_version_to_use > currentRequiredVersion) {
                                break;
                            }
                        } else {
                            fallbackVersion = versionInfo.version;
                        }
                    }

                    // A mismatch is accepted only if the current version appears in
                    // allow_game_code_versions; a null list allows none.
                    if (dynamicDataVersions.require_game_code_version != currentRequiredVersion) {
                        boolean allow = false;
                        if (dynamicDataVersions.allow_game_code_versions != null) {
                            for (int i = 0, N = dynamicDataVersions.allow_game_code_versions.length; i < N; ++i) {
                                if (currentRequiredVersion == dynamicDataVersions.allow_game_code_versions[i]) {
                                    allow = true;
                                    break;
                                }
                            }
                        }
                        if (!allow) {
                            promptAppUpdate();
                            return;
                        }
                    }

                    // An update starts only when the newest usable version is above the local one,
                    // and return skips the load task at the end because accept adds its own.
                    if (fallbackVersion > Game.config.dynamicDataVersion) {
                        if (askBeforeUpdate) {
                            String newDataDesc = Game.tModel.new_data_description(
                                    dynamicDataVersions.versions[dynamicDataVersions.versions.length - 1].description);
                            YesNoDialogScene dialog = new YesNoDialogScene(
                                    Game.tModel.update, newDataDesc);
                            // The dialog's answer comes back through accept on this object.
                            Game.sceneManager.pushResultScene(dialog, this);
                        } else {
                            // Without a prompt this behaves as if the player said yes.
                            accept(null, true);
                        }
                        return;
                    }
                } catch (Exception e) {
                    AppLog.errorWithThrowable("Error while process versions", e);
                    Toast2.showToast(Game.tModel.cant_check_new_version);
                }
            } else {
                Toast2.showToast(Game.tModel.cant_connect_to_server_for_new_version_check);
            }
            taskChain.add(new DataLoadTask());
        }

        @Override
        public void accept(Object marker, Boolean value) {
            // value is unboxed, so a null answer would throw here.
            boolean result = value;
            DynamicDataUpdateTask lastUpdateTask = null;
            if (result) {
                int currentRequiredVersion = GameConfig.overrideGameCodeVersion ? GameConfig.gameCodeVersionOverride : GameServerApi.GAME_CODE_VERSION;
                // planedVersion holds the last version handled, so gaps between listed versions
                // can be found.
                int planedVersion = 0;
                // Example: versions 1, 2, 5 with local version 2: 3 and 4 get hole unless already
                // present, and one update task is queued, for 5. Holes let the startup check in
                // create pass numbers the server never listed.
                for (int i = 0, N = dynamicDataVersions.versions.length; i < N; ++i) {
                    DynamicDataVersionHttp versionInfo = dynamicDataVersions.versions[i];
                    if (versionInfo.min_game_code_version_to_use != null
                            && currentRequiredVersion < versionInfo.min_game_code_version_to_use) {
                        break;
                    } else {
                        while (++planedVersion < versionInfo.version) { // mark skipped versions as holes
                            if (Game.config.externalDynamicDataChecksumMap.get(planedVersion) == null) {
                                Game.config.externalDynamicDataChecksumMap.put(planedVersion, "hole");
                            }
                        }
                    }

                    // Each newer version gets its own task linked to the one before, so a failure
                    // passes down the chain to the last task.
                    if (versionInfo.version > Game.config.dynamicDataVersion) {
                        DynamicDataUpdateTask updateTask = new DynamicDataUpdateTask(this, versionInfo);
                        updateTask.previousTask = lastUpdateTask;
                        taskChain.add(updateTask);
                        lastUpdateTask = updateTask;
                    }
                    planedVersion = versionInfo.version;
                }
                AnalyticsLogger.logUpdateDynamicData();
            } else {
                Toast2.showToast(Game.tModel.continue_game_with_old_data);
            }
            // The load task always comes after any update tasks and holds only the last of them,
            // which carries the outcome of the whole chain; with no update tasks or a declined
            // update, updateTask stays null and no result is checked.
            DataLoadTask dataLoadTask = new DataLoadTask();
            dataLoadTask.updateTask = lastUpdateTask;
            taskChain.add(dataLoadTask);
        }
    }

    /**
     * Final step: reports the update result, then loads the data index and changes scene; tryStart
     * returns true on every path.
     */
    private class DataLoadTask extends Action2 {
        private DynamicDataUpdateTask updateTask;

        @Override
        protected boolean tryStart() {
            // failed means a download did not complete, and the app exits; an invalid result
            // without failure, such as a checksum mismatch, only shows a toast and keeps the older
            // data.
            if (updateTask != null && updateTask.failed) {
                final T_ texts = Game.tModel;
                Toast2.showMessageWithCallback(texts.update_data_error, texts.update_data_error_description, new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.exit();
                    }
                });
            } else {
                if (updateTask != null && !updateTask.valid) {
                    Toast2.showToast(Game.tModel.invalid_new_data_continue_with_old);
                }

                statusLabel.setText(Game.tModel.loading_dot);

                // Version 0 means no data is available at all, so the app cannot continue.
                if (Game.config.dynamicDataVersion > 0) {
                    DynamicDataLoader.rebuildResourceManager();
                    // The index loads on Game.executor, and the scene change runs as an
                    // ExecutorTask on Game.core, choosing the story on first play and the main
                    // menu otherwise.
                    DynamicDataLoader.loadDynamicIndexAsync(Game.executor, new ExecutorTask(Game.core) {
                        @Override
                        protected void execute() {
                            StageScene scene;
                            if (Game.config.storyPlayed) {
                                scene = new MainMenuScene();
                            } else {
                                scene = new StoryScene2();
                            }
                            Game.sceneManager.gotoScene(scene);
                        }
                    });
                } else {
                    final T_ texts = Game.tModel;
                    Toast2.showMessageWithCallback(texts.not_have_data, texts.not_have_data_description,
                            new Runnable() {
                                @Override
                                public void run() {
                                    Gdx.app.exit();
                                }
                            }
                    );
                }
            }
            return true;
        }
    }

    /**
     * Static, so it reaches its update task only through owner; completion only records two flags
     * that the task reads on its next tryStart.
     */
    private static class DownloadTask extends FileDownloadTask {
        private DynamicDataUpdateTask owner;

        public DownloadTask(DynamicDataUpdateTask owner, ProgressListener progressListener, Files.FileType fileType,
                            Executor callbackExecutor, TaskExecutor callbackQueue, String... urls) {
            super(fileType, progressListener, callbackExecutor, callbackQueue, urls);
            this.owner = owner;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            owner.downloadFinished = true;
            owner.downloadSucceeded = result;
        }
    }

    /**
     * Downloads one data version into its numbered file and, once the file checks out, advances
     * the saved config version and records the file's checksum.
     */
    class DynamicDataUpdateTask extends Action2 {

        private final DynamicDataVersionHttp versionInfo;
        private final FileHandle file;
        private final String path;
        /**
         * Task for the next lower queued version; null for the first one.
         */
        private DynamicDataUpdateTask previousTask;
        boolean downloadFinished;
        boolean downloadSucceeded;
        /**
         * valid starts true and turns false on a bad checksum, a failed download or an invalid
         * predecessor; failed is set only when a download itself did not succeed, and is passed
         * down the chain.
         */
        private boolean valid;
        private boolean failed;

        public DynamicDataUpdateTask(ProgressListener progressListener, DynamicDataVersionHttp versionInfo) {
            this.versionInfo = versionInfo;
            this.file = dataDir.child("dynamic-data-v" + versionInfo.version);
            this.path = file.path();
            this.downloadFinished = false;
            this.downloadSucceeded = false;
            this.valid = true;
            this.failed = false;

            // The download object is not kept: its onPostExecute writes downloadFinished and
            // downloadSucceeded back into this task, with progress sent to the shared listener and
            // callbacks to updater.
            new DownloadTask(this, progressListener,
                    dataDir.type(), Game.executor, updater,
                    versionInfo.download_url, path
            );
        }

        @Override
        protected boolean tryStart() {
            // An invalid predecessor makes this version invalid too, without looking at its own
            // download, and carries over whether that was a download failure.
            if (previousTask != null && !previousTask.valid) { // if previous version files download failed
                this.valid = false;
                failed = previousTask.failed;
                return true;
            }

            // Returns false while the download is still running, and true once the outcome is
            // recorded.
            if (downloadFinished) {
                if (downloadSucceeded) {
                    valid = true;
                    // Without a server checksum, a successful download counts as valid.
                    if (versionInfo.downloaded_checksum != null) {
                        long startTime = System.currentTimeMillis();
                        String calculatedChecksum = HashCrypto.md5File(file.file(), false);
                        valid = calculatedChecksum != null && calculatedChecksum.equals(versionInfo.downloaded_checksum);
                        if (valid) {
                            long endTime = System.currentTimeMillis();
                            AppLog.debug("checksum downloaed file ", path, " take: ", (endTime - startTime));
                        } else {
                            AppLog.warning("check dowloaded file failed, local checksum: ", calculatedChecksum,
                                    "; server checksum: ", versionInfo.downloaded_checksum);
                        }
                    }
                    if (valid) {
                        // The guard keeps the config version from moving backwards.
                        if (Game.config.dynamicDataVersion < versionInfo.version) {
                            Game.config.dynamicDataVersion = versionInfo.version;

                            // The stored value is what the startup check in create compares
                            // against on the next launch, and ignore_checksum makes that check
                            // skip hashing this file.
                            String downloadedChecksum = versionInfo.downloaded_checksum;
                            if (downloadedChecksum == null) {
                                downloadedChecksum = HashCrypto.md5File(file.file(), false);
                            }
                            if (downloadedChecksum != null) {
                                Game.config.externalDynamicDataChecksumMap
                                        .put(versionInfo.version, downloadedChecksum);
                            } else {
                                Game.config.externalDynamicDataChecksumMap
                                        .put(versionInfo.version, "ignore_checksum");
                            }

                            Game.configStore.save();
                        }
                        AppLog.debug("finish " + path);
                    }
                } else {
                    AppLog.warning("can not download dynamic data with url: " + versionInfo.download_url);
                    valid = false;
                    failed = true;
                }
                return true;
            }

            return false;
        }
    }
}
