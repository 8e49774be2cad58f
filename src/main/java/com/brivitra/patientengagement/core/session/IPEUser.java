package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * getId is what ContextProvider matches within an organization's user list. A null ID never
 * matches there.
 */
public interface IPEUser {
    /**
     * Retrieve the ID of the user, if there is one
     * @return The ID
     */
    String getId();

    /**
     * Tokens are kept per TokenType.
     */
    String getToken(final TokenType tokenType);

    /**
     * Stores the token under the given TokenType.
     */
    void setToken(final String token, final TokenType tokenType);

    /**
     * Retrieve the username of the user, if there is one
     * @return The username
     */
    String getUsername();

    /**
     * Retrieve the email of the user, if there is one
     * @return The email
     */
    String getEmail();

    /**
     * Retrieve the display name of the user
     * @return The name
     */
    String getDisplayName();

    /**
     * Retrieve whether or not the user is an active user for this session
     * @return True if the user is active
     */
    boolean isActive();

    /**
     * Check if the user has a permission
     * @param permission The permission string
     * @return True if the user has the permission
     */
    boolean checkPermission(final String permission);

    /**
     * The user's language tag, e.g. "en-US", sent as X-Epic-Locale.
     */
    String getLocale();

    /**
     * The ID of this device, sent as X-Epic-DeviceID.
     */
    String getDeviceId();

    /**
     * The ID of the app the user signed in with.
     */
    String getAppId();

    /**
     * Retrieve the "selected" patient for this user.
     * @return The "selected" IPEPatient.
     */
    IPEPatient getPatient();
}
