package ru.pelraro.mrgservice;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * A list of JSON-like values that can be kept in a file as a JSON array.
 */
public class MRGSList extends ArrayList<Object> {

    public MRGSList() {
        super();
    }

    public MRGSList(int capacity) {
        super(capacity);
    }

    /**
     * The list saved at path, or null when the file is missing or not a JSON array.
     */
    public static MRGSList open(String path) {
        byte[] bytes = MRGSFileManager.readFile(path);
        if (bytes == null) {
            return null;
        }
        // A file holding a JSON object or unparsable text gives null, just as a missing file does.
        // The bytes are read as UTF-8, matching save.
        return (MRGSList) MRGSJson.<Object>listWithString(new String(bytes, Charset.forName("utf-8")));
    }

    public boolean save(String path) {
        String json = MRGSJson.stringWithList(this);
        // False when the list cannot be written as JSON or the file cannot be written.
        return json != null && MRGSFileManager.writeFile(json.getBytes(Charset.forName("utf-8")), path);
    }
}
