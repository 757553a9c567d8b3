/*
 * Stand-in for the ad network's banner (campaign) object: an id, a content type ("static" or
 * "video") and a title, as the network's stand-in (Network) hands them out.
 */
package com.my.target.c.a;

public class a_2 {
    public final String id;
    public final String type;
    public final String title;

    public a_2(String id, String type, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }
}
