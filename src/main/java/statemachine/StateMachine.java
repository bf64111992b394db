/*
 * Runs a tree of ByteArrays states on one Handler. Callers register states with addState, pick
 * setInitialState and call start, which sizes the stacks and queues the init message ahead of
 * everything else. Each message goes up the active stack from the leaf until a state handles it;
 * then performTransitions applies any destState by exiting down to the common ancestor and
 * entering the new branch root first. quit queues a marked message that exits every state, drops
 * the queue and clears smHandler, after which sends are ignored.
 */
package statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import util.Logger2;

/**
 * A hierarchical state machine (the model of the platform's internal StateMachine): states are
 * added with an optional parent, messages go to the current state and up its parents until one
 * handles them, and transitionTo moves to another state after the current message, exiting and
 * entering the states between the two. Everything runs on the thread of smHandler.
 */
public class StateMachine {
    /**
     * Return values for ByteArrays.processMessage: NOT_HANDLED sends the message on to the parent
     * state.
     */
    public static final boolean HANDLED = true;
    public static final boolean NOT_HANDLED = false;
    /** what of the quit message (obj SmHandler.mSmHandlerObj). */
    public static final int SM_QUIT_CMD = -1;
    /** what of the message that enters the initial states (obj SmHandler.mSmHandlerObj). */
    public static final int SM_INIT_CMD = -2;

    public final String name;
    public SmHandler smHandler;
    private HandlerThread smThread;

    /** A machine with its own thread, named name. */
    protected StateMachine(String name) {
        this.name = name;
        this.smThread = new HandlerThread(name);
        this.smThread.start();
        this.smHandler = new SmHandler(this.smThread.getLooper(), this);
    }

    /** A machine running on the looper. */
    protected StateMachine(String name, Looper looper) {
        this.name = name;
        this.smHandler = new SmHandler(looper, this);
    }

    /**
     * Call before start(): the stacks are sized from the states registered at that moment.
     */
    public final void addState(ByteArrays state, ByteArrays parent) {
        this.smHandler.addState(state, parent);
    }

    public final void addState(ByteArrays state) {
        this.smHandler.addState(state, null);
    }

    /**
     * Must be a state added with addState; an unknown state leaves the active stack empty, so
     * enter() never runs and every message is dropped without unhandledMessage.
     */
    public final void setInitialState(ByteArrays initialState) {
        this.smHandler.initialState = initialState;
    }

    /** Moves to destState once the current message is processed. */
    public void transitionTo(ByteArrays destState) {
        // Only stores the target, and performTransitions applies it after the current message: of
        // several calls in one message the last wins, and a call from enter() or exit() during a
        // transition starts another round.
        this.smHandler.destState = destState;
    }

    /** Builds the state stacks and enters the initial state (first on the queue). */
    public void start() {
        SmHandler handler = this.smHandler;
        if (handler != null) {
            handler.completeConstruction();
        }
    }

    public final ByteArrays getCurrentState() {
        SmHandler handler = this.smHandler;
        // Null before start, while the stack index is -1, and after quit.
        if (handler == null || handler.mStateStackTopIndex < 0) {
            return null;
        }
        return handler.mStateStack[handler.mStateStackTopIndex].state;
    }

    public final String getName() {
        return this.name;
    }

    public final Handler getHandler() {
        return this.smHandler;
    }

    public final Message obtainMessage(int what) {
        return Message.obtain(this.smHandler, what);
    }

