/*
 * Engine checks: an overfull particle request must return, Keyboard2 must be polled again after
 * release and init, and two input listeners with the same timeout must both stay registered.
 * Keyboard2 is static, so each test undoes its registrations.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.lwjgl.opengl.Display;

public class EngineTest {
    @Test(timeout = 10000)
    public void spawningIntoAFullParticlePoolReturns() {
        // Asks for 8193 debris particles; the timeout fails the test if the call never returns.
        new ParticleSystem().emitDebris(10, 10, 8192 + 1);
    }

    @Test
    public void keyboardInitAfterReleasePollsAgain() throws Exception {
        Keyboard2.init();
        Keyboard2.release();
        Keyboard2.init();
        // Reads the private static updatables list of Textures by reflection, to check that the
        // keyboard is back in the list after release and init.
        Field updatables = Textures.class.getDeclaredField("updatables");
        updatables.setAccessible(true);
        assertTrue(((List<?>) updatables.get(null)).contains(Keyboard2.getInstance()));
    }

    /**
     * Always enabled, accepts every key, always ready, timeout 0: two of these have equal
     * timeouts.
     */
    private static InputListener gate() {
        return new InputListener() {
            public boolean isEnabled() { return true; }
            public boolean check(String key) { return true; }
            public int getTimeout() { return 0; }
            public boolean isReady(int key) { return true; }
        };
    }

    @Test
    public void listenersWithEqualTimeoutsStayApart() throws Exception {
        InputListener a = gate(), b = gate();
        ReplicatedStore store = new ReplicatedStore(true, null);
        Display.create();
        try {
            Keyboard2.init();
            Keyboard2.register(a);
            Keyboard2.register(b);
            // Registering b and then unregistering it must leave a in place to receive the text
            // "k" after one poll.
            Keyboard2.unregister(b);
            Keyboard2.setTextSource(store, 0);
            KeyResolver.register("k", "");
            store.putInt("k", 1);
            Keyboard2.getInstance().poll();
            assertEquals("k", Keyboard2.pollText(a));
        } finally {
            // Clears the text source and unregisters a, so the static keyboard does not keep them
            // for other tests.
            Keyboard2.setTextSource(null, 0);
            Keyboard2.unregister(a);
            Display.destroy();
        }
    }
}
