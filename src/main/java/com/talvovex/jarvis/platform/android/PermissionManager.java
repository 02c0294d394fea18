/*
 * Gates Android runtime permissions for three Permission values. Below API 23 every check and
 * request succeeds at once. Otherwise ensurePermission may show a rationale dialog and then asks
 * the system, keeping the caller's callback in a field until the activity forwards
 * onRequestPermissionsResult. Permissions the user refused with "never ask again" are remembered
 * in a JSON map in SharedPreferences and skip the dialog on later requests. On API 23 and above, a
 * false enabled flag turns every check into false and every ensure into a denial.
 */
package com.talvovex.jarvis.platform.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import services.PermissionService;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class PermissionManager extends PermissionService {

    /**
     * Rationale text per permission, filled in the static block; a permission without an entry
     * would show a dialog with a null message.
     */
    private static final HashMap<Permission, String> messages = new HashMap<PermissionService.Permission, String>();

    /**
     * Keys are manifest permission strings rather than Permission values, because
     * onRequestPermissionsResult only receives the strings.
     */
    private HashMap<String, Boolean> neverShowMap; // stores permission names user have denied permission and checked the box to never
                                                   // show dialog for
    private Activity activity;
    private boolean enabled = true;// enables/disables permission
    private int permissionRequestCode = 901015;
    /**
     * Holds one pending callback; each requestPermission call replaces it, and it is cleared once
     * a result is delivered.
     */
    private LifecycleCallback callback = null;

    boolean active = true;

    public PermissionManager(Activity activity) {
        this.activity = activity;
        neverShowMap = loadNeverShowMap();
    }

    /**
     * Maps to the manifest string; any other Permission value gives null.
     */
    private String permissionName(Permission permission) {
        switch (permission) {
        case GET_ACCOUNT:
            return Manifest.permission.GET_ACCOUNTS;

        case READ_PHONE_STATE:
            return Manifest.permission.READ_PHONE_STATE;

        case WRITE_EXTERNAL_STORAGE:
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;

        default:
            return null;
        }
    }

    @Override
    public boolean hasPermission(Permission permission) {
        // Below API 23 the answer is always true; from API 23 on, a granted permission still
        // reports false while enabled is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permissionName(permission)) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            return enabled;
        }
        return true;
    }

    @Override
    public void ensurePermission(final Permission permission, final LifecycleCallback callback, boolean forceRequest) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        if (enabled) {
            if (!hasPermission(permission)) {
                // The rationale path is taken when forced or when the system says a rationale
                // should be shown; otherwise the request goes straight to the system.
                if (forceRequest || ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName(permission))) {
                    // A permission recorded as never-show skips the dialog and is requested
                    // directly.
                    if (neverShowMap.containsKey(permissionName(permission))) {
                        requestPermission(permission, callback);
                        return;
                    }
                    // The dialog cannot be cancelled, so the only way out is the OK button, which
                    // makes the request.
                    new AlertDialog.Builder(activity).setTitle("Permission Required!").setMessage(messages.get(permission))
                            .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermission(permission, callback);
                                }
                            }).create().show();

                } else {
                    requestPermission(permission, callback);
                }
            } else {
                if (callback != null) {
                    callback.onGranted();
                }
            }
        } else {
            if (callback != null) {
                callback.onDenied();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Empty arrays, as delivered when a request is interrupted, leave the callback pending.
        if (grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        // Only the first entry decides, matching requestPermission, which asks for a single
        // permission per call.
        int result = grantResults[0];
        if (callback != null) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            } else {
                // check if "never ask again" is clicked, shouldShowRequestPermissionRationale return false
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    neverShowMap.put(permissions[0], true);
                    saveNeverShowMap(neverShowMap);
                }
                callback.onDenied();
            }
            callback = null;
        }
    }

    /**
     * requests permission for that hits the android activity
     * 
     * @param permission
     *            Permission to request
     * @param callback
     *            Optional callback object holding onGranted and onDenied methods
     */
    private void requestPermission(Permission permission, LifecycleCallback callback) {
        this.callback = callback;

        // The result reaches this class only if the activity passes its own
        // onRequestPermissionsResult call on to this object.
        ActivityCompat.requestPermissions(activity, new String[] { permissionName(permission) }, permissionRequestCode);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /********************
     * Here we are trying to store user never show permission, in SharedPreferences
     ***********************/
    private HashMap<String, Boolean> loadNeverShowMap() {
        HashMap<String, Boolean> neverMap = new HashMap<String, Boolean>();
        final String NEVER_SHOW = "neverShowMap";
        final String PERMISSIONS_NEVER_SHOW = "permissionsNeverShow";
        SharedPreferences sharedPref = activity.getApplicationContext().getSharedPreferences(PERMISSIONS_NEVER_SHOW,
                Context.MODE_PRIVATE);
        if (sharedPref != null) {
            try {

                // The stored value is a JSON object mapping permission name to boolean; when
                // absent, an empty object is parsed and the map starts empty.
                String neverShowJson = sharedPref.getString(NEVER_SHOW, new JSONObject().toString());
                JSONObject jsonObject = new JSONObject(neverShowJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    neverMap.put(key, (Boolean) jsonObject.get(key));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return neverMap;

    }

    private void saveNeverShowMap(HashMap<String, Boolean> neverShowMap) {
        final String NEVER_SHOW = "neverShowMap";
        final String PERMISSIONS_NEVER_SHOW = "permissionsNeverShow";
        SharedPreferences sharedPref = activity.getApplicationContext().getSharedPreferences(PERMISSIONS_NEVER_SHOW,
                Context.MODE_PRIVATE);
        if (sharedPref != null) {
            // The whole map is rewritten as one JSON string under the same key on every save.
            JSONObject obj = new JSONObject(neverShowMap);
            String neverShowJson = obj.toString();

            SharedPreferences.Editor edit = sharedPref.edit();
            edit.remove(NEVER_SHOW).commit();
            edit.putString(NEVER_SHOW, neverShowJson);
            edit.commit();
        }
    }

    static {
        messages.put(Permission.WRITE_EXTERNAL_STORAGE, "Please grant access to external storage to cache your game data.");
        messages.put(Permission.READ_PHONE_STATE, "Please grant access to your device info");
        messages.put(Permission.GET_ACCOUNT, "Please grant access to your account to save your progress.");
    }
}
