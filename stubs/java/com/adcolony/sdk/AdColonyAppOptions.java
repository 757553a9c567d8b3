/* Stand-in for an ad network's SDK (com.adcolony.sdk): the app options handed to configure(); no-ops, as nothing reads them. */
package com.adcolony.sdk;

public class AdColonyAppOptions {

    public void b(String value) {
    }

    public void c(String value) {
    }

    public void d(String value) {
    }
}
