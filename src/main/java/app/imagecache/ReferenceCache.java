/*
 * Maps keys to references to values in a synchronized Hashtable. put and remove return null both
 * when the key is absent and when the referent has already been cleared.
 */
package app.imagecache;

import java.lang.ref.Reference;
import java.util.Hashtable;

public abstract class ReferenceCache<K, V, R extends Reference<V>> {

	Hashtable<K, R> map = new Hashtable<>();

	protected abstract R createReference(V value);

	public V put(K key, V value) {
		R old = map.put(key, createReference(value));
		return old == null ? null : old.get();
	}

	public V remove(K key) {
		R old = map.remove(key);
		return old == null ? null : old.get();
	}

}
