package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

/**
 * Small helpers of the service library: hashes, the file cipher, time, ids, HTTP query strings
 * and the user defaults kept in shared preferences.
 */
public class MRGS {
    private static final String USER_DEFAULTS = "MRGSUserDefaults";

    public static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes, so the digest of non-ASCII text is the same on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0..255, so every byte becomes two lowercase hex digits (byte -1
                // gives "ff"). The 16 digest bytes make 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            MRGSLog.error("MRGS.md5", e);
            // Failure gives null, not an empty string, so callers must check for null.
            return null;
        }
    }

    /**
     * XORs the data with the repeated key and wraps it in Base64.
     */
    public static byte[] encode(byte[] data, byte[] key) {
        // NO_WRAP keeps the output on one line, without the newline Base64 otherwise adds every 76
        // characters.
        return Base64.encode(xor(data, key), Base64.NO_WRAP);
    }

    /**
     * The reverse of encode; null when the data is not Base64.
     */
    public static byte[] decode(byte[] data, byte[] key) {
        try {
            // Works only with the same key that encode used. A different key still returns bytes,
            // but not the original ones.
            return xor(Base64.decode(data, Base64.NO_WRAP), key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: with a 3-byte key, data byte i = 3 uses key byte 0 (3 % 3).
            // Applying XOR twice with the same key restores the data.
            result[i] = key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    /**
     * Current time in whole Unix seconds.
     */
    public static int timeUnix() {
        // Dividing by 1000 drops the milliseconds: 12345678 ms gives 12345.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static String generateUniqueId() {
        // A random UUID, 36 characters with hyphens, different on every call.
        return UUID.randomUUID().toString();
    }

    /**
     * Builds "key=value&..." with URL-encoded parts; nested maps become prefix[key]=value.
     */
    public static String formatForHTTP(Map<?, ?> params, String prefix) {
        StringBuilder result = new StringBuilder();
        // A null map gives an empty string.
        if (params == null) {
            return "";
        }
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            // Nested keys build up: prefix "a" with key "b" gives "a[b]", and a map under that
            // gives "a[b][c]". The brackets are URL-encoded with the rest, so "a[b]=1" is sent as
            // "a%5Bb%5D=1".
            String key = prefix == null ? String.valueOf(entry.getKey()) : prefix + "[" + entry.getKey() + "]";
            Object value = entry.getValue();
            // A null value is sent as an empty string, giving "k=".
            String part = value instanceof Map ? formatForHTTP((Map<?, ?>) value, key)
                    : urlEncode(key) + "=" + urlEncode(value == null ? "" : String.valueOf(value));
            // An empty nested map gives an empty part, which is skipped so that no stray "&"
            // appears. Parts follow the map's iteration order.
            if (part.length() > 0) {
                result.append(result.length() > 0 ? "&" : "").append(part);
            }
        }
        return result.toString();
    }

    private static String urlEncode(String text) {
        try {
            // Form encoding, so spaces become "+".
            return URLEncoder.encode(text, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    private static SharedPreferences userDefaults() {
        return MRGService.getAppContext().getSharedPreferences(USER_DEFAULTS, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or defaultValue when nothing is stored under key.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getUserDefaults(String key, T defaultValue) {
        // Reads through getAll so that a value of any stored type comes back. Because the cast is
        // unchecked, a stored Integer asked for as a String throws ClassCastException only where
        // the caller uses it.
        Object value = userDefaults().getAll().get(key);
        return value != null ? (T) value : defaultValue;
    }

    /**
     * Keeps a String, Boolean, Integer, Long or Float; null removes the key.
     */
    public static void setUserDefaults(String key, Object value) {
        SharedPreferences.Editor editor = userDefaults().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value != null) {
            // Any other type, such as a Double, is stored as its string: 1.5 is stored as "1.5"
            // and comes back from getUserDefaults as a String.
            editor.putString(key, String.valueOf(value));
        } else {
            editor.remove(key);
        }
        // apply writes to disk in the background, while the new value is visible in memory at
        // once.
        editor.apply();
    }
}
