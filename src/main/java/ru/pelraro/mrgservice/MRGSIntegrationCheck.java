/*
 * Turns each module report into one log line under a shared prefix: problems go to the error log,
 * and setup and call steps go to the verbose log. It keeps no state, so calls in any order, or
 * repeated calls, only add lines.
 */
package ru.pelraro.mrgservice;

/**
 * Logs what the modules report about their setup: integration problems and the steps done.
 */
public class MRGSIntegrationCheck {

    /**
     * The trailing space separates the prefix from the tag or step text.
     */
    private static final String TAG = "MRGSIntegrationCheck ";
    private static final MRGSIntegrationCheck instance = new MRGSIntegrationCheck();

    public static MRGSIntegrationCheck getInstance() {
        return instance;
    }

    public void addProblems(String tag, String problem) {
        MRGSLog.error(TAG + tag + ": " + problem);
    }

    public void bankEnabled() {
        MRGSLog.v(TAG + "bank enabled");
    }

    public void supportEnabled() {
        MRGSLog.v(TAG + "support enabled");
    }

    public void pushNotificationsInitialized() {
        MRGSLog.v(TAG + "push notifications initialized");
    }

    public void loadBankProductsCalled() {
        MRGSLog.v(TAG + "load bank products called");
    }

    public void bankBuyProductCalled() {
        MRGSLog.v(TAG + "bank buy product called");
    }

    public void bankRestoreProductsCalled() {
        MRGSLog.v(TAG + "bank restore products called");
    }
}
