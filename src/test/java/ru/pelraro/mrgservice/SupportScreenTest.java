/*
 * Robolectric tests for MyGamesSupportActivity: which page fragment it shows (SupportFragmentV1 or
 * SupportFragmentV2), which URL its web view loads, and how it finishes with an error. setUp
 * starts the service on a game activity and listens through LocalBroadcastManager for CALLBACK
 * broadcasts, collecting their ERROR extra in errors. support writes the module params that decide
 * the outcome. start opens the screen the way the game does, or with given params, then builds the
 * activity from the game's next started intent. page and loaded read the fragment in
 * fragment_container and the last URL its web view loaded.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import host.MrgsBackend;
import host.StubServer;
import host.SupportBackend;
import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportActivity;
import ru.pelraro.mrgservice.support.internal.ui.support.v1.SupportFragmentV1;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportFragmentV2;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

@RunWith(RobolectricTestRunner.class)
public class SupportScreenTest {

    private final List<String> errors = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        StubServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MRGService.service(game, null, "app-id", "app-secret");
        LocalBroadcastManager.getInstance(game).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getStringExtra(MyGamesSupportActivity.ERROR));
            }
        }, new IntentFilter(MyGamesSupportActivity.CALLBACK));
    }

    /** The module's params as the shipped settings would give them. */
    private static void support(String version, String projectId, String userId) {
        // MRGSMyComSupport is shared, so each test sets all three params before opening the
        // screen.
        MRGSMyComSupport support = MRGSMyComSupport.getMyComSupport();
        support.setParam("version", version);
        support.setParam("projectId", projectId);
        support.setParam("customUserId", userId);
    }

    /** Opens the screen as the game does (params null) or with the given params. */
    private ActivityController<MyGamesSupportActivity> start(MyComSupportParams params) {
        if (params == null) {
            new MRGSMyComSupportDialog(game, "app-key").show();
        } else {
            MyGamesSupportActivity.show(game, params);
        }
        // Robolectric only records the started intent, so the screen is built from it here.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MyGamesSupportActivity.class, intent).setup();
    }

    private MyGamesSupportActivity open(MyComSupportParams params) {
        return start(params).get();
    }

    private static Fragment page(MyGamesSupportActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Uri loaded(MyGamesSupportActivity activity) {
        WebView webView = page(activity).requireView().findViewById(R.id.support_web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Returns null while nothing has loaded yet, so Wait.until can poll on it.
        return url == null ? null : Uri.parse(url);
    }

    @Test
    public void codeInParamsOpensV2OnTheAuthUrl() {
        support("v1", "p1", "u1");
        MyComSupportParams params = new MyComSupportParams();
        // A code given in params opens V2 even though the module's version is "v1", and the code
        // is passed on as the "code" query parameter with os and os_version.
        params.setCode("given-code");
        ActivityController<MyGamesSupportActivity> screen = start(params);
        MyGamesSupportActivity activity = screen.get();
        assertTrue(page(activity) instanceof SupportFragmentV2);
        Uri url = loaded(activity);
        assertEquals("given-code", url.getQueryParameter("code"));
        assertEquals("Android", url.getQueryParameter("os"));
        assertEquals(android.os.Build.VERSION.RELEASE, url.getQueryParameter("os_version"));

        // After recreation, exactly one fragment is expected and the same code loads again, so the
        // page is not added twice.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        assertEquals("given-code", loaded(screen.get()).getQueryParameter("code"));
    }

    @Test
    public void v2AuthsOnTheServiceServerAndLoadsTheIssuedCode() throws Exception {
        support("v2", "p2", "u2");
        MyGamesSupportActivity activity = open(null);
        Wait.until(() -> loaded(activity) != null);
        // In "v2", the code loaded is the one the backend issues for user "u2".
        assertEquals(MrgsBackend.authCode("u2"), loaded(activity).getQueryParameter("code"));

        // With an empty customUserId and no logged-in user, the screen finishes at once and
        // broadcasts "userId cannot be null or empty".
        support("v2", "p2", "");
        MRGSUsers.instance().logoutCurrentUser();
        MyGamesSupportActivity noUser = open(null);
        assertTrue(noUser.isFinishing());
        assertEquals("userId cannot be null or empty", errors.get(0));
    }

    @Test
    public void autoOpensThePageTheHelpdeskNames() throws Exception {
        // Two projects are registered with the flag set to true and false; "auto" is expected to
        // open V2 for the first and V1 for the second.
        SupportBackend.project("p-new", true);
        SupportBackend.project("p-old", false);
        support("auto", "p-new", "u3");
        MyGamesSupportActivity activity = open(null);
        Wait.until(() -> page(activity) != null);
        assertTrue(page(activity) instanceof SupportFragmentV2);

        support("auto", "p-old", "u3");
        MyGamesSupportActivity old = open(null);
        Wait.until(() -> page(old) != null);
        assertTrue(page(old) instanceof SupportFragmentV1);

        // The screen is paused, its state saved and stopped before the answer is waited for, and
        // the V1 page is still expected to be placed.
        ActivityController<MyGamesSupportActivity> hidden = start(null).pause().saveInstanceState(new Bundle()).stop();
        Wait.until(() -> page(hidden.get()) != null);
        assertTrue(page(hidden.get()) instanceof SupportFragmentV1);

        // An unknown project is expected to end in an error that starts with "code: 404" and in
        // the screen finishing.
        support("auto", "p-unknown", "u3");
        MyGamesSupportActivity unknown = open(null);
        Wait.until(() -> !errors.isEmpty());
        assertTrue(unknown.isFinishing());
        assertTrue(errors.get(0), errors.get(0).startsWith("code: 404"));
    }

    @Test
    public void uninitializedModuleFinishesWithError() throws Exception {
        // The static myComSupport field is cleared through reflection and restored in finally, so
        // later tests still see the initialized module.
        java.lang.reflect.Field field = MRGSSupportModule.class.getDeclaredField("myComSupport");
        field.setAccessible(true);
        Object initialized = field.get(null);
        field.set(null, null);
        try {
            MyGamesSupportActivity activity = open(null);
            assertTrue(activity.isFinishing());
            assertEquals("MRGSSupportModule not initialized.", errors.get(0));
        } finally {
            field.set(null, initialized);
        }
    }
}
