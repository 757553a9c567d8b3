/*
 * Stand-in for the obfuscated androidx SimpleArrayMap the support screen's PermissionUtils uses;
 * it is the real androidx.collection.SimpleArrayMap under this name.
 */
package b.e;

import androidx.collection.SimpleArrayMap;

public class i<K, V> extends SimpleArrayMap<K, V> {

    public i(int capacity) {
        super(capacity);
    }
}
