/*
 * Supplies a value of type V on demand through get.
 */
package app.function;

public interface ValueProvider<V> {
    V get();
}
