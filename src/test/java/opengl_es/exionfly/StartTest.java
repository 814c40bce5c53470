package opengl_es.exionfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Starts Game through the device stand-in (stubs/) and draws three title-menu frames.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsToTheTitleMenu() {
        Device device = new Device();
        device.start();
        device.frames(3);
        assertEquals(2, GameState.screenMode);
        assertTrue(device.lastDrawCalls > 0);
    }
}
