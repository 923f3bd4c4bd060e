/*
 * Map helpers: a strict lookup, a capacity estimate for hash maps, and a builder that fills an
 * insertion-ordered map from CachedMeasure pairs.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class MapsKt extends IntrinsicHelper {
    public static Object getValue(Object obj, Map map) {
        map.getClass();
        Object obj2 = map.get(obj);
        // containsKey tells a key mapped to null, which is returned, apart from a missing key,
        // which throws.
        if (obj2 != null || map.containsKey(obj)) {
            return obj2;
        }
        throw new NoSuchElementException("Key " + obj + " is missing in the map.");
    }

    public static int mapCapacity(int i) {
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        if (i < 1073741824) {
            // Sizes the map for a 0.75 load factor; for example, 10 gives (int)(13.33 + 1) = 14.
            return (int) ((i / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static Map mapOf(CachedMeasure... cachedMeasureArr) {
        // An empty array returns the shared EmptyMap, and a later pair with a duplicate key
        // overwrites the earlier one.
        if (cachedMeasureArr.length > 0) {
            LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity(cachedMeasureArr.length));
            putAll(linkedHashMap, cachedMeasureArr);
            return linkedHashMap;
        }
        return EmptyMap.INSTANCE;
    }

    public static final void putAll(HashMap map, CachedMeasure[] cachedMeasureArr) {
        for (CachedMeasure cachedMeasure : cachedMeasureArr) {
            map.put(cachedMeasure.first, cachedMeasure.second);
        }
    }
}
