/*
 * Stand-in for the ad network that MRGSAdvertising loads and shows its campaigns from. No
 * network: the campaigns of each slot come from the data file campaigns.json beside this class;
 * a slot that is not in it has no ads. Showing reports each campaign as viewed (and a video
 * campaign as completed) to the listener.
 */
package com.my.target.c.a;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Network {

    public interface ShowListener {
        void onView(a_2 banner);

        void onVideoComplete(a_2 banner);
    }

    private Network() {
    }

    /**
     * The slot's campaigns, those the user has not watched yet first. The params are the ad
     * settings; "appId" must be set for the network to answer.
     */
    public static List<a_2> load(int slotId, Map<String, String> params, Set<String> watchedIds) {
        List<a_2> fresh = new ArrayList<>();
        List<a_2> watched = new ArrayList<>();
        if (params.get("appId") == null)
            return fresh;
        try (InputStream in = Network.class.getResourceAsStream("campaigns.json")) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONArray(String.valueOf(slotId));
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                a_2 banner = new a_2(item.getString("id"), item.getString("type"));
                (watchedIds.contains(banner.id) ? watched : fresh).add(banner);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fresh.addAll(watched);
        return fresh;
    }

    public static void show(List<a_2> banners, ShowListener listener) {
        for (a_2 banner : banners) {
            listener.onView(banner);
            if ("video".equals(banner.type))
                listener.onVideoComplete(banner);
        }
    }
}
