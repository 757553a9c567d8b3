/*
 * A module whose init only copies one section of the external SDK parameters into the advertising
 * settings reader. The section is the one named by that reader's getSdkName(). All lifecycle hooks
 * are empty. Unlike the billing module, a missing or empty section makes init fail, and each
 * failure is recorded with the integration check.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

class MRGSMyTargetModule implements MRGSModule {

    private static final String TAG = "MRGSMyTarget";

    public void onAppStart(Activity activity) {

    }

    public void onAppStop(Activity activity) {

    }

    public boolean init(MRGService mrgs, Bundle optionsParams, Bundle externalSdkParams) {
        return updateSdkOptions(externalSdkParams);
    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    private boolean updateSdkOptions(Bundle sdkParams) {
        // A null or empty outer Bundle fails before any section is looked up.
        if (sdkParams == null || sdkParams.isEmpty()) {
            String problem = "externalSdkParams is null or empty";
            MRGSIntegrationCheck.getInstance().addProblems(TAG, problem);
            MRGSLog.error("MRGSMyTargetModule updateSdkOptions sdkParams is null or empty");
            return false;
        }

        Bundle sdkSettings = sdkParams.getBundle(MRGSAdvertising.getSettingsReader().getSdkName());

        if (sdkSettings == null || sdkSettings.isEmpty()) {
            String problem = "externalSdkParams does not contain settings of Adman";
            MRGSIntegrationCheck.getInstance().addProblems(TAG, problem);
            MRGSLog.error("MRGSMyTargetModule updateSdkOptions Adman params is null or empty");
            return false;
        }

        for (String key : sdkSettings.keySet()) {
            // Each key is copied through getString, so values not stored as strings arrive as
            // null.
            MRGSAdvertising.getSettingsReader().setParam(key, sdkSettings.getString(key));
        }

        return true;
    }

    public String getName() {
        return "MRGSMyTargetModule";
    }

    public String getVersion() {
        return MRGSMyTargetVersion.FRAMEWORK_VERSION;
    }

    public String getBuild() {
        return MRGSMyTargetVersion.FRAMEWORK_BUILD;
    }

    public String getVersionString() {
        // Gives "4.6.1:11318" from the constants below.
        return getVersion() + ":" + getBuild();
    }
}
