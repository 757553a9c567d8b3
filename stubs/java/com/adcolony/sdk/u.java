/* Stand-in for an ad network's SDK (com.adcolony.sdk): a zone (c: its id). */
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
