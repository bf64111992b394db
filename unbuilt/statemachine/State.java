package statemachine;

import android.os.Message;

/**
 * One state of a StateMachine. enter runs when the state becomes active, exit when it is left;
 * processMessage returns true when the message was handled, false to pass it to the parent.
 */
public class State {
    public void enter() {
    }

    public void exit() {
    }

    public boolean processMessage(Message msg) {
        return StateMachine.NOT_HANDLED;
    }

    /** The simple class name (after the last '$' for inner classes). */
    public String getName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('$') + 1);
    }
}
