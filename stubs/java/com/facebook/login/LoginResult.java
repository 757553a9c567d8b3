/*
 * Stand-in for the social network SDK's sign-in result, under the name the code calls.
 */
package com.facebook.login;

import java.util.Set;

public final class LoginResult {
    private final Set<String> grantedPermissions;

    LoginResult(Set<String> grantedPermissions) {
        this.grantedPermissions = grantedPermissions;
    }

    @Override
    public String toString() {
        return "{LoginResult: " + grantedPermissions + "}";
    }
}
