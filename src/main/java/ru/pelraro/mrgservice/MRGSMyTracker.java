package ru.pelraro.mrgservice;

/**
 * Forwards purchases to the tracker analytics when its SDK is part of the app. This app does
 * not carry it, so the tracker is off and purchases are only logged.
 */
public class MRGSMyTracker {

    private static final MRGSMyTracker self = new MRGSMyTracker();

    public static MRGSMyTracker getInstance() {
        return self;
    }

    public boolean isEnable() {
        return false;
    }

    public void trackPurchaseEvent(String purchaseInfo, String purchaseData, String dataSignature) {
        MRGSLog.vp("MRGSMyTracker purchase " + purchaseData);
    }
}
