/*
 * Stand-in for the ad network's banner (campaign) object: an id and a content type ("static" or
 * "video"), as the network's stand-in (Network) hands them out.
 */
package com.my.target.c.a;

public class a_2 {
    public final String id;
    public final String type;

    public a_2(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
