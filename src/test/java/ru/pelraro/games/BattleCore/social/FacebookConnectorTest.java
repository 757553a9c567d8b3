/*
 * Tests the Facebook connector through the message dispatcher: each send dispatches a social
 * helper message for the Facebook network id and drains the main looper. The outcome is read from
 * the shared engine queue, whose entries carry the network id 1. Stubbed Facebook classes let
 * tests inject request failures, count Graph requests, cancel dialogs and inspect shown ones. Each
 * test starts signed out with an empty queue, and startLoggedIn logs in and then clears its own
 * entries, so later checks see only their own calls.
 */
package ru.pelraro.games.BattleCore.social;

import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.Graph;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.widget.DialogBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.ShadowJniBridge;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.messages.SocialHelperMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.pelraro.games.BattleCore.ShadowJniBridge.engine;
import static ru.pelraro.games.BattleCore.ShadowJniBridge.idle;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJniBridge.class, FacebookConnectorTest.ShadowFacebookConnector.class})
public class FacebookConnectorTest {

    @Implements(FacebookConnector.class)
    public static class ShadowFacebookConnector {
        /**
         * Actions taken from launch or deferred links are recorded in the queue instead of
         * reaching native code.
         */
        @Implementation
        protected static void setActionFromFacebook(String action) {
            engine.add("action " + action);
        }
    }

    @Before
    public void signedOut() {
        // Clearing the access token makes each test start signed out, whatever a previous test
        // left.
        AccessToken.setCurrent(null);
        engine.clear();
    }

    private static void start(Intent intent) {
        // setup runs the activity through its lifecycle, so the connector's start-up reports reach
        // the queue before idle returns.
        Robolectric.buildActivity(BattleCoreActivity.class, intent).setup();
        idle();
    }

    private static void send(String type, String parameter, String second) {
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(
                new SocialHelperMessage(type, SocialNetId.FACEBOOK.getId(), parameter, second));
        idle();
    }

    // drainTo empties the queue, so the next drain returns only calls made after this one.
    private static List<String> drain() {
        List<String> all = new ArrayList<>();
        engine.drainTo(all);
        return all;
    }

    private static void startLoggedIn() {
        start(null);
        send(SocialHelperMessage.LOGIN_REQUEST_FROM_USER, null, null);
        engine.clear();
    }

    // The change in the Graph request count counts retries, since one message can cause several
    // requests.
    private static int requestsDuring(String type) {
        int before = Graph.getRequests().size();
        send(type, null, null);
        return Graph.getRequests().size() - before;
    }

    @Test
    public void loginRequestLogsInOnce() {
        start(null);
        // A fresh start reports state 0 for network 1 before any login.
        assertEquals(List.of("state 1 0"), drain());
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(
                new SocialHelperMessage(SocialHelperMessage.LOGIN_REQUEST_FROM_USER, 1, null));
        // Two login requests in a row are expected to leave a single state change to 1.
        send(SocialHelperMessage.LOGIN_REQUEST_FROM_USER, null, null);
        assertEquals(List.of("state 1 1"), drain());
    }

    @Test
    public void friendsAndUserIdReachTheEngineAndDroppedConnectionsAreRetried() {
        startLoggedIn();
        send(SocialHelperMessage.GET_FRIENDS_IDS_REQUEST_FROM_USER, null, null);
        send(SocialHelperMessage.GET_USER_ID_REQUEST_FROM_USER, null, null);
        // Friend ids arrive each followed by a semicolon, and the user call carries the id and the
        // current token.
        assertEquals(List.of("friends 1 1;2;", "user 1 100 " + AccessToken.getCurrentAccessToken().getToken()), drain());

        Graph.failNext(new EOFException());
        // One dropped connection (EOFException) makes two requests, the failed one and a retry,
        // and the friends still reach the engine.
        assertEquals(2, requestsDuring(SocialHelperMessage.GET_FRIENDS_IDS_REQUEST_FROM_USER));
        assertEquals(List.of("friends 1 1;2;"), drain());

        // Four dropped connections in a row give four requests and nothing reaches the engine, and
        // a non-EOF IOException is not retried at all.
        for (int i = 0; i < 4; i++)
            Graph.failNext(new EOFException());
        assertEquals(4, requestsDuring(SocialHelperMessage.GET_USER_ID_REQUEST_FROM_USER));
        Graph.failNext(new IOException("refused"));
        assertEquals(1, requestsDuring(SocialHelperMessage.GET_FRIENDS_IDS_REQUEST_FROM_USER));
        assertEquals(List.of(), drain());
    }

