package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Ids kept for this install. The GDPR hash is made once and kept in preferences.
 */
public class MRGSIDCache {

    private static final String PREF_NAME = "mrgs.ids";
    private static final String KEY_GDPR_HASH = "gdpr_hash";

    /**
     * Empty while there is no app context to keep the hash in.
     */
    public static synchronized Optional<String> getGDPRHash() {
        // Synchronized so two first calls cannot both make and keep different hashes. Once kept,
        // the same hash is returned on every call until the app's data is cleared.
        Context context = MRGService.getAppContext();
        if (context == null) {
            return Optional.empty();
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String hash = preferences.getString(KEY_GDPR_HASH, null);
        if (hash == null) {
            hash = MRGS.generateUniqueId();
            // apply writes in the background, but the in-memory preferences already hold the hash
            // for the next call.
            preferences.edit().putString(KEY_GDPR_HASH, hash).apply();
        }
        return Optional.of(hash);
    }
}
