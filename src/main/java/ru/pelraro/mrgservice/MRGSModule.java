package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

/**
 * A part of the service library that MRGService creates at start: init gets the options bundle
 * and the external SDK params bundle from the settings file; the lifecycle calls follow the
 * activities (onStart/onStop each activity, onAppStart/onAppStop the whole app).
 */
interface MRGSModule {

    boolean init(MRGService mrgs, Bundle optionsParams, Bundle externalSdkParams);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onAppStart(Activity activity);

    void onAppStop(Activity activity);

    String getName();

    String getVersion();

    String getBuild();

    String getVersionString();
}
