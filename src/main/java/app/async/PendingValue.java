/*
 * Merges the AsyncValue and ValueProvider contracts, exposing a plain get() for the value.
 */
package app.async;

public interface PendingValue<V> extends AsyncValue<V>, app.function.ValueProvider<V> {
    V get();
}
