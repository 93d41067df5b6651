package app.async;

/**
 * A value that becomes available later; PendingValue adds the way to read it.
 */
public interface AsyncValue<V> {
}
