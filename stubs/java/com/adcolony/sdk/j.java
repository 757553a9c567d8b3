/* Stand-in for an ad network's SDK (com.adcolony.sdk): ad options (the pre- and post-popup flags). */
package com.adcolony.sdk;

public class j {

    boolean prePopup;
    boolean postPopup;

    public j a(boolean show) {
        prePopup = show;
        return this;
    }

    public j b(boolean show) {
        postPopup = show;
        return this;
    }
}
