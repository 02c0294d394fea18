/*
 * Builds the resource manager that reads dynamic data, loads the dynamic index through it, then
 * applies profile grants controlled by GameConfig flags. rebuildResourceManager must run first:
 * reloadDynamicIndex throws when Game.sharedResources is null and reads through its resolver.
 * reloadDynamicIndex then replaces Game.dynamicData, calls RewardUtils.initFirstData and applies
 * the grants. loadDynamicIndexAsync runs the same reload on a caller-supplied executor, and
 * resetDynamicIndex rebuilds the index without the reward setup or grants. All state lives in
 * static Game fields, so each call replaces objects shared with the rest of the game.
 */
package com.talvovex.slark.utils;

import archive.FileList;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.file.JEncryptedFileHandleResolver;
import com.talvovex.jarvis.file.JFileHandle;
import com.talvovex.jarvis.file.JInZipFileHandleResolver;
import com.talvovex.jarvis.file.JInsideFileHandleResolver;
import com.talvovex.jarvis.file.JSuperEncryptedFileHandleResolver;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.DebugCommandHandler;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.GameResourceManager;
import com.talvovex.slark.common.model.CosmeticUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.common.RunConfig.Platform;
import com.talvovex.slark.dynamic.DynamicIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

public class DynamicDataLoader{

  public static final String IGNORE_CHECKSUM_KEY   = "ignore_checksum";
  /**
   * A checksum map value equal to this marker makes rebuildResourceManager skip that dynamic data
   * version, the same as a missing entry.
   */
  public static final String HOLE_MARKER = "hole";

  private DynamicDataLoader() {}

  /**
   * Mutates Game.profile in place using the newly loaded Game.dynamicData. Each block is gated by
   * its own GameConfig flag, so with every flag off only fillAllEquipementToMap_before runs.
   */
  private static final void applyTestGrants() {

    if (GameConfig.isTrialMode) {
      Game.uiFactory.add(new DebugCommandHandler());
    }


    DynamicIndex         index   = Game.dynamicData;
    Profile              profile = Game.profile;



    // Give all missing heroes
    if (GameConfig.isGuestUser) {
      // Adds each hero that RewardUtils.hasHero reports missing, and calls makeHashHeroesList
      // after every single add rather than once at the end.
      for (DynamicIndex.Hero hero : index.heroList) {
        if (!RewardUtils.hasHero(hero.lid)) {
          profile.heroes.add(hero.lid);
          profile.makeHashHeroesList();
        }
      }
    }

    if (GameConfig.isHintEnabled) {
      // Portable units are topped up to difficultyLevel copies: existing copies are counted, then
      // the shortfall is added. For example, 1 owned with difficultyLevel 3 adds 2, and nothing is
      // added at or above it. Non-portable units get one copy, and only when not owned.
      for(DynamicIndex.UnitData unitName : index.units) {
        if(unitName.portable){
          int nowCount = 0;
          for (int i = 0, cnt = profile.army.size(); i < cnt; i++) {
            if (profile.army.get(i).equals(unitName.lid)) {
              nowCount++;
            }
          }
          for (; nowCount < GameConfig.difficultyLevel; nowCount++) {
            profile.army.add(unitName.lid);
          }
        }else if(!RewardUtils.ownsUnit(unitName.lid)){
          profile.army.add(unitName.lid);
        }
      }
    }

    // Give some data to local profile
    if (GameConfig.isTimerEnabled) {
      // Every equipment is topped up the same way, to startingLives copies.
      for (DynamicIndex.Equipment e : index.equipments) {
          int nowCount = 0;
          for (int i = 0, cnt = profile.inventory.size(); i < cnt; i++) {
            if (profile.inventory.get(i).equals(e.lid)) {
              nowCount++;
            }
          }
          for (; nowCount < GameConfig.startingLives; nowCount++) {
            profile.inventory.add(e.lid);
          }
      }
    }

    if (GameConfig.isShopOpen) {
      for (DynamicIndex.Equipment e : index.equipments) {
          // Each equipment passes independently with a 50% chance, since (int)(random*100) lies in
          // 0..99 and 0..49 pass. Copies are added without counting existing ones.
          if ((int) (Math.random() * 100.0) < 50) {
            profile.inventory.add(e.lid);
          }
      }
    }

    if (GameConfig.isMemoryTrackingOn) {
      for (DynamicIndex.Cosmetic e : Game.dynamicData.cosmetics) {
        // Only cosmetics with no user data in the profile are created, each with a use count of
        // 100.
        if (Game.profile.getCosmeticUserData(e.lid) == null) {
          CosmeticUserData cosmetic1 = new CosmeticUserData(e.lid);
          cosmetic1.use_count.store(100);
          Game.profile.cosmetics.add(cosmetic1);
        }
      }
    }

    if (GameConfig.isTestAccount) {
      // The id -5 is non-zero, so LoginHelper.isLoggedIn treats this profile as logged in.
      profile.setUserId(-5);
      profile.setUserName("test_3");
    }

    // Called last, after every inventory change above.
    profile.fillAllEquipementToMap_before();
  }

  /**
   * Load time is logged, and RewardUtils.initFirstData and applyTestGrants run after the new index
   * is assigned so they read it. The previous index is cleared and DynamicIndex.reset is called
   * before the new one is built. It is built from the resource resolver and the profile language's
   * short name.
   */
  public static void reloadDynamicIndex() {

    if (Game.sharedResources == null) {
      throw new RuntimeException("Null dynamic manager to load dynamic index");
    }

    if (Game.dynamicData != null) {
      // No dispose() is done
      Game.dynamicData = null;
    }
    long time = System.currentTimeMillis();
    DynamicIndex.reset();
    Game.dynamicData  = new DynamicIndex(
      Game.sharedResources.getResolver(), 
      Game.profile.language.shortName
    );
    AppLog.debug("Dynamic index load time: ", (System.currentTimeMillis() - time));
    RewardUtils.initFirstData();
    applyTestGrants();
  }

