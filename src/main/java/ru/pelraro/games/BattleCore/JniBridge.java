/*
 * Declares native entry points through which the Java side reports to the C++ engine: permission
 * grants, social-network state, user and friends ids, invitations and post shares, plus one query
 * of the player's location.
 */
package ru.pelraro.games.BattleCore;

/**
 * Calls into the C++ game engine (implemented on its side).
 */
public class JniBridge {

    public static native boolean isPlayerOnDefaultLocation();

    public static native void permissionGranted(int permissionType);

    public static native void setSocialNetState(int socialNetId, int state);

    public static native void setSocialNetUserId(int socialNetId, String userId, String token);

    public static native void setFriendsIds(int socialNetId, String friendsIds);

    public static native void friendsWasInvitedEx(int socialNetId, String ids);

    public static native void setPostShared(int socialNetId, String post, boolean isShared);
}
