/*
 * Base state with empty hooks, so a subclass overrides only what it needs.
 */
package statemachine;

import android.os.Message;

/**
 * One state of a message-driven state machine (playtone.PlayToneStateMachine's BaseState and its
 * subclasses): the machine calls enter() when it moves into the state, exit() when it leaves it,
 * and processMessage for each message; false means "not handled here".
 */
public class ByteArrays {
    /** Hook run when the machine enters this state; a state without entry work keeps this. */
    public void enter() {
    }

    /** Hook run when the machine leaves this state; a state without exit work keeps this. */
    public void exit() {
    }

    /**
     * Returning false passes the message on to the parent state; this default handles nothing.
     */
    public boolean processMessage(Message message) {
        return false;
    }

    /** The state's simple name: the part of the class name after the last '$'. */
    public String getName() {
        String name = getClass().getName();
        // For example, a.b.Outer$Idle gives Idle; a top-level a.b.Idle has no '$', so lastIndexOf
        // returns -1 and the full name is returned.
        return name.substring(name.lastIndexOf('$') + 1);
    }
}
