/* Stand-in for an ad network's SDK (com.adcolony.sdk): a reward (b: success, a: amount). */
package com.adcolony.sdk;

public class s {

    private final int amount;

    s(int amount) {
        this.amount = amount;
    }

    public int a() {
        return amount;
    }

    public boolean b() {
        return amount > 0;
    }
}
