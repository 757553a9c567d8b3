/*
 * Looks up the raw resource by name, parses it as JSON and flattens each section into
 * string-valued bundles. Any failure in reading or parsing is logged rather than thrown, and the
 * bundles keep whatever was set before the failure.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Reads the settings file shipped with the app (res/raw/mrgservice.json):
 * "options" (billing store, push icons...) and "externalSDKParams", one object per SDK name.
 * A missing or broken file gives empty bundles.
 */
public class MRGSSettings {

    private static final String SETTINGS_FILE = "mrgservice";

    private Bundle options = new Bundle();
    private Bundle externalSDKParams = new Bundle();

    public void readSettingFile(Context context) {
        try {
            int id = context.getResources().getIdentifier(SETTINGS_FILE, "raw", context.getPackageName());
            // getIdentifier returns 0 for a missing resource, openRawResource then throws, and the
            // catch below turns that into a log line.
            MRGSMap settings = MRGSJson.mapWithString(new String(MRGSFileManager.read(context.getResources().openRawResource(id)), "UTF-8"));
            options = toBundle((MRGSMap) settings.get("options", new MRGSMap()));
            externalSDKParams = new Bundle();
            MRGSMap sdks = (MRGSMap) settings.get("externalSDKParams", new MRGSMap());
            for (Map.Entry<Object, Object> sdk : sdks.entrySet()) {
                // Each SDK's value must be a JSON object; any other value makes the cast throw and
                // ends the loop.
                externalSDKParams.putBundle(sdk.getKey().toString(), toBundle((MRGSMap) sdk.getValue()));
            }
        } catch (Throwable e) {
            MRGSLog.error("MRGSSettings could not read the settings file: " + e);
        }
    }

    private static Bundle toBundle(MRGSMap map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            // Values are stored as text: a number 1 becomes "1", a nested object becomes its
            // toString, and null becomes "null".
            bundle.putString(entry.getKey().toString(), String.valueOf(entry.getValue()));
        }
        return bundle;
    }

    public Bundle getOptions() {
        return options;
    }

    public Bundle getExternalSDKParams() {
        return externalSDKParams;
    }
}
