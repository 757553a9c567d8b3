package ru.pelraro.mrgservice.support.internal.api;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mrgservice.support.internal.utils.Provider;

/**
 * Headers sent with every helpdesk API request: the API answers JSON.
 */
public class HeaderProvider implements Provider<Map<String, String>> {

    @Override
    public Map<String, String> get() {
        // A new map on each call, so a caller can add headers without affecting other requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }
}