  public static void loadDynamicIndexAsync(
    Executor executor,
    final ExecutorTask task
    ) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // The reload runs on the executor's thread, writing Game.dynamicData and the profile
        // there. task.schedule is reached only if the reload returns normally; for example, the
        // null sharedResources exception skips it.
        reloadDynamicIndex();
        if (task != null) task.schedule();
      }
    });
  }

  /**
   * Needs Game.sharedResources set beforehand. It builds the index the same way as
   * reloadDynamicIndex but runs neither RewardUtils.initFirstData nor applyTestGrants.
   */
  public static void resetDynamicIndex() {
    DynamicIndex.reset();
    Game.dynamicData = new DynamicIndex(
      Game.sharedResources.getResolver(), 
      Game.profile.language.shortName
    );
  }

  public static void rebuildResourceManager() {

    // Any previous manager is disposed and cleared before the resolver chain is rebuilt.
    if (Game.sharedResources != null) {
      // unload resources
      Game.sharedResources.dispose();
      Game.sharedResources = null;
    }

    FileHandleResolver underlyingResolver = null;
    if (GameConfig.isPremium) {
      // When isPremium, one of three base resolvers over internal files is picked by these flags.
      // That resolver is then wrapped by JInsideFileHandleResolver with the "dynamic-data/"
      // prefix.
      if (GameConfig.useRawKeyA || GameConfig.useRawKeyB) {
        underlyingResolver = new InternalFileHandleResolver();
      }
      else if (GameConfig.isFeatureE1) {
        underlyingResolver = new JSuperEncryptedFileHandleResolver(
          GameConfig.keyBlobA, 
          GameConfig.audioExtensions,
          GameConfig.textExtensions,
          new InternalFileHandleResolver(),
          null);
      }
      else {
        underlyingResolver = JFileHandle.internalResolver(
          GameConfig.keyBlobA,
          GameConfig.audioExtensions
        );
      }
      underlyingResolver = new JInsideFileHandleResolver(
        underlyingResolver, "dynamic-data/");
    }
    else {
      FileHandle storage = Game.sessionApi.getExtendedLocalFolder();
      List<FileList.FileEntry> entries = new ArrayList<FileList.FileEntry>();
      // A packageVersion above zero adds the shipped package as the first source or sources. On
      // Android these are the expansion files when any exist, otherwise an assets folder inside
      // the APK. On iOS and every other platform the internal file named by fullEncryptedZipName
      // is used.
      if (GameConfig.packageVersion > 0) {
        FileList.FileEntry entry = null;
        if (Game.sessionApi.platform == Platform.Android) {
          File[] files = Game.sessionApi.getAndroidApkExpansionFiles();
          if (files != null && files.length > 0) {
            for (int i = 0, len = files.length; i < len; i++) {
              entries.add(new FileList.FileEntry(files[i]));
            }
            entry = null;
          }
          else {
            entry = new FileList.FileEntry(Game.sessionApi.getAndroidApkFile(), 
              "assets/" + GameConfig.fullEncryptedFolderName);
          }
        }
        else if (Game.sessionApi.platform == Platform.iOS) {
          entry = new FileList.FileEntry(Gdx.files.internal(
            GameConfig.fullEncryptedZipName).file());
        }
        else {
          entry = new FileList.FileEntry(Gdx.files.internal(
            GameConfig.fullEncryptedZipName).file());
        }
        if (entry != null) entries.add(entry);
      }

      HashMap<Integer, String>   checksumMap = Game.config.externalDynamicDataChecksumMap;

      // Versions packageVersion+1 through dynamicDataVersion are appended in order from storage
      // files named "dynamic-data-v" plus the number. Versions with no checksum or the hole marker
      // are skipped. For example, packageVersion 3 and dynamicDataVersion 6 try v4, v5 and v6.
      for (int i = GameConfig.packageVersion + 1, cnt = Game.config.dynamicDataVersion; i <= cnt; i++) {
        String checksum = checksumMap.get(i);
        if (checksum == null || checksum.equals(HOLE_MARKER))
          continue;
        else             
          entries.add(new FileList.FileEntry(
            storage.child("dynamic-data-v" + i).file(), null));
      }

      // All collected entries are read through one JInZipFileHandleResolver built over a single
      // FileList.
      underlyingResolver = new JInZipFileHandleResolver(new FileList(entries));

      // Unless useRawKeyB is set, the zip resolver is wrapped with keyBlobB. The wrapper is
      // JSuperEncryptedFileHandleResolver when isFeatureF1 is set, and
      // JEncryptedFileHandleResolver otherwise.
      if (!GameConfig.useRawKeyB) {
        if (GameConfig.isFeatureF1) {
          underlyingResolver = new JSuperEncryptedFileHandleResolver(
            GameConfig.keyBlobB,
            GameConfig.audioExtensions,
            GameConfig.textExtensions,
            underlyingResolver,
            null,
            true);
        }
        else {
          underlyingResolver = new JEncryptedFileHandleResolver(
            GameConfig.keyBlobB, 
            GameConfig.audioExtensions,
            underlyingResolver
          );
        }
      }

      // Create new resource manager using above chosen resolver
    }
    // Both branches end here, so the new manager always uses the last resolver built above.
    Game.sharedResources = new GameResourceManager(underlyingResolver);
  }
}
