/*
 * Robolectric test of the offer wall. It checks the app id rule and that requests fail until the
 * SDK is started. It also checks that a started request opens an activity whose web view loads the
 * wall page from the local stub server.
 */
package com.fyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.ads.videos.client.RewardedVideoClientTest.Answer;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestError;

import host.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    @Test
    public void offerWallShowsThePageOfTheStartedAppAndUser() {
        StubServer server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty app id is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Fyber.with("", activity));

        Fyber fyber = Fyber.with("1234", activity).withSecurityToken("token").withUserId("user 1");
        Answer before = new Answer();
        OfferWallRequester.create(before).request(activity);
        // Before start, the request fails with SDK_NOT_STARTED and hands out no intent.
        assertEquals(RequestError.SDK_NOT_STARTED, before.error);
        assertNull(before.intent);

        fyber.start();
        Answer answer = new Answer();
        OfferWallRequester.create(answer).request(activity);
        assertNull(answer.error);

        Activity wall = Robolectric.buildActivity(OfferWallActivity.class, answer.intent).setup().get();
        // The wall's web view is the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/ofw?"));
        // The user id "user 1" appears URL-encoded as user%201, and the query carries a signature.
        assertTrue(url, url.contains("appid=1234") && url.contains("uid=user%201") && url.contains("signature="));
        wall.finish();
        // Finishing the wall reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
    }
}
