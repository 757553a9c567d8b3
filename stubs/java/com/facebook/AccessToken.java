/*
 * Stand-in for the social network SDK's access token, under the names the code calls. Tokens are
 * granted locally by the stand-in's sign-in (com.facebook.login.LoginManager) and kept in memory.
 */
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;

    /**
     * Holds no expiry, unlike a real token, which can expire.
     */
    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    /** The current token, or null when signed out. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrent(AccessToken token) {
        current = token;
    }

    /** The granted permissions. */
    public Set<String> getPermissions() {
        return permissions;
    }

    /** The token string. */
    public String getToken() {
        return token;
    }
}
