/*
 * Sets up billing during module init, forwards activity start and stop to the billing instance,
 * and turns transfer results for "BankCheckReceipt" requests into billing success or failure
 * calls. In init, updateOptions creates the MRGSBilling instance from the "billing" option, and
 * updateSdkParams loads settings into samsungBillingSdk and MRGSMyTracker. Only after both does
 * init check the billing name to start the matching store library. The lifecycle and transfer
 * callbacks check MRGSBilling.isInstantiated(), because the instance exists only if a "billing"
 * option was given.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

/**
 * Billing module: sets up the billing instance from options, feeds the SDK settings, and turns
 * "BankCheckReceipt" transfer results into billing success or failure callbacks.
 */
class MRGSBillingModule implements MRGSModule, MRGSTransferManager.MRGSTransferManagerDelegate {

    private static final String TAG = "MRGSBilling";

    /**
     * Holds the settings copied in by updateSdkParams. init later reads isEnable and
     * getOperationMode from it, so it must be filled before the store check.
     */
    private MRGSSamsungSDK samsungBillingSdk = new MRGSSamsungSDK();

    /*
     - MRGSModule
     */

    public void onAppStart(final Activity activity) {

    }

    public void onAppStop(final Activity activity) {

    }

    public boolean init(MRGService mrgs, Bundle optionsParams, Bundle externalSdkParams) {
        MRGSIntegrationCheck.getInstance().bankEnabled();
        // The delegate is registered before the options are checked, so transfer callbacks arrive
        // even when init returns false.
        mrgs.registerTransferManagerDelegate("BankCheckReceipt", this);

        boolean result = true;
        // A compound `&=` always runs its right side, so updateSdkParams still runs after a failed
        // updateOptions; any single false makes init return false.
        result &= updateOptions(optionsParams);
        result &= updateSdkParams(externalSdkParams);

        // Special case for initialization Google billing library
        if (MRGSBilling.instance().getBillingName().equals("google")) {
            MRGSGoogleBillingV2.instance().init(MRGService.getAppContext());
        }

        // Special case for initialization Samsung billing library
        if (MRGSBilling.instance().getBillingName().equals("samsung") && samsungBillingSdk.isEnable()) {
            // This depends on updateSdkParams having run first, because the enable flag and
            // operation mode come from the settings it copied.
            MRGSSamsungIAP.instance().init(MRGService.getAppContext(), samsungBillingSdk.getOperationMode());
        }

        // Special case for initialization Huawei billing library
        if (MRGSBilling.instance().getBillingName().equals("huawei")) {
            MRGSHuaweiBilling.instance().init(MRGService.getAppContext());
        }

        return result;
    }

    public void onStart(final Activity activity) {
        // Without a "billing" option no instance was created, so the resume call is skipped rather
        // than made on a missing instance.
        if (MRGSBilling.isInstantiated()) {
            MRGSBilling.instance().onResume();
        }
    }

    public void onStop(final Activity activity) {
        if (MRGSBilling.isInstantiated()) {
            MRGSBilling.instance().onPause();
        }
    }

    /*
     - Private
     */

    boolean updateOptions(Bundle optionsParams) {
        MRGSLog.function();

        // A null Bundle and an empty one are treated alike. A non-empty Bundle without "billing"
        // is a separate failure; each failure is recorded with the integration check and logged.
        if (optionsParams != null && !optionsParams.isEmpty()) {
            if (!optionsParams.containsKey("billing")) {
                String problem = "optionsParams does not contain a \"billing\" param";
                MRGSIntegrationCheck.getInstance().addProblems(TAG, problem);
                MRGSLog.error(TAG + problem);
                return false;
            }
            // The cast expects a String; a value of another type throws ClassCastException here.
            MRGSBilling.createInstance((String) optionsParams.get("billing"));
            return true;
        } else {
            String problem = "optionsParams is null or empty";
            MRGSIntegrationCheck.getInstance().addProblems(TAG, problem);
            MRGSLog.error(TAG + problem);
            return false;
        }
    }

