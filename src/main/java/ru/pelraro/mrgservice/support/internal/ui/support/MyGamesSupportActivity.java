/*
 * Hosts the support screen. It checks that the support module is initialized and that launch
 * params are present, sets up the window, then chooses which support page fragment to add. The
 * presenter created in onCreate stores itself through setPresenter. onSupportVersionChanged either
 * adds the V1 or V2 fragment directly or, for AUTO, asks that presenter to query the server, which
 * calls back with V1 or V2. Errors leave as a local broadcast with action CALLBACK and the message
 * under ERROR.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.common.SupportVersion;
import ru.pelraro.mrgservice.support.internal.ui.support.data.MyGamesSupportRepository;
import ru.pelraro.mrgservice.support.internal.ui.support.v1.SupportFragmentV1;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportFragmentV2;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportPresenterV2;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class MyGamesSupportActivity extends AppCompatActivity implements MyGamesSupportContract.View {

    private static final String TAG = MyGamesSupportActivity.class.getSimpleName();

    private static final String PARAMS_KEY = "PARAMS";

    /**
     * Action of the local broadcast that carries an error message under the ERROR extra to any
     * registered listener.
     */
    public static final String CALLBACK = "MRGSMyComSupportActivityCallback";
    public static final String ERROR = "ERROR_MESSAGE";

    private MyComSupportParams params;
    private MyGamesSupportContract.Presenter presenter;

    private Repository repository;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a context that is not an activity, such as the application, to
     * start this screen.
     */
    public static void show(Context context, MyComSupportParams params) {
        Intent intent = new Intent(context, MyGamesSupportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAMS_KEY, params);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved fragments are not restored: the page below is chosen and added afresh, with its
        // presenter.
        super.onCreate(null);

        MRGSMyComSupport support = MRGSMyComSupport.getMyComSupport();
        // This check runs before any layout is set; without the module, the activity broadcasts an
        // error and closes.
        if (support == null) {
            invokeListenerError(new IllegalArgumentException("MRGSSupportModule not initialized."));
            finish();
            return;
        }

        params = getIntent().getParcelableExtra(PARAMS_KEY);

        if (params == null) {
            invokeListenerError(new IllegalArgumentException("Extra params is null."));
            finish();
            return;
        }

        // This must run before setContentView, because requestWindowFeature is rejected once
        // content has been added.
        settingWindow(params);

        setContentView(R.layout.mrgs_activity_support);

        repository = new MyGamesSupportRepository(MRGSDevice.instance(), params);

        // The return value is dropped because the constructor calls setPresenter, which fills the
        // field; this must precede onSupportVersionChanged, since the AUTO branch uses presenter.
        MyGamesSupportPresenter.newInstance(this, repository);

        // A non-empty code in the params forces V2, whatever version the module is configured
        // with.
        if (MRGSStringUtils.isNotEmpty(params.getCode())) {
            onSupportVersionChanged(SupportVersion.V2);
        } else {
            onSupportVersionChanged(support.getSupportVersion());
        }
    }

    @Override
    public void onError(String errorMessage) {
        invokeListenerError(new Exception(errorMessage));
    }

    @Override
    public void onSupportVersionChanged(SupportVersion version) {
        switch (version) {
            case AUTO:
                // No fragment is added here; the presenter later calls this method again with V1
                // or V2 once the server answers.
                presenter.checkSupportVersion();
                break;
            case V1:
                showSupportFragment(SupportFragmentV1.newInstance(params));
                break;
            case V2: {
                SupportFragmentV2 fragment = SupportFragmentV2.newInstance();
                // The V2 presenter is wired to the fragment before it is added and shares the
                // activity's repository.
                SupportPresenterV2.newInstance(fragment, repository, params, MRGSDevice.instance());
                showSupportFragment(fragment);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown support version: " + version.name());
        }
    }

    @Override
    public void setPresenter(MyGamesSupportContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void showSupportFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added rather than replaced, so every call puts another fragment into the
        // container.
        transaction.add(R.id.fragment_container, fragment, null);
        // Allowing state loss keeps the commit from being rejected when it runs after the state
        // was saved, which can happen when the AUTO check answers while the activity is in the
        // background.
        transaction.commitAllowingStateLoss();
    }

    private void invokeListenerError(Exception ex) {
        MRGSLog.vp(TAG + " " + ex.getMessage());
        // Errors leave as a local broadcast rather than an activity result; only receivers
        // registered with LocalBroadcastManager for CALLBACK see them.
        Intent answerIntent = new Intent(CALLBACK);
        answerIntent.putExtra(ERROR, ex.getMessage());
        LocalBroadcastManager.getInstance(this).sendBroadcast(answerIntent);
    }

    private void settingWindow(MyComSupportParams params) {
        MRGSLog.vp(TAG + " settingWindow()");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Fullscreen hides the status and navigation bars; on KitKat and later, IMMERSIVE_STICKY
        // lets the bars appear briefly on a swipe and then hide again. The non-fullscreen branch
        // only keeps the layout stable.
        if (params.isFullscreen()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
