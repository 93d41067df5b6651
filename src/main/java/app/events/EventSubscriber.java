package app.events;

/**
 * Receives the events of the type it was subscribed for on an EventBus.
 */
public interface EventSubscriber<T> {
    void onEvent(T event);
}
