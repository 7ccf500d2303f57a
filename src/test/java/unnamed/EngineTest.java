package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class EngineTest {
    @Test(timeout = 10000)
    public void spawningIntoAFullParticlePoolReturns() {
        new ParticleSystem().emitDebris(10, 10, 8192 + 1);
    }
}
