/* Stand-in for an ad network's SDK (com.adcolony.sdk): the app options handed to configure(); no-ops, as nothing reads them. */
package com.adcolony.sdk;

public class AdColonyAppOptions {

    public void setAppVersion(String value) {
    }

    public void setOriginStore(String value) {
    }

    public void setMediationNetwork(String value) {
    }
}
