/* Stand-in for an ad network's SDK (com.adcolony.sdk): the app options handed to configure(). */
package com.adcolony.sdk;

public class AdColonyAppOptions {

    String version;
    String name;
    String mediation;

    public AdColonyAppOptions b(String value) {
        version = value;
        return this;
    }

    public AdColonyAppOptions c(String value) {
        name = value;
        return this;
    }

    public AdColonyAppOptions d(String value) {
        mediation = value;
        return this;
    }
}
