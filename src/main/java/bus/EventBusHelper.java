/*
 * Wraps the default EventBus instance with guarded register and unregister calls.
 */
package bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus. Registering a subscriber twice is allowed and does nothing.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * Unregistering a subscriber that isn't registered does nothing.
     */
    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * Delivers the event to the subscribers of its class on the default bus.
     */
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
