package com.brivitra.patientengagement.core.mychartweb;

import java.util.HashSet;
import java.util.Set;

/**
 * The names of the cookies that the web page keeps when it clears its host's cookies on detach.
 * None by default.
 */
final class CookieWhiteListManager {

    private static final CookieWhiteListManager instance = new CookieWhiteListManager();

    private final Set<String> cookieNames = new HashSet<>();

    private CookieWhiteListManager() {
    }

    static CookieWhiteListManager getInstance() {
        return instance;
    }

    Set<String> getCookieNames() {
        return cookieNames;
    }
}
