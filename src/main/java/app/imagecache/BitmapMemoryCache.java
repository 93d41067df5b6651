/*
 * Two-tier image cache in which a size-bounded LRU holds strong entries weighted by their byte
 * count. Entries the LRU evicts fall into a soft-reference map, and lookup promotes them back to
 * the LRU on a hit.
 */
package app.imagecache;

import app.cache.SizedLruCache;

class BitmapMemoryCache extends SizedLruCache<String, ImageTask> {

    private SoftReferenceCache<String, ImageTask> softCache = new SoftReferenceCache<>();

    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted,
                              String key, ImageTask oldValue, ImageTask newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Only size evictions are kept softly; explicit removals and replacements are dropped.
        if( evicted ) {
            softCache.put(key, oldValue);
        }
    }

    public ImageTask lookup(String key) {
        ImageTask t = get(key);
        if( t != null ) {
            return t;
        } else {
            t = softCache.remove(key);
            if(t != null) {
                // Re-inserting the entry may evict other entries, which then move into the soft
                // map.
                put(key, t);
            }
            return t;
        }

    }

    public void putSoft(String key, ImageTask task) {
        softCache.put(key, task);
    }

    @Override
    protected long sizeOf(String key, ImageTask value) {
        return value.getByteCount();
    }

}
