/*
 * Checks that an Event round-trips through toJson and fromJson with its action and both param
 * maps, and that broken or null JSON gives an event with an empty action instead of throwing.
 */
package ru.pelraro.mrgservice.gdpr.statistics.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Test
    public void eventSurvivesJsonWithItsAction() {
        // An empty anonymous subclass gives a plain Event with only its action set.
        Event event = new Event("openAgreement") {
        };
        event.getGetParams().addObject("time", 1700000000);
        event.getPostParams().addObject("idfa", "ad-1");

        Event restored = Event.fromJson(event.toJson());
        assertEquals("openAgreement", restored.getAction());
        // Comparing against an Object means the value must come back as an Integer, since
        // 1700000000 fits in an int.
        assertEquals(1700000000, restored.getGetParams().get("time"));
        assertEquals("ad-1", restored.getPostParams().get("idfa"));
    }

    @Test
    public void unparsableJsonGivesEmptyAction() {
        Event restored = Event.fromJson("{broken");
        assertEquals("", restored.getAction());
        // A failed parse also leaves the post params empty.
        assertTrue(restored.getPostParams().isEmpty());
        assertEquals("", Event.fromJson(null).getAction());
    }
}
