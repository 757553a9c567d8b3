package ru.pelraro.games.BattleCore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.games.BattleCore.messages.OnActivityResultMessage;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.modules.FBTrackingModule;
import ru.pelraro.games.BattleCore.modules.supersonic.SuperSonicHelper;

/**
 * The game's activity: keeps itself for the modules, starts them and hands them its lifecycle,
 * permission results and activity results.
 */
public class BattleCoreActivity extends Cocos2dxActivity {
    public static final String TAG = "BattleCore";

    private static BattleCoreActivity activity;
    // One per process, like the engine: a recreated activity doesn't register them again.
    private static final FBTrackingModule fbTrackingModule = new FBTrackingModule();

    private SuperSonicHelper superSonicHelper = new SuperSonicHelper();
    // The social connector (Facebook) and its share dialog (getShareDialog) join here.

    public static BattleCoreActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Log.d(TAG, "BattleCoreActivity onCreate");

        SharedMessageDispatcher.getInstance().addReceiver(fbTrackingModule);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        superSonicHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        superSonicHelper.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(new OnActivityResultMessage(requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
