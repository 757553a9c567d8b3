/* Stand-in for an ad network's SDK (com.adcolony.sdk): the reward listener. */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
