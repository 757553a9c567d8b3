/*
 * Keeps one service object holding the app context, the current activity and the app id. On the
 * first service call for an application, it registers lifecycle callbacks, reads the settings and
 * inits three modules in a fixed order. The callbacks count started activities: the first start
 * marks the app active and sends onAppStart to every module, and the last stop marks it inactive
 * and sends onAppStop. The delegates map links a transfer-manager action to its handler;
 * MRGSTransferManager reads it on its sender thread, so every access is synchronized.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.gdpr.VersionHandler;
import ru.pelraro.mrgservice.gdpr.statistics.GDPREventManager;
import ru.pelraro.mrgservice.internal.identifier.MRGSAdvertisingIdClient;

/**
 * The service library's entry: service(...) keeps the app context and the current activity,
 * reads the settings file, creates and inits the modules and forwards the activities' start and
 * stop to them. Holds the delegates of the transfer manager's actions.
 */
public class MRGService {

    private static final String TAG = "MRGService";

    /**
     * Volatile, as the double-checked locking in instance() needs.
     */
    private static volatile MRGService instance;
    private static volatile Context appContext;

    public volatile boolean _isAppActive = false;

    private final Map<String, MRGSTransferManager.MRGSTransferManagerDelegate> delegates = new HashMap<>();
    private final List<MRGSModule> modules = new ArrayList<>();
    /**
     * Weak, so a finished activity can still be garbage-collected; getCurrentActivity may then
     * return null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Changed only by the lifecycle callbacks, which the platform calls on the main thread.
     */
    private int startedActivities = 0;
    private Application application;
    private String appId;

    /** The service's host; the "mrgs.host" property points it elsewhere. */
    public static final class MRGSHost {
        private static final String DEFAULT_HOST = "https://mrgs.example";

        private String base() {
            // Read on each call, so a property set later redirects later requests; with no
            // property, getApi gives the default host plus "/api/".
            return System.getProperty("mrgs.host", DEFAULT_HOST);
        }

        public String getApi() {
            return base() + "/api/";
        }

        public String getGDPR() {
            return base() + "/gdpr/";
        }
    }

    private static final MRGSHost host = new MRGSHost();

    public static MRGService instance() {
        if (instance == null) {
            synchronized (MRGService.class) {
                if (instance == null) {
                    instance = new MRGService();
                }
            }
        }
        return instance;
    }

    public static synchronized MRGService service(Activity activity, MRGSServerData.MRGSServerDataDelegate delegate, String appId, String secret) {
        MRGService service = instance();
        setAppContext(activity.getApplicationContext());
        service.currentActivity = new WeakReference<>(activity);
        service.appId = appId;
        // Once per application: a later call only updates the activity and the app id.
        if (service.application == activity.getApplication()) {
            MRGSLog.v(TAG + " already started");
            return service;
        }
        // A different Application, as on the first call, registers the callbacks and resets the
        // modules, the activity count and the active flag.
        service.application = activity.getApplication();
        service.application.registerActivityLifecycleCallbacks(service.lifecycle);
        service.modules.clear();
        service.startedActivities = 0;
        service._isAppActive = false;

        MRGSSettings settings = new MRGSSettings();
        // appContext was set just above, and the settings are read before any module init, since
        // each module gets the options and SDK params.
        settings.readSettingFile(appContext);
        Bundle options = settings.getOptions();
        Bundle sdkParams = settings.getExternalSDKParams();

        MRGSAdvertisingIdClient.init(options);
        MRGSDevice.instance().readAdvertisingId();
        // Modules are added even when init returns false, so they still receive the lifecycle
        // calls.
        for (MRGSModule module : new MRGSModule[]{new MRGSBillingModule(), new MRGSSupportModule(), new MRGSMyTargetModule()}) {
            boolean ok = module.init(service, options, sdkParams);
            MRGSLog.v(TAG + " " + module.getName() + " " + module.getVersionString() + " init: " + ok);
            service.modules.add(module);
        }
        // The delegate may be null; MRGSServerData then drops the answer.
        MRGSServerData.instance().load(delegate);
        // The option is stored as text; when it is absent, the agreement version is 1.
        new GDPREventManager(new VersionHandler(Integer.parseInt(options.getString("agreementVersion", "1")))).resendUnsentEvents();
        return service;
    }

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            currentActivity = new WeakReference<>(activity);
            // Post-increment: the first start (count 0 to 1) marks the app active and starts the
            // modules before their onStart.
            if (startedActivities++ == 0) {
                _isAppActive = true;
                for (MRGSModule module : modules) {
                    module.onAppStart(activity);
                }
            }
            for (MRGSModule module : modules) {
                module.onStart(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (MRGSModule module : modules) {
                module.onStop(activity);
            }
            // The guard keeps the count from going below zero, e.g. for a stop of an activity that
            // started before the callbacks were registered.
            if (startedActivities > 0 && --startedActivities == 0) {
                _isAppActive = false;
                for (MRGSModule module : modules) {
                    module.onAppStop(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resumed also updates the current activity, so it follows the activity in front.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static MRGSHost getMRGSHost() {
        return host;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public boolean isAppActive() {
        return _isAppActive;
    }

    public String getAppId() {
        return appId;
    }

    public void registerTransferManagerDelegate(String action, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        synchronized (delegates) {
            delegates.put(action, delegate);
        }
    }

    public void unregisterTransferManagerDelegate(String action, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        synchronized (delegates) {
            // Removes the entry only if the given delegate is still the registered one, so an
            // older owner cannot remove a newer registration.
            if (delegates.get(action) == delegate) {
                delegates.remove(action);
            }
        }
    }

    MRGSTransferManager.MRGSTransferManagerDelegate getTransferManagerDelegate(String action) {
        synchronized (delegates) {
            return delegates.get(action);
        }
    }
}
