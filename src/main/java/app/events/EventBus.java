/*
 * Declares subscription by event class, where a subscriber may accept any supertype of that class.
 */
package app.events;

public interface EventBus {
    <T> void subscribe(Class<T> eventType,EventSubscriber<? super T> subscriber);
}
