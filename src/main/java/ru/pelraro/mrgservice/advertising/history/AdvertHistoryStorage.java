/*
 * Persists the advert history as a single JSON list string in private SharedPreferences,
 * converting each item through its map form. read rebuilds the list from that string, and write
 * replaces it completely, so every write must carry the full history.
 */
package ru.pelraro.mrgservice.advertising.history;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public class AdvertHistoryStorage implements HistoryStorage<List<AdvertHistoryItem>> {

    private static final String PREF_NAME = "piligrim.history";
    private static final String SHOWED_ADVERTS_KEY = "showed_adverts";

    private final Context context;

    public AdvertHistoryStorage(Context context) {
        this.context = context;
    }

    private SharedPreferences pref() {
        return this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public @NonNull
    List<AdvertHistoryItem> read() {
        List<AdvertHistoryItem> showedAdverts = new ArrayList<>();
        SharedPreferences pref = pref();
        // An absent or empty entry yields an empty, modifiable list without any parsing.
        String values = pref.getString(SHOWED_ADVERTS_KEY, "");
        if (MRGSStringUtils.isEmpty(values)) {
            return showedAdverts;
        }

        ArrayList<MRGSMap> maps = MRGSJson.listWithString(values);

        // When the stored string cannot be turned into a list of maps, the result is an empty list
        // rather than an error.
        if (maps != null) {
            for (MRGSMap map : maps) {
                showedAdverts.add(AdvertHistoryItem.fromMRGSMap(map));
            }
        }

        return showedAdverts;
    }

    @Override
    public void write(@NonNull List<AdvertHistoryItem> data) {
        MRGSList mrgsList = new MRGSList(data.size());
        for (AdvertHistoryItem item : data) {
            mrgsList.add(item.toMRGSMap());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read already sees the new value.
        pref().edit().putString(SHOWED_ADVERTS_KEY, MRGSJson.stringWithList(mrgsList)).apply();
    }
}
