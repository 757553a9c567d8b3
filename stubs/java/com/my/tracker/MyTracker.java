/*
 * Stand-in for the tracker analytics SDK (MyTracker): no network; the purchases it is given are
 * kept in memory, in order.
 */
package com.my.tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MyTracker {
    /** Each purchase: the product's details, the purchase's data and its signature. */
    private static final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

    public static void trackPurchaseEvent(String skuDetails, String purchaseData, String dataSignature) {
        events.add(new String[]{skuDetails, purchaseData, dataSignature});
    }

    public static List<String[]> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