    /**
     * Always returns true; a missing section just leaves that SDK's settings unchanged.
     * sdkParams must be non-null.
     */
    boolean updateSdkParams(Bundle sdkParams) {
        MRGSLog.function();

        Bundle sdkSettings = sdkParams.getBundle(samsungBillingSdk.getSdkName());

        if (sdkSettings != null) {
            for (String key : sdkSettings.keySet()) {
                // Bundle.getString yields null for values not stored as strings, so such entries
                // reach setParam as null.
                samsungBillingSdk.setParam(key, sdkSettings.getString(key));
            }
        }

        // The tracker section is looked up by the tracker's own SDK name and copied in the same
        // way as the store settings.
        Bundle trackerSettings = sdkParams.getBundle(MRGSMyTracker.getInstance().getSdkName());
        if (trackerSettings != null) {
            for (String s : trackerSettings.keySet()) {
                MRGSMyTracker.getInstance().setParam(s, trackerSettings.getString(s));
            }
        }

        return true;
    }

    /*
    - MRGSTransferManagerDelegate
    */
    public void uploadFailed(MRGSMap dictionary, String error, MRGSMap sendingParams)
    {
        MRGSLog.error("MRGSBillingModule uploadFailed error = " + error);
        // Walks dictionary, then "params", then "GET", then "action"; if any level is missing, the
        // failure is only logged above and no billing callback runs.
        if (dictionary != null)
        {
            final MRGSMap requestParams = (MRGSMap) dictionary.valueForKey("params");
            if (requestParams != null)
            {
                final MRGSMap get = (MRGSMap) requestParams.valueForKey("GET");
                if (get != null)
                {
                    final String action = (String) get.valueForKey("action");

                    if (MRGSBilling.isInstantiated()) {
                        MRGSPayLog.log("uploadFailed", action + " - " + error);
                        // Both branches report code 6 with no receipt. For example, action "check"
                        // with error "timeout" gives "[NetProblem] check - timeout", and a null
                        // error gives "[NetProblem] check - unknown".
                        if (error != null) {
                            MRGSBilling.instance().requestFail(6, "[NetProblem] " + action + " - " + error, null, sendingParams);
                        } else {
                            MRGSBilling.instance().requestFail(6, "[NetProblem] " + action + " - unknown", null, sendingParams);
                        }
                    }
                }
            }
        }
    }

    public void uploadFinished(String result, MRGSMap dictionary)
    {
        MRGSLog.v("MRGSBillingModule uploadFinished");
        final MRGSMap resultDict = MRGSJson.mapWithString(result);
        // Only a parsed answer that carries an "action" key is handled; other results are ignored
        // without a log entry.
        if (resultDict != null && resultDict.valueForKey("action") != null) {
            if (MRGSBilling.isInstantiated()) {
                final Object paymentStatFlag = dictionary.getFromPath("SENDING_PARAMS", "PAYMENT_STAT_ONLY");
                // An absent PAYMENT_STAT_ONLY flag counts as false, so callbacks fire; a flag of
                // true suppresses them.
                final boolean notSendingPaymentStat = paymentStatFlag != null ? !((Boolean) paymentStatFlag) : true;

                if (notSendingPaymentStat) {
                    final Object errorText = resultDict.valueForKey("errorText");
                    final Object receipt = resultDict.valueForKey("sq");
                    // The "sq" value is passed on as the receipt, or as an empty string when
                    // absent.
                    final String rcp = receipt != null ? receipt.toString() : "";
                    // An "errorText" takes priority over any response and is reported as code 5
                    // with a "[SrvAns]" prefix.
                    if (errorText != null) {
                        final String srvData = "[SrvAns]" + errorText.toString();
                        MRGSBilling.instance().requestFail(5, srvData, rcp, dictionary);
                    } else {
                        final Object response = resultDict.valueForKey("response");
                        // Without errorText, the response text goes to requestSuccess together
                        // with the receipt and the whole transfer dictionary.
                        MRGSBilling.instance().requestSuccess(response.toString(), rcp, dictionary);
                    }
                }
            } else {
                MRGSLog.v("MRGSBillingModule no billing instance");
            }
        }
    }

    public String getName() {
        return "MRGSBillingModule";
    }

    public String getVersion() {
        return MRGSBillingVersion.FRAMEWORK_VERSION;
    }

    public String getBuild() {
        return MRGSBillingVersion.FRAMEWORK_BUILD;
    }

    public String getVersionString() {
        // Joins the two constants with a colon, giving "4.6.1:11318".
        return getVersion() + ":" + getBuild();
    }

}
