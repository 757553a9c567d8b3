/*
 * Stand-in for the social network SDK's app events logger, under the names the code calls. No
 * network: events are logged and kept in memory, in the order they were logged.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** One logged event: its name, value (0 if none) and parameters (empty if none). */
    public static final class Event {
        public final String name;
        public final double value;
        public final Bundle parameters;

        Event(String name, double value, Bundle parameters) {
            this.name = name;
            this.value = value;
            this.parameters = parameters == null ? new Bundle() : parameters;
        }
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private AppEventsLogger() {
    }

    /** A logger for the given context. */
    public static AppEventsLogger newLogger(Context context) {
        // The context is ignored; the SDK uses it to find the app.
        return new AppEventsLogger();
    }

    /** Marks the app as activated (called when it comes to the foreground). */
    public static void activateApp(Application application) {
        // Only logs a line; the SDK also tracks app sessions.
        Log.d(TAG, "app activated");
    }

    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void logEvent(String eventName) {
        log(eventName, 0, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, 0, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    /** A purchase of the given amount in the given currency. */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        log("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
    }

    private static void log(String eventName, double value, Bundle parameters) {
        Event event = new Event(eventName, value, parameters);
        events.add(event);
        Log.d(TAG, "event " + eventName + " value " + value + " " + event.parameters);
    }
}
