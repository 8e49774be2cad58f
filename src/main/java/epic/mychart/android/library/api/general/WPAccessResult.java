/*
 * Only ACCESS_ALLOWED grants use; each other constant names one reason the feature stays closed.
 */
package epic.mychart.android.library.api.general;

/**
 * The result of asking whether a feature of the library may be used, and if not, why.
 */
public enum WPAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SERVER_UPDATE,
    MISSING_SECURITY,
    MISSING_APP_PERMISSION,
    FEATURE_SETTING_DISABLED,
    DEVICE_VERSION_NOT_SUPPORTED,
    FEATURE_DEPRECATED
}
