/*
 * Robolectric tests of the rewarded video client, a shared instance whose web view runs the ad
 * page, while a local stub server answers its HTTP requests. The tests act as the page by sending
 * messages through its script bridge, and they read the SDK's replies from the last URL the web
 * view loaded. They cover the request outcomes (offers, no offers, timeout) and a finished video
 * that queries the currency service once and then uses the cached answer. They also cover the
 * forfeit and error dialogs with the statuses they return, and the confirm dialog shown before a
 * clickthrough opens a link.
 */
package com.fyber.ads.videos.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VcsRequester;
import com.fyber.utils.UIStrings;

import host.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.time.Duration;

import ru.pelraro.mrgservice.Wait;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoClientTest {

    /** What a request's callback heard. */
    public static final class Answer implements RequestCallback {
        /**
         * Each field stays null until its callback runs, so tests assert null to show that a
         * callback did not fire; OfferWallTest reuses this class.
         */
        public Intent intent;
        AdFormat notAvailable;
        public RequestError error;

        @Override
        public void onAdAvailable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            notAvailable = adFormat;
        }

        @Override
        public void onRequestError(RequestError error) {
            this.error = error;
        }
    }

    /**
     * A single shared instance, so its web view and state carry over from one request to the next
     * within a test.
     */
    private final RewardedVideoClient client = RewardedVideoClient.INSTANCE;
    private StubServer server;
    private Activity game;

    /**
     * Every test starts the SDK against a fresh stub server, with a user id made unique by the
     * nanosecond clock, so no two tests run as the same user.
     */
    @Before
    public void setUp() {
        server = StubServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Fyber fyber = Fyber.with("1234", game).withSecurityToken("token").withUserId("player " + System.nanoTime());
        fyber.start();
        idle();
    }

    /**
     * Robolectric runs posted main-thread work only when told to, so each step that posts to the
     * UI thread is followed by this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Answer request() {
        Answer answer = new Answer();
        RewardedVideoRequester.create(answer).request(game);
        idle();
        return answer;
    }

    /**
     * The SDK answers the page by loading javascript: URLs, so this shows script calls as well as
     * page loads.
     */
    private String lastUrl() {
        return shadowOf(client.webView).getLastLoadedUrl();
    }

    /** Plays the page's script: sends a message through the bridge the page sees. */
    private void page(String message) {
        ((RewardedVideoClient.SynchJS) shadowOf(client.webView).getJavascriptInterface("SynchJS")).send(message);
        // Idles so that the work the message posts has run before the test checks anything.
        idle();
    }

    /**
     * Polls with Wait.until until a javascript:Sdk.validationResult call naming this tpn is
     * loaded, then checks that its JSON carries the same id and the expected result.
     */
    private void validate(String tpn, String id, String result) throws InterruptedException {
        page("sdk://validate?tpn=" + tpn + "&id=" + id);
        Wait.until(() -> lastUrl().startsWith("javascript:Sdk.validationResult(") && lastUrl().contains("\"tpn\":\"" + tpn + "\""));
        assertTrue(lastUrl(), lastUrl().contains("\"id\":\"" + id + "\"") && lastUrl().contains("\"result\":\"" + result + "\""));
    }

    /**
     * Launches the video activity from the intent the request produced, then runs the work it
     * posts.
     */
    private RewardedVideoActivity show(Answer answer) {
        RewardedVideoActivity activity = Robolectric.buildActivity(RewardedVideoActivity.class, answer.intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The outcome travels in the ENGAGEMENT_STATUS extra of the result intent, because the result
     * code is RESULT_OK in every case.
     */
    private static String status(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra(RewardedVideoActivity.ENGAGEMENT_STATUS);
    }

    /**
     * Presses the given button of the most recent alert dialog, then runs the work it posts.
     */
    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void requestAnswersWhatThePageReports() throws InterruptedException {
        Answer answer = request();
        // The request loads the videos page from the stub server, with app id 1234 in the query.
        assertTrue(lastUrl(), lastUrl().startsWith(server.url() + "/videos?") && lastUrl().contains("appid=1234"));
        // One network validates and one reports that it is not integrated; the page then reports
        // one offer, so the callback receives the intent for the video activity.
        validate("AdColony", "1", "Success");
        validate("HouseAds", "2", "AdapterNotIntegrated");
        page("sdk://offers?n=1");
        assertEquals(RewardedVideoActivity.class.getName(), answer.intent.getComponent().getClassName());

        Answer none = request();
        // Zero offers end in onAdNotAvailable for REWARDED_VIDEO, with no intent.
        page("sdk://offers?n=0");
        assertEquals(AdFormat.REWARDED_VIDEO, none.notAvailable);
        assertNull(none.intent);

        Answer late = request();
        // With no answer from the page for 10 seconds of looper time, the request times out and
        // the web view is reset to about:blank. An offers message that arrives after that hands
        // out no intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(RequestError.REQUEST_TIMEOUT, late.error);
        assertEquals("about:blank", lastUrl());
        page("sdk://offers?n=1");
        assertNull(late.intent);
    }

    @Test
    public void aFinishedVideoAsksForTheCurrencyAndReturnsFinished() throws Exception {
        Answer answer = request();
        new URL(lastUrl()).openStream().close(); // the page load, which the host's web view does not make
        validate("AdColony", "1", "Success");
        page("sdk://offers?n=1");
        RewardedVideoActivity activity = show(answer);
        // The video activity shows the client's own web view, the same one that ran the request,
        // and the page has been told to start.
        assertSame(client.webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("javascript:Sdk.start()", lastUrl());

        // Counts the earlier currency queries, so only the one caused by this play is checked.
        int queries = server.received("/vcs").size();
        // A play message ends the video. The activity closes with CLOSE_FINISHED after exactly one
        // /vcs query for the current user.
        page("sdk://play?tpn=AdColony");
        Wait.until(activity::isFinishing);
        assertEquals("CLOSE_FINISHED", status(activity));
        assertEquals(queries + 1, server.received("/vcs").size());
        assertEquals(Fyber.getConfig().getUserId(), server.received("/vcs").get(queries).query.get("uid"));
        // Within 15 seconds the user's answer comes from the cache: no second query.
        new VcsRequester().send(game);
        assertEquals(queries + 1, server.received("/vcs").size());
    }

    @Test
    public void forfeitAndErrorDialogsCloseTheVideo() {
        Answer answer = request();
        page("sdk://offers?n=1");
        RewardedVideoActivity activity = show(answer);
        // Plays the page's confirm prompt; the client shows it as an alert with the same message,
        // and confirming closes the video with CLOSE_ABORTED.
        shadowOf(client.webView).getWebChromeClient().onJsConfirm(client.webView, lastUrl(), "Leave without the reward?",
                new JsResult(result -> { }));
        assertEquals("Leave without the reward?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CLOSE_ABORTED", status(activity));

        answer = request();
        page("sdk://offers?n=1");
        activity = show(answer);
        // An ERROR event opens a dialog whose positive button closes the video with status ERROR.
        page("sdk://event?status=ERROR");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ERROR", status(activity));
    }

    @Test
    public void clickthroughAsksBeforeOpeningTheLink() {
        request();
        WebView page = client.webView;
        // A market link shows the market redirect message, and declining starts no activity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=game");
        assertEquals(UIStrings.get(Fyber.Settings.UIStringIdentifier.RV_REDIRECT_DIALOG_MESSAGE_MARKET),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(game).getNextStartedActivity());

        // Any other link shows the default message, and accepting opens the link with ACTION_VIEW.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/offer");
        assertEquals(UIStrings.get(Fyber.Settings.UIStringIdentifier.RV_REDIRECT_DIALOG_MESSAGE_DEFAULT),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/offer", opened.getDataString());
    }
}
