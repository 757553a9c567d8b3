/*
 * Converts between JSON text and the library's maps and lists by recursing over the org.json tree.
 * Parsing reads one value with JSONTokener and rebuilds it, turning objects into MRGSMap, arrays
 * into MRGSList and JSON null into Java null. Writing walks any Map or Collection back into
 * JSONObject and JSONArray. The public methods check the top-level shape and return null for a
 * wrong shape, for null input or for a JSON error.
 */
package ru.pelraro.mrgservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON text to and from MRGSMap / MRGSList. Parse and write failures give null.
 */
public class MRGSJson {

    public static MRGSMap mapWithString(String json) {
        Object value = parse(json);
        return value instanceof MRGSMap ? (MRGSMap) value : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> listWithString(String json) {
        Object value = parse(json);
        // Every parsed array is an MRGSList, an ArrayList<Object>, so the cast to the caller's
        // element type is not checked here.
        return value instanceof MRGSList ? (ArrayList<T>) value : null;
    }

    public static String stringWithMap(Map<?, ?> map) {
        return write(map);
    }

    public static String stringWithList(List<?> list) {
        return write(list);
    }

    private static Object parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            // nextValue reads only the first value, so any text after it is ignored.
            return fromJson(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            MRGSLog.d("MRGSJson cannot parse: " + e);
            return null;
        }
    }

    private static String write(Object value) {
        try {
            return value == null ? null : toJson(value).toString();
        } catch (JSONException e) {
            MRGSLog.error("MRGSJson cannot write", e);
            return null;
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            MRGSMap map = new MRGSMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            MRGSList list = new MRGSList(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes null, so a key holding JSON null stays in the map with a null
        // value.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned into text with String.valueOf, so a non-string key such as 5 is
                // written as "5".
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        // Other values go through JSONObject.wrap, and null is written as JSON null.
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }
}
