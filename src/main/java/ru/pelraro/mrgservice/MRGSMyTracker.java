package ru.pelraro.mrgservice;

import com.my.tracker.MyTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards purchases to the tracker analytics. Its settings come from the external SDK params
 * section "MyTracker": "enable" ("true") turns it on.
 */
public class MRGSMyTracker {

    /**
     * There is one instance per process, so settings made through setParam are seen by every
     * caller of getInstance.
     */
    private static final MRGSMyTracker self = new MRGSMyTracker();

    private final Map<String, String> params = new HashMap<>();

    public static MRGSMyTracker getInstance() {
        return self;
    }

    String getSdkName() {
        return "MyTracker";
    }

    void setParam(String key, String value) {
        params.put(key, value);
    }

    public boolean isEnable() {
        // The check ignores case, so "TRUE" also turns it on. A missing key gives null, which
        // equalsIgnoreCase treats as false.
        return "true".equalsIgnoreCase(params.get("enable"));
    }

    public void trackPurchaseEvent(String purchaseInfo, String purchaseData, String dataSignature) {
        MRGSLog.vp("MRGSMyTracker purchase " + purchaseData);
        MyTracker.trackPurchaseEvent(purchaseInfo, purchaseData, dataSignature);
    }
}
