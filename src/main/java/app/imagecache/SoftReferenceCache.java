/*
 * Wraps values in SoftReferences, which the garbage collector may clear under memory pressure.
 */
package app.imagecache;

import java.lang.ref.SoftReference;

public class SoftReferenceCache<K, V> extends ReferenceCache<K, V, SoftReference<V>> {

    @Override
    protected SoftReference<V> createReference(V value) {
        return new SoftReference<>(value);
    }

}
