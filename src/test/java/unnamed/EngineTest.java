package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.lwjgl.opengl.Display;

public class EngineTest {
    @Test(timeout = 10000)
    public void spawningIntoAFullParticlePoolReturns() {
        new ParticleSystem().emitDebris(10, 10, 8192 + 1);
    }

    @Test
    public void keyboardInitAfterReleasePollsAgain() throws Exception {
        KeyInput.init();
        KeyInput.release();
        KeyInput.init();
        Field updatables = Textures.class.getDeclaredField("updatables");
        updatables.setAccessible(true);
        assertTrue(((List<?>) updatables.get(null)).contains(KeyInput.getInstance()));
    }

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
            KeyInput.init();
            KeyInput.register(a);
            KeyInput.register(b);
            KeyInput.unregister(b);
            KeyInput.setTextSource(store, 0);
            KeyResolver.register("k", "");
            store.putInt("k", 1);
            KeyInput.getInstance().poll();
            assertEquals("k", KeyInput.pollText(a));
        } finally {
            KeyInput.setTextSource(null, 0);
            KeyInput.unregister(a);
            Display.destroy();
        }
    }
}
