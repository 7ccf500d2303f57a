package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

public class EngineTest {
    @Test(timeout = 10000)
    public void spawningIntoAFullParticlePoolReturns() {
        new ParticleSystem().emitDebris(10, 10, 8192 + 1);
    }

    @Test
    public void keyboardInitAfterReleasePollsAgain() throws Exception {
        Keyboard2.init();
        Keyboard2.release();
        Keyboard2.init();
        Field updatables = Textures.class.getDeclaredField("updatables");
        updatables.setAccessible(true);
        assertTrue(((List<?>) updatables.get(null)).contains(Keyboard2.getInstance()));
    }
}
