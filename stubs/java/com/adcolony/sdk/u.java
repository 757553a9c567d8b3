/* Stand-in for the AdColony ad network's SDK: a zone (c: its id). */
package com.adcolony.sdk;

public class u {

    private final String zoneId;

    u(String zoneId) {
        this.zoneId = zoneId;
    }

    public String c() {
        return zoneId;
    }
}
