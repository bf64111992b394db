package statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {
    private final List<String> log = new ArrayList<>();

    private class Recorded extends ByteArrays {
        private final String name;
        private final int handles;
        ByteArrays next;

        Recorded(String name, int handles) {
            this.name = name;
            this.handles = handles;
        }

        @Override
        public void enter() {
            log.add("enter " + name);
        }

        @Override
        public void exit() {
            log.add("exit " + name);
        }

        @Override
        public boolean processMessage(Message message) {
            if (message.what != handles) {
                return false;
            }
            log.add(name + " handled " + message.what);
            if (next != null) {
                machine.transitionTo(next);
            }
            return true;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private StateMachine machine;

    @Test
    public void messagesBubbleToParentsAndTransitionsExitAndEnterInOrder() {
        machine = new StateMachine("test", Looper.getMainLooper()) {
        };
        Recorded root = new Recorded("root", 1);
        Recorded a = new Recorded("a", 2);
        Recorded b = new Recorded("b", 3);
        machine.addState(root);
        machine.addState(a, root);
        machine.addState(b, root);
        machine.setInitialState(a);
        a.next = b;
        machine.start();
        machine.sendMessage(1);
        machine.sendMessage(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(b, machine.getCurrentState());
        assertEquals(List.of("enter root", "enter a", "root handled 1", "a handled 2", "exit a", "enter b"), log);

        log.clear();
        machine.quit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("exit b", "exit root"), log);
        assertNull(machine.smHandler);
    }
}
