/* Stand-in for an ad network's SDK (com.adcolony.sdk): the ad listener (filled h, not filled a(u), opened g, closed d). */
package com.adcolony.sdk;

public abstract class p {

    public void h(o ad) {
    }

    public void a(u zone) {
    }

    public void g(o ad) {
    }

    public void d(o ad) {
    }

    public void c(o ad) {
    }

    public void e(o ad) {
    }

    public void f(o ad) {
    }

    public void a(o ad, String value, int type) {
    }
}
