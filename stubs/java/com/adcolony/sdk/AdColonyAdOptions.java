/* Stand-in for an ad network's SDK (com.adcolony.sdk): ad options (the pre- and post-popup flags); no-ops, as nothing reads them. */
package com.adcolony.sdk;

public class AdColonyAdOptions {

    public void enableConfirmationDialog(boolean show) {
    }

    public void enableResultsDialog(boolean show) {
    }
}
