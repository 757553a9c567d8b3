/*
 * Stand-in for the social network SDK's sign-in result, under the name the code calls.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public final class B {
    private final AccessToken accessToken;
    private final Set<String> grantedPermissions;

    B(AccessToken accessToken, Set<String> grantedPermissions) {
        this.accessToken = accessToken;
        this.grantedPermissions = grantedPermissions;
    }

    @Override
    public String toString() {
        return "{LoginResult: " + grantedPermissions + "}";
    }
}
