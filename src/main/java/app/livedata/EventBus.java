/*
 * Static, type-keyed event bus. Each subscriber pairs a consumer with an event class and an
 * Executor. post collects the matching subscribers under lock and then hands the event to each
 * one's executor wrapped in a DispatchTask, so consumers never run inside the lock or on the
 * posting thread unless their executor does so. register also drains the stickyEvents list:
 * matching pending events go to the new subscriber and are removed. Consumers are deduplicated by
 * equals.
 */
package app.livedata;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import app.dispatch2.DispatchTask;
import diagnosis.ValueHolder;
import util.Logger2;

public final class EventBus {
    /**
     * Guards both stickyEvents and subscribers, which are plain LinkedLists.
     */
    public static final Object lock = new Object();
    public static final List<ValueHolder<?>> stickyEvents = new LinkedList<>();
    public static final List<Subscriber<?>> subscribers = new LinkedList<>();

    /**
     * Matches are copied under the lock and dispatched after it is released, so an executor that
     * runs tasks inline cannot block other register or post calls. When no subscriber matches, the
     * event is logged and dropped, and post does not add it to stickyEvents.
     */
    public static void post(final ValueHolder<?> event) {
        List<Subscriber<?>> subscriberList;
        synchronized (lock) {
            subscriberList = null;
            for (Subscriber<?> subscriber : subscribers) {
                if (subscriber.matches(event)) {
                    if (subscriberList == null) {
                        subscriberList = new LinkedList<>();
                    }
                    subscriberList.add(subscriber);
                }
            }
        }
        if (subscriberList == null) {
            Logger2.log(Log.WARN, "EventBus", "post IGNORE for " + event.getClass());
            return;
        }
        for (Subscriber<?> subscriber : subscriberList) {
            subscriber.dispatch(event);
        }
    }

    public static <T extends ValueHolder<?>> void register(final Class<T> eventType,
                                                           final Consumer<T> consumer,
                                                           final Executor executor) {
        final int stickyCount;
        synchronized (lock) {
            for (Subscriber<?> subscriber : subscribers) {
                // A consumer that is already registered makes this call return silently, even if
                // it asks for a different type or executor, and any sticky events stay pending.
                if (subscriber.consumer.equals(consumer)) {
                    return;
                }
            }
            final Subscriber<T> subscriber = new Subscriber<>(consumer, eventType, executor);
            int count = 0;
            // hand pending sticky events to the new subscriber and drop them
            for (final var i = stickyEvents.iterator(); i.hasNext(); ) {
                final var event = i.next();
                if (subscriber.matches(event)) {
                    subscriber.dispatch(event);
                    count++;
                    i.remove();
                }
            }
            // The subscriber is added only after the sticky events are drained, inside the same
            // lock, so a concurrent post cannot slip in between.
            subscribers.add(subscriber);
            stickyCount = count;
        }
        Logger2.info("EventBus", "register " + describe(consumer)
                + " stickyCount=" + stickyCount + " for " + eventType);
    }

    public static <T extends ValueHolder<?>> void unregister(final Consumer<T> consumer) {
        final boolean result;
        synchronized (lock) {
            // Removes every entry whose consumer equals the argument. The result is true if at
            // least one was removed.
            result = subscribers.removeIf(i -> i.consumer.equals(consumer));
        }
        Logger2.info("EventBus", "unregister " + describe(consumer) + " result=" + result);
    }

    public static final class Subscriber<T extends ValueHolder<?>> {
        public final Consumer<T> consumer;
        public final Executor executor;
        public final Class<T> eventType;

        @SuppressWarnings("SameParameterValue")
        public Subscriber(final Consumer<T> consumer,
                          final Class<T> eventType,
                          final Executor executor) {
            this.consumer = consumer;
            this.executor = executor;
            this.eventType = eventType;
        }

        public boolean matches(final Object event) {
            // Uses isInstance, so subclasses of eventType also match and a null event never
            // matches.
            return eventType.isInstance(event);
        }

        @SuppressWarnings("unchecked")
        public void dispatch(final Object event) {
            // Only queues the work. The consumer runs on whatever thread the executor chooses.
            executor.execute(new DispatchTask(this, event, 7));
        }
    }

    /**
     * Class name and identity hash of a subscriber, for the register/unregister log lines.
     */
    private static String describe(Object object) {
        return object == null ? "null" : object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }
}
