/* Stand-in for the AdColony ad network's SDK: ad options (the pre- and post-popup flags). */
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
