/*
 * Gates actions on login and formats display names; a profile counts as logged in whenever its
 * user id is non-zero. runIfLoggedIn runs the callback at once, or hands it to a pushed login
 * scene, and returns whether it ran. requireLogin does the same without a callback. The name
 * helpers fall back to an id label and pass the result to TextFormat.ellipsizeShared, with a
 * default length of 12.
 */
package com.talvovex.slark.utils;

import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.LoginRegisterScene;

public class LoginHelper {

  public static boolean runIfLoggedIn(Runnable callback) {
    if (!isLoggedIn()) {
      Game.sceneManager.pushScene(new LoginRegisterScene(true, callback));
      return false;
    }
    else {
      callback.run();
      return true;
    }
  }

  public static boolean requireLogin() {
    if (!isLoggedIn()) {
      Game.sceneManager.pushScene(new LoginRegisterScene());
      return false;
    }
    else {
      return true;
    }
  }  

  public static boolean isLoggedIn() {
    return Game.profile.getUserId() != 0;
  }

  public static String shortNameOrId(String name, Integer id) {
    return truncatedNameOrId(name, id, 12);
  }

  public static String truncatedNameOrId(String name, Integer id, int len) {
    return TextFormat.ellipsizeShared(nameOrIdFallback(name, id), len);
  }

  public static String nameOrIdFallback(String name, Integer id) {
    return name == null ? TextFormat.joinToString("[id: ", id, "]") : name;
  }
}
