package ru.pelraro.games.BattleCore;

import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The engine as the tests see it: the calls the Java side hands to it, and waiting for them. */
@Implements(JniBridge.class)
public class ShadowJniBridge {
    /** What the Java side handed to the engine, oldest first. */
    public static final LinkedBlockingQueue<String> engine = new LinkedBlockingQueue<>();

    @Implementation
    public static void permissionGranted(int permissionType) {
        // The calling thread's name is appended so tests can check which thread made the call.
        engine.add("permissionGranted " + permissionType + " " + Thread.currentThread().getName());
    }

    @Implementation
    public static boolean isPlayerOnDefaultLocation() {
        // Always true in tests.
        return true;
    }

    @Implementation
    public static void setSocialNetState(int socialNetId, int state) {
        // Each call is recorded as one space-separated string, and tests compare these strings
        // exactly.
        engine.add("state " + socialNetId + " " + state);
    }

    @Implementation
    public static void setSocialNetUserId(int socialNetId, String userId, String token) {
        engine.add("user " + socialNetId + " " + userId + " " + token);
    }

    @Implementation
    public static void setFriendsIds(int socialNetId, String friendsIds) {
        engine.add("friends " + socialNetId + " " + friendsIds);
    }

    @Implementation
    public static void friendsWasInvitedEx(int socialNetId, String ids) {
        engine.add("invited " + socialNetId + " " + ids);
    }

    @Implementation
    public static void setPostShared(int socialNetId, String post, boolean isShared) {
        engine.add("shared " + socialNetId + " " + post + " " + isShared);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (a few seconds at most) for the given engine call; the calls before it are dropped. */
    public static void awaitEngine(String expected) throws InterruptedException {
        // At most 250 tries of 20 ms sleep, about 5 seconds plus idling.
        for (int tries = 0; tries < 250; tries++) {
            // poll() removes each call it reads, so a call that comes before the expected one is
            // lost. Awaiting calls out of order fails.
            if (expected.equals(engine.poll()))
                return;
            // Idling between polls runs work posted to the main looper, which is where many calls
            // come from.
            idle();
            Thread.sleep(20);
        }
        fail("the engine was not handed " + expected);
    }
}
