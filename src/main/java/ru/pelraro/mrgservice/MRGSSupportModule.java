/*
 * Sets up the support component from the external SDK options. init marks support as enabled,
 * creates a new static support object, then copies each key of the nested bundle stored under that
 * object's SDK name into it as a string parameter. The static accessors give the rest of the
 * package that shared object, and the lifecycle callbacks do nothing.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

class MRGSSupportModule implements MRGSModule {

    private static final String TAG = "MRGSMyGamesSupport";

    /**
     * Static, so the object is shared by all module instances; it is replaced on each init call.
     */
    private static volatile MRGSMyComSupport myComSupport = null;

    /**
     * Before init this logs an error and returns null.
     */
    synchronized static MRGSMyComSupport getMyComSupport() {
        if (myComSupport == null)
            MRGSLog.error("MRGSMyComSupport getMyComSupport() called before init!!!");
        return myComSupport;
    }


    synchronized static boolean isInitialized() {
        return myComSupport != null;
    }

    private boolean updateSdkOptions(Bundle sdkParams) {
        if (sdkParams == null || sdkParams.isEmpty()) {
            MRGSIntegrationCheck.getInstance().addProblems(TAG, "externalSdkParams is null or empty");
            MRGSLog.error("MRGSSupportModule updateSdkOptions sdkParams is null or empty");
            return false;
        }

        // The settings sit in a nested bundle keyed by the SDK name that the support object
        // reports.
        Bundle myComOptions = sdkParams.getBundle(myComSupport.getSdkName());

        if (myComOptions == null || myComOptions.isEmpty()) {
            MRGSIntegrationCheck.getInstance().addProblems(TAG, "externalSdkParams does not contain settings of MyGamesSupport");
            MRGSLog.error("MRGSSupportModule updateSdkOptions MyComSupport params is null or empty");
            return false;
        }

        // Each key is read as a string; values of any other type arrive as null.
        for (String key : myComOptions.keySet())
            myComSupport.setParam(key, myComOptions.getString(key));

        return true;
    }

    @Override
    public String getBuild() {
        return MRGSSupportVersion.FRAMEWORK_BUILD;
    }

    @Override
    public String getVersion() {
        return MRGSSupportVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getName() {
        return "MRGSSupportModule";
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onAppStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onAppStop(Activity activity) {

    }

    @Override
    public boolean init(MRGService app, Bundle options, Bundle sdkOptions) {
        MRGSIntegrationCheck.getInstance().supportEnabled();
        // Set before the options are checked, so isInitialized is true even when this init returns
        // false.
        myComSupport = new MRGSMyComSupport();
        return updateSdkOptions(sdkOptions);
    }


}
