/*
 * A LinkedHashMap in access order holds the entries, and a running size total tracks them. put and
 * remove update the total under the lock, then call entryRemoved outside it. put ends by trimming
 * from the eldest end.
 */
package app.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache bounded by the sum of sizeOf over its entries. Putting past the
 * bound evicts the eldest entries; every entry that leaves is reported to entryRemoved.
 */
public class SizedLruCache<K, V> {

    /**
     * The third argument true orders by access, so get moves an entry to the end and iteration
     * starts at the least recently used one.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>(16, 0.75f, true);
    private final long maxSize;
    private long size;

    public SizedLruCache(long maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        V previous;
        synchronized (this) {
            // Adds the new value's size and subtracts the replaced one's. With the default size of
            // 1, a replacing put leaves the total unchanged, and with maxSize 3 a fourth new key
            // evicts the least recently used entry.
            size += sizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }
        trimToSize();
        return previous;
    }

    public V remove(K key) {
        V previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                size -= sizeOf(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }
        return previous;
    }

    private void trimToSize() {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // Stops once the total is within the bound, or when nothing is left to evict.
                if (size <= maxSize || map.isEmpty()) {
                    return;
                }
                Iterator<Map.Entry<K, V>> eldest = map.entrySet().iterator();
                Map.Entry<K, V> entry = eldest.next();
                key = entry.getKey();
                value = entry.getValue();
                eldest.remove();
                size -= sizeOf(key, value);
            }
            entryRemoved(true, key, value, null);
        }
    }

    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }

    protected long sizeOf(K key, V value) {
        return 1;
    }
}
