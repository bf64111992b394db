/*
 * A process-wide singleton with a private constructor that answers isAgreed and holds static slots
 * for agreement observers and a change listener. The queue and listener are public statics;
 * nothing here notifies the observers, empties the queue or sets the listener.
 */
package privacy;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import app.helper.MelodyPreferences;

/**
 * Whether the user has agreed to the privacy statement (at least to the basic functions), and the
 * observers waiting for that agreement. MelodyPreferences installs the listener and drains the
 * queue when the agreement arrives.
 */
public final class PrivacyObservable extends Observable {
    /**
     * Created when the class loads, and the private constructor keeps it the only instance.
     */
    public static final PrivacyObservable INSTANCE = new PrivacyObservable();

    /**
     * Observers told once (with Boolean.TRUE) when the agreement arrives; guarded by itself.
     */
    public static final Queue<Observer> observers = new LinkedList<>();

    /**
     * Told whenever the stored privacy choices change; null until MelodyPreferences is loaded in
     * this process.
     */
    public static volatile PrivacyListener privacyListener;

    /** Reacts to a change of the stored privacy choices. */
    public interface PrivacyListener {
        /**
         * Takes no arguments, so a listener has to read the new choices from storage itself.
         */
        void doChange();
    }

    private PrivacyObservable() {
    }

    /**
     * True once the statement or the basic functions are accepted: until then nothing may touch
     * Bluetooth or the alive process's data.
     */
    public boolean isAgreed() {
        // Asks MelodyPreferences on every call rather than caching, so a change is seen at once.
        return MelodyPreferences.isBasicFunctionsAccepted();
    }
}