    /**
     * Every send reads smHandler once and silently drops the message after quit.
     */
    public void sendMessage(int what) {
        SmHandler handler = this.smHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what));
        }
    }

    public void sendMessage(int what, int arg1) {
        SmHandler handler = this.smHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, arg1, 0));
        }
    }

    public void sendMessage(int what, Object obj) {
        SmHandler handler = this.smHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    public void sendMessage(Message msg) {
        SmHandler handler = this.smHandler;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        SmHandler handler = this.smHandler;
        if (handler != null) {
            handler.sendMessageDelayed(Message.obtain(handler, what), delayMillis);
        }
    }

    public final void removeMessage(int what) {
        SmHandler handler = this.smHandler;
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public final boolean hasMessages(int what) {
        SmHandler handler = this.smHandler;
        return handler != null && handler.hasMessages(what);
    }

    /** Exits every active state after the messages already queued, then stops the machine. */
    public final void quit() {
        SmHandler handler = this.smHandler;
        if (handler != null) {
            // Queued behind the messages already waiting, so those are handled first; anything
            // queued after it is thrown away by quitNow.
            handler.sendMessage(handler.obtainMessage(SM_QUIT_CMD, SmHandler.mSmHandlerObj));
        }
    }

    /** No state up the parent chain handled the message. */
    protected void unhandledMessage(Message msg) {
        // Reached once per message, and only after every state up to the root returned false; the
        // default only logs.
        Logger2.debug(name, "unhandledMessage: " + messageToString(msg));
    }

    /** How a message is written in the machine's logs; machines name their own codes. */
    public String messageToString(Message msg) {
        return "what=" + msg.what;
    }

    /** Called on the machine's thread once it has quit. */
    protected void onQuitting() {
        Logger2.debug(name, "onQuitting");
    }

    final void onQuitDone() {
        // onQuitting runs first, still on the machine's thread and before the owned thread is
        // asked to stop.
        onQuitting();
        HandlerThread thread = this.smThread;
        if (thread != null) {
            thread.quitSafely();
            this.smThread = null;
        }
        // From here on every send is dropped, hasMessages is false, getCurrentState is null and
        // start() does nothing.
        this.smHandler = null;
    }

    /** The handler that runs the machine: the state tree, the active stack and transitions. */
    public static class SmHandler extends Handler {
        /** obj of the internal init and quit messages. */
        public static final Object mSmHandlerObj = new Object();

        public final StateMachine sm;
        public final HashMap<ByteArrays, StateInfo> mStateInfo = new HashMap<>();
        /** Active states, root first; mStateStackTopIndex is the current state. */
        public StateInfo[] mStateStack;
        /**
         * -1 means there is no active state: before start() and after quit.
         */
        public int mStateStackTopIndex = -1;
        /** States to enter, child first (filled while a transition is worked out). */
        public StateInfo[] mTempStateStack;
        public int mTempStateStackCount;
        public ByteArrays initialState;
        public ByteArrays destState;
        /**
         * Set only by the init message. completeConstruction queues it at the front, so messages
         * already waiting are handled after the initial states are entered, while any handled
         * before start() are logged and dropped.
         */
        public boolean isConstructionCompleted;
        public boolean hasQuit;

        /** A state with its parent in the tree; active while it is on the state stack. */
        public static class StateInfo {
            public ByteArrays state;
            public StateInfo parentStateInfo;
            public boolean active;
        }

        public SmHandler(Looper looper, StateMachine sm) {
            super(looper);
            this.sm = sm;
        }

        /**
         * A parent that is not yet registered is added as a root. Re-adding a state with the same
         * parent is allowed, and so is giving a parent to a former root: addState(B, A) registers
         * A with no parent, and a later addState(A, R) hangs A under R. Only replacing one
         * non-null parent with another throws.
         */
        public final StateInfo addState(ByteArrays state, ByteArrays parent) {
            StateInfo parentStateInfo = null;
            if (parent != null) {
                parentStateInfo = this.mStateInfo.get(parent);
                if (parentStateInfo == null) {
                    parentStateInfo = addState(parent, null);
                }
            }
            StateInfo stateInfo = this.mStateInfo.get(state);
            if (stateInfo == null) {
                stateInfo = new StateInfo();
                this.mStateInfo.put(state, stateInfo);
            }
            if (stateInfo.parentStateInfo != null && stateInfo.parentStateInfo != parentStateInfo) {
                throw new IllegalStateException("state " + state.getName() + " already added with another parent");
            }
            stateInfo.state = state;
            stateInfo.parentStateInfo = parentStateInfo;
            stateInfo.active = false;
            return stateInfo;
        }

        /** Sizes the stacks by the deepest parent chain and queues the init message first. */
        public final void completeConstruction() {
            int maxDepth = 0;
            for (StateInfo stateInfo : this.mStateInfo.values()) {
                int depth = 0;
                // Depth counts the state itself: a chain R, A, B gives B depth 3, so both stacks
                // get three slots.
                for (StateInfo info = stateInfo; info != null; info = info.parentStateInfo) {
                    depth++;
                }
                maxDepth = Math.max(maxDepth, depth);
            }
            this.mStateStack = new StateInfo[maxDepth];
            this.mTempStateStack = new StateInfo[maxDepth];
            // The stack is built now on the caller's thread, but enter() runs only when the init
            // message is handled on the machine's thread.
            setupInitialStateStack();
            sendMessageAtFrontOfQueue(obtainMessage(SM_INIT_CMD, mSmHandlerObj));
        }

        private void setupInitialStateStack() {
            StateInfo curStateInfo = this.mStateInfo.get(this.initialState);
            this.mTempStateStackCount = 0;
            while (curStateInfo != null) {
                this.mTempStateStack[this.mTempStateStackCount++] = curStateInfo;
                curStateInfo = curStateInfo.parentStateInfo;
            }
            this.mStateStackTopIndex = -1;
            moveTempStateStackToStateStack();
        }

        /** Copies the temp stack (child first) onto the state stack; returns the first new index. */
        public final int moveTempStateStackToStateStack() {
            // For example, top index 2 with temp stack [D, C] and count 2: startingIndex is 3, C
            // goes to slot 3 and D to slot 4, the top becomes 4, and 3 is returned so only C and D
            // are entered.
            int startingIndex = this.mStateStackTopIndex + 1;
            int i = this.mTempStateStackCount - 1;
            int j = startingIndex;
            while (i >= 0) {
                this.mStateStack[j] = this.mTempStateStack[i];
                j++;
                i--;
            }
            this.mStateStackTopIndex = j - 1;
            return startingIndex;
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.hasQuit) {
                return;
            }
            if (msg.what == SM_INIT_CMD && msg.obj == mSmHandlerObj) {
                this.isConstructionCompleted = true;
                invokeEnterMethods(0);
            } else if (!this.isConstructionCompleted) {
                Logger2.debug(sm.name, "message " + msg.what + " before the machine was started");
                return;
            } else if (msg.what == SM_QUIT_CMD && msg.obj == mSmHandlerObj) {
                quitNow();
                // Returns before performTransitions because the machine has exited every state and
                // cleared its tree.
                return;
            } else {
                processMsg(msg);
            }
            // Runs after init as well as after each message, so a transitionTo called from an
            // initial state's enter() is applied too.
            performTransitions();
        }

        private void processMsg(Message msg) {
            // With no active state the message vanishes without unhandledMessage.
            if (this.mStateStackTopIndex < 0) {
                return;
            }
            StateInfo curStateInfo = this.mStateStack[this.mStateStackTopIndex];
            // If the leaf returns false and its parent true, the walk stops at the parent; if
            // every state up to the root returns false, unhandledMessage is called once.
            while (!curStateInfo.state.processMessage(msg)) {
                curStateInfo = curStateInfo.parentStateInfo;
                if (curStateInfo == null) {
                    sm.unhandledMessage(msg);
                    break;
                }
            }
        }

        private void performTransitions() {
            ByteArrays dest = this.destState;
            while (dest != null) {
                this.destState = null;
                // For example, with active [R, A, B] and transitionTo(C) where C's parent is A:
                // the temp stack is [C], A is the common state, B exits, and C goes to slot 2 and
                // enters.
                StateInfo commonStateInfo = setupTempStateStackWithStatesToEnter(dest);
                invokeExitMethods(commonStateInfo);
                int startIndex = moveTempStateStackToStateStack();
                invokeEnterMethods(startIndex);
                dest = this.destState;
            }
        }

        /** Fills the temp stack with dest and its inactive parents; returns the first active one. */
        private StateInfo setupTempStateStackWithStatesToEnter(ByteArrays dest) {
            this.mTempStateStackCount = 0;
            // dest must have been added with addState.
            StateInfo curStateInfo = this.mStateInfo.get(dest);
            // The do-while always takes dest even when it is active, so a transition to the
            // current state exits and re-enters it; the result is null when no ancestor is active,
            // and then every active state exits.
            do {
                this.mTempStateStack[this.mTempStateStackCount++] = curStateInfo;
                curStateInfo = curStateInfo.parentStateInfo;
            } while (curStateInfo != null && !curStateInfo.active);
            return curStateInfo;
        }

        private void invokeExitMethods(StateInfo commonStateInfo) {
            // Exits leaf first down to, but not including, commonStateInfo; with null it empties
            // the stack.
            while (this.mStateStackTopIndex >= 0 && this.mStateStack[this.mStateStackTopIndex] != commonStateInfo) {
                ByteArrays curState = this.mStateStack[this.mStateStackTopIndex].state;
                curState.exit();
                this.mStateStack[this.mStateStackTopIndex].active = false;
                this.mStateStackTopIndex--;
            }
        }

        private void invokeEnterMethods(int stateStackEnteringIndex) {
            // Root first, so a parent's enter() runs before its child's; active is set only after
            // enter() returns.
            for (int i = stateStackEnteringIndex; i <= this.mStateStackTopIndex; i++) {
                this.mStateStack[i].state.enter();
                this.mStateStack[i].active = true;
            }
        }

        private void quitNow() {
            // Order matters: a pending transition is dropped, states exit leaf first, hasQuit
            // makes later handleMessage calls return at once, and the tree is cleared and every
            // queued or delayed message removed before onQuitDone releases the handler.
            this.destState = null;
            invokeExitMethods(null);
            this.hasQuit = true;
            this.mStateInfo.clear();
            removeCallbacksAndMessages(null);
            sm.onQuitDone();
        }
    }
}
