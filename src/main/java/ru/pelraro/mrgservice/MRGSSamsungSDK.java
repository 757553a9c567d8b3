package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the Samsung store billing, from the external SDK params section "SamsungBilling":
 * "enable" ("true") and "operationMode" (a number, 0 when absent).
 */
class MRGSSamsungSDK {

    private final Map<String, String> params = new HashMap<>();

    String getSdkName() {
        return "SamsungBilling";
    }

    void setParam(String key, String value) {
        params.put(key, value);
    }

    boolean isEnable() {
        // Only "true", in any letter case, enables it. An absent value or any other value leaves
        // it off.
        return "true".equalsIgnoreCase(params.get("enable"));
    }

    int getOperationMode() {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing key gives 0
            // just like "abc" does.
            return Integer.parseInt(params.get("operationMode"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
