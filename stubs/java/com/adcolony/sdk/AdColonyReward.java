/* Stand-in for an ad network's SDK (com.adcolony.sdk): a reward (success, and its amount). */
package com.adcolony.sdk;

public class AdColonyReward {

    private final int amount;

    AdColonyReward(int amount) {
        this.amount = amount;
    }

    public int getRewardAmount() {
        return amount;
    }

    public boolean success() {
        return amount > 0;
    }
}
