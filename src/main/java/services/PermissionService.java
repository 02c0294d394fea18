package services;

/**
 * Asks the platform for the runtime permissions that the game needs.
 */
public abstract class PermissionService {

    public enum Permission {
        GET_ACCOUNT,
        READ_PHONE_STATE,
        WRITE_EXTERNAL_STORAGE
    }

    /**
     * Hears once whether the permission was granted.
     */
    public interface LifecycleCallback {
        void onGranted();

        void onDenied();
    }

    public abstract boolean hasPermission(Permission permission);

    /**
     * Calls back at once when the permission is already held; else asks for it, after an
     * explanation first when forceRequest is set.
     */
    public abstract void ensurePermission(Permission permission, LifecycleCallback callback, boolean forceRequest);
}
