/*
 * Hosts the Cocos2d-x game and wires its Java modules to Android callbacks. onCreate records the
 * instance for static access and starts the statistics manager. It also registers the tracking and
 * social modules with the shared message dispatcher and builds the Facebook connector, which each
 * later lifecycle callback forwards to. Activity results go in a fixed order to the connector,
 * then to the share callback manager when a share dialog exists, then to every dispatcher receiver
 * as a message. Permission results go to Permissions.
 */
package ru.pelraro.games.BattleCore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.games.BattleCore.messages.OnActivityResultMessage;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.modules.FBTrackingModule;
import ru.pelraro.games.BattleCore.modules.fyber.FyberHelper;
import ru.pelraro.games.BattleCore.modules.supersonic.SuperSonicHelper;
import ru.pelraro.games.BattleCore.social.FacebookConnector;
import ru.pelraro.games.BattleCore.social.SocialHelper;

/**
 * The game's activity: keeps itself for the modules, starts them and hands them its lifecycle,
 * permission results and activity results.
 */
public class BattleCoreActivity extends Cocos2dxActivity {
    public static final String TAG = "BattleCore";

    /**
     * Holds the most recently created instance; getActivity returns null until the first onCreate
     * has run.
     */
    private static BattleCoreActivity activity;
    // One per process, like the engine: a recreated activity doesn't register them again.
    private static final FBTrackingModule fbTrackingModule = new FBTrackingModule();
    private static final SocialHelper socialHelper = new SocialHelper();

    private StatisticsManager statisticsManager = new StatisticsManager();
    private FyberHelper fyberHelper = new FyberHelper();
    private SuperSonicHelper superSonicHelper = new SuperSonicHelper();
    /**
     * Built in onCreate; the other lifecycle callbacks use it without a null check, so they rely
     * on onCreate having run first.
     */
    private FacebookConnector facebookConnector;
    private CallbackManager shareCallbackManager;
    private ShareDialog shareDialog;

    public static BattleCoreActivity getActivity() {
        return activity;
    }

    public FyberHelper getFyberHelper() {
        return fyberHelper;
    }

    /** One share dialog, reporting to FacebookConnector.facebookHandler. */
    public ShareDialog getShareDialog() {
        // Created on first request only; shareCallbackManager stays null until then, which is why
        // onActivityResult checks it.
        if (shareDialog == null) {
            shareCallbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(shareCallbackManager, FacebookConnector.facebookHandler);
        }
        return shareDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Log.d(TAG, "BattleCoreActivity onCreate");

        statisticsManager.initMRGS(this);
        SharedMessageDispatcher.getInstance().addReceiver(fbTrackingModule);

        facebookConnector = new FacebookConnector(getString(R.string.app_name));
        facebookConnector.onCreate(savedInstanceState);
        // The helper gets the connector before it is registered as a receiver, so it already holds
        // this connector when messages start reaching it.
        socialHelper.setConnector(facebookConnector);
        SharedMessageDispatcher.getInstance().addReceiver(socialHelper);
    }

    @Override
    protected void onStart() {
        super.onStart();
        facebookConnector.onStart();
        fyberHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        facebookConnector.onResume();
        superSonicHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        statisticsManager.onPause();
        facebookConnector.onPause();
        superSonicHelper.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookConnector.onActivityResult(this, requestCode, resultCode, data);
        // Only getShareDialog creates this manager; without a share dialog there is no share
        // result to route.
        if (shareCallbackManager != null)
            shareCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Every registered receiver gets each result as a message, whatever the connector and the
        // share manager did with it.
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(new OnActivityResultMessage(requestCode, resultCode, data));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        facebookConnector.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        facebookConnector.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        facebookConnector.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookConnector.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the base class has run, so Permissions sees every permission result the
        // activity gets.
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
