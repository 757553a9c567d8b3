/*
 * Keeps unsent GDPR events in private SharedPreferences as a set of JSON strings, with at most one
 * event per action. write and remove each read the whole set and drop events sharing the given
 * action. They then write the whole set back, so a newer event replaces an older one with the same
 * action.
 */
package ru.pelraro.mrgservice.gdpr.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mrgservice.gdpr.statistics.events.Event;

class EventStorage {

    static final String PREF_NAME = "mrgs.gdpr";
    static final String KEY_UNSENT_EVENTS = "unsent_events";

    private Context context;

    EventStorage(Context context) {
        this.context = context;
    }

    private SharedPreferences getPref() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // Drops every stored event that has the same action as the given one.
    private List<Event> removeEventFromList(List<Event> events, Event event) {
        List<Event> filtered = new ArrayList<>();
        for (Event stored : events) {
            if (stored.getAction().equals(event.getAction())) {
                filtered.add(stored);
            }
        }
        // Event does not override equals here, so removeAll matches by identity, and the collected
        // objects are the very ones in the list.
        events.removeAll(filtered);
        return events;
    }

    void clear() {
        getPref().edit().remove(KEY_UNSENT_EVENTS).apply();
    }

    List<Event> read() {
        List<Event> result = new ArrayList<>();
        // An empty set is the default, so a missing key reads as an empty list.
        Set<String> unsentEvents = getPref().getStringSet(KEY_UNSENT_EVENTS, new HashSet<String>());
        for (String json : unsentEvents) {
            result.add(Event.fromJson(json));
        }
        return result;
    }

    void remove(Event event) {
        List<Event> sentEvents = read();
        removeEventFromList(sentEvents, event);
        write(sentEvents);
    }

    void write(Event event) {
        List<Event> events = read();
        removeEventFromList(events, event);
        events.add(event);
        write(events);
    }

    private void write(List<Event> events) {
        // A set holds the JSON, so two events with identical JSON collapse into one entry.
        Set<String> unsentEvents = new HashSet<>();
        for (Event event : events) {
            unsentEvents.add(event.toJson());
        }
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // read already sees the new set.
        getPref().edit().putStringSet(KEY_UNSENT_EVENTS, unsentEvents).apply();
    }
}
