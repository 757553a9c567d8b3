/* Stand-in for an ad network's SDK (com.adcolony.sdk): a zone (getZoneID: its id). */
package com.adcolony.sdk;

public class AdColonyZone {

    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
