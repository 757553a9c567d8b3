/* Stand-in for the AdColony ad network's SDK: the reward listener. */
package com.adcolony.sdk;

public interface t {
    void a(s reward);
}