    @Test
    public void linkSharesReportTheirResultAndPhotoSharesNothing() throws InterruptedException {
        start(null);
        engine.clear();
        // Sharing a photo queues nothing, so the first poll receives the link share's result.
        send(SocialHelperMessage.SEND_PICTURE, "my castle", "/sdcard/shot.png");
        send(SocialHelperMessage.SHARE_POST_REQUEST_FROM_USER, "http://game/post/1", null);
        assertEquals("shared 1 http://game/post/1 true", engine.poll(5, TimeUnit.SECONDS));
        // The next dialog is cancelled, so the second link share reports false.
        DialogBase.cancelNext();
        send(SocialHelperMessage.SHARE_POST_REQUEST_FROM_USER, "http://game/post/2", null);
        assertEquals("shared 1 http://game/post/2 false", engine.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void feedPostAsksPublishPermissionsAndActionsAreShared() {
        String feedPost = "{\"type\":\"feed\",\"title\":\"t\",\"caption\":\"c\",\"description\":\"d\",\"icon\":\"http://game/i.png\"}";
        startLoggedIn();
        send(SocialHelperMessage.SEND_POST_REQUEST_FROM_USER, feedPost, null);
        // A feed post is expected to leave the token with publish_actions beside user_friends and
        // to end with a POST to me/feed.
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().containsAll(List.of("user_friends", "publish_actions")));
        List<String> requests = Graph.getRequests();
        assertEquals("POST me/feed", requests.get(requests.size() - 1));

        AccessToken.setCurrent(null);
        // Even when signed out, a feed post is expected to make exactly one more Graph request.
        send(SocialHelperMessage.SEND_POST_REQUEST_FROM_USER, feedPost, null);
        assertEquals(requests.size() + 1, Graph.getRequests().size());

        send(SocialHelperMessage.SEND_POST_REQUEST_FROM_USER,
                "{\"type\":\"og_action\",\"action\":\"game.win\",\"objectName\":\"battle\",\"objectUrl\":\"http://game/b\"}", null);
        List<Object> shown = DialogBase.getShown();
        // An og_action post shows a dialog whose text joins the action, then the object name and
        // URL as name=url.
        assertEquals("action game.win battle=http://game/b", shown.get(shown.size() - 1).toString());
    }

    @Test
    public void invitedIdsReachTheEngine() {
        startLoggedIn();
        send(SocialHelperMessage.INVITE_FRIEND_REQUEST_FROM_USER, "join me", null);
        send(SocialHelperMessage.INVITE_FRIEND_REQUEST_FROM_USER, "join me", null);
        // Each invite reports the invited ids, joined by semicolons, so two identical invites give
        // two identical entries.
        assertEquals(List.of("invited 1 1;2", "invited 1 1;2"), drain());
    }

    @Test
    public void launchLinkOrDeferredLinkBecomesAnAction() {
        // A launch link's host becomes the action name and its query is dropped; with no launch
        // intent, a deferred link is used the same way.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("app://reward?x=1")));
        assertTrue(drain().contains("action reward"));
        AppLinkData.setDeferred("app://bonus?y=2");
        start(null);
        assertTrue(drain().contains("action bonus"));
    }
}
