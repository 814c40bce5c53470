/*
 * Robolectric tests that run Game through a Device helper, which starts the activity, sends
 * touches and draws frames. The tests check combat results by reading GameRenderer's private
 * fields through reflection and checking MediaPlayer states through shadows. setUp saves the map
 * once, then fills it with open ground before each test; restoreLevel copies the saved map back
 * after each test. Static GameState values are reset before each test because they outlive a
 * single Game. Most checks poll with until, running frames up to a limit rather than counting on
 * an exact frame.
 */
package opengl_es.exionfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

// Combat jobs through Game on the device stand-in: firing, enemies, hits and H.Q.s,
// repair pads, level clear and the HUD. Each test flies over a level of open ground (23) that
// holds only the cells it needs; the plane starts over (39, 2) flying toward row 0.
@RunWith(RobolectricTestRunner.class)
public class CombatTest {
    /**
     * A static copy of the map taken once for the whole class, because tileMap is static and setUp
     * overwrites it.
     */
    private static byte[][] level;
    private Device d;

    @Before
    public void setUp() {
        // The copy is taken only on the first call, before any test has filled the map; a later
        // copy would save a filled map.
        if (level == null) {
            level = new byte[LevelMap.tileMap.length][];
            // Each row is cloned so the saved copy shares no arrays with tileMap.
            for (int r = 0; r < level.length; r++) level[r] = LevelMap.tileMap[r].clone();
        }
        for (byte[] row : LevelMap.tileMap) Arrays.fill(row, (byte) 23);
        // Statics keep their values across tests in the same JVM, so each one the tests depend on
        // is put back to a known start.
        GameState.screenMode = 2;
        GameState.altMode = GameState.lightOn = GameState.extendedHud = GameState.showFps = false;
        GameState.firing = false;
        // Three reserve repairs, so the pad test can see the edge pad take one (3 to 2).
        GameState.spareRepairs = 3;
        GameState.adClickPoints = 0;
        // A fresh empty table, so the level-clear test's score of 10 lands at [0][0].
        GameState.highScores = new int[5][4];
    }

    @After
    public void restoreLevel() {
        // The map is cloned again so that changes made by the next test cannot reach the saved
        // copy.
        for (int r = 0; r < level.length; r++) LevelMap.tileMap[r] = level[r].clone();
    }

    // Starts Game, taps New Game and draws n frames more (flight begins about 20 frames in).
    private void fly(int n) {
        // A new Device for every call, so no touch or frame state carries over between tests.
        d = new Device();
        d.start();
        d.frames(3);
        // (139, 136) is the New Game tile, the same point FlightTest's newGame taps.
        d.touch(MotionEvent.ACTION_DOWN, 139, 136);
        d.touch(MotionEvent.ACTION_UP, 139, 136);
        d.frames(n);
    }

    private boolean until(BooleanSupplier done, int max) {
        // The condition is checked before each frame, so a condition that is already true costs no
        // frame. The final check is returned so that callers can assert it.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) d.frame();
        return done.getAsBoolean();
    }

    // Reads (or first sets) a private field.
    private static Object get(Object o, String name, Object... value) {
        try {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // When a value is given, the field is set first and the new value is returned. Any
            // reflection failure becomes an AssertionError, which fails the test.
            if (value.length > 0) f.set(o, value[0]);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object r(String name) {
        return get(GameRenderer.instance, name);
    }

    private static DisplayObject player() {
        return (DisplayObject) r("player");
    }

    private static DisplayObject actor(int type) {
        // Returns the first actor of that type in actors, or null when there is none.
        for (Object o : (List<?>) r("actors")) if (((DisplayObject) o).type == type) return (DisplayObject) o;
        return null;
    }

    // Every sound is started and paused once at load; any later start leaves PAUSED.
    private static boolean played(int... ids) {
        // Any listed sound that is not PAUSED counts, so played(5, 6, 7) is true if just one of
        // them has played.
        for (int i : ids) if (shadowOf(GameRenderer.sounds[i]).getState() != ShadowMediaPlayer.State.PAUSED) return true;
        return false;
    }

    private void fire(boolean on) {
        // (560, 420) is the fire button: ACTION_DOWN holds it, ACTION_UP releases it.
        d.touch(on ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 560, 420);
    }

    @Test
    public void fireButtonShootsBurstsThatFlyAheadAndVanish() {
        // 25 frames puts the plane past the start of flight before the button is pressed.
        fly(25);
        fire(true);
        d.frames(2);
        List<?> shots = (List<?>) r("bullets");
        assertFalse(shots.isEmpty());
        // The first shot is more than one unit further along z than the plane, which is the
        // direction of flight.
        assertTrue(((DisplayObject) shots.get(0)).position.z > player().position.z + 1);
        // The first burst plays sound 1 and not sound 0.
        assertTrue(played(1));
        assertFalse(played(0));
        // a burst is eight shots, then the gun waits; the next burst plays the other sound
        d.frames(14);
        // After 16 frames of holding the button, the list holds exactly the eight shots of the
        // first burst.
        assertEquals(8, shots.size());
        assertTrue(until(() -> played(0), 15));
        fire(false);
        // After release, every shot must leave the list within 90 frames.
        assertTrue(until(shots::isEmpty, 90));
    }

    // A drawn quad's right (column 0) and up (column 1) axes are unit length and at right angles.
    private static boolean facesTheEye(DisplayObject a) {
        // The matrix is read as column-major 4 x 4, so column 0 is m[0..3] and column 1 is
        // m[4..7].
        float[] m = a.modelMatrix;
        // The first term is the squared length of column 1, which must be within 0.01 of 1. The
        // second is the dot product of columns 0 and 1, which must be within 0.01 of 0. The
        // identity matrix gives 1 and 0; the length of column 0 is not checked.
        return Math.abs(m[4] * m[4] + m[5] * m[5] + m[6] * m[6] - 1) < 0.01f
                && Math.abs(m[0] * m[4] + m[1] * m[5] + m[2] * m[6]) < 0.01f;
    }

    @Test
    public void shotsAndDebrisTrailsTurnAboutTheirAxisToFaceTheEye() {
        // A target of type 9 three rows ahead of the plane's starting row, in its column.
        LevelMap.tileMap[36][2] = 9;
        fly(22);
        fire(true);
        d.frames(3);
        DisplayObject shot = (DisplayObject) ((List<?>) r("bullets")).get(0);
        assertTrue(facesTheEye(shot));
        // the target's explosion throws debris, whose trails are type 55 bars
        assertTrue(until(() -> LevelMap.tileMap[36][2] == 110, 100));
        fire(false);
        List<DisplayObject> bars = new ArrayList<DisplayObject>();
        assertTrue(until(() -> {
            bars.clear();
            for (Object o : (List<?>) r("activeObjects")) {
                DisplayObject a = (DisplayObject) o;
                // Only type 55 bars whose matrix has 1 as its last element are collected, and each
                // of them must face the eye.
                if (a.type == 55 && a.modelMatrix[15] == 1) bars.add(a);
            }
            return !bars.isEmpty();
        }, 40));
        for (DisplayObject bar : bars) assertTrue(facesTheEye(bar));
    }

    @Test
    public void debrisShrinksNearTheEyeWhateverObjectCameBefore() {
        fly(22);
        // scatter far ahead, then a debris piece at the plane, 2 to 3 units from the eye
        List<Object> objects = (List<Object>) r("activeObjects");
        // Index 0 gets an object 40 units ahead of the plane in z, so something far away is
        // handled just before the debris.
        objects.add(0, new DisplayObject(GameState.add(player().position, new Vector3(0, 0, 40)), (byte) 23));
        // Type 45 debris at the plane's position, placed next in the list.
        DisplayObject debris = new DisplayObject(player().position, (byte) 45);
        objects.add(1, debris);
        d.frame();
        // One frame must set scale.x to exactly 0.69 of scaleSecondary.x, whatever object came
        // before it in the list.
        assertEquals(debris.scaleSecondary.x * 0.69f, debris.scale.x, 1e-6f);
    }

    @Test
    public void fightersAndEmplacementsAttackAndHitsWarnAbove80Percent() {
        // Cell (35, 3) gets 121 and cell (36, 2) gets 3, just ahead of the plane's start at (39,
        // 2).
        LevelMap.tileMap[35][3] = 121;
        LevelMap.tileMap[36][2] = 3;
        fly(22);
        DisplayObject fighter = actor(1);
        // 79.5 is just under the 80 percent line, so one more hit crosses it.
        player().damage = 79.5f;
        // Waits until the fighter is above y 2.2 and its shape has left 1.
        assertTrue(until(() -> fighter.position.y > 2.2f && fighter.shape != 1, 40));
        assertTrue(until(() -> played(26) && played(27), 120));
        assertTrue(until(() -> player().damage > 80, 120));
        // The hits must have started at least one of sounds 5 to 10.
        assertTrue(played(5, 6, 7, 8, 9, 10));
        assertTrue((Boolean) r("alertActive"));
        // Crossing 80 shows the alert, with damageMessage as its id.
        assertEquals(GameState.damageMessage, r("alertId"));
        // no reserve repair left: the warning comes as a long Toast
        GameState.spareRepairs = 0;
        player().damage = 85;
        get(GameRenderer.instance, "damageWarned", false);
        assertTrue(until(() -> player().damage > 85, 120));
        // The Toast carries damageWarnings[0].
        assertEquals(GameState.damageWarnings[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shotsDamageTheHqShowItsStrengthAndDestroyItForItsBonus() {
        // Cell (36, 2) gets 114, which gives an actor of type 7 read as hq below; cell (10, 0)
        // gets 6.
        LevelMap.tileMap[36][2] = 114;
        LevelMap.tileMap[10][0] = 6;
        fly(22);
        // Sets the plane's height to 4.5 before firing at the H.Q.
        player().position.y = 4.5f;
        DisplayObject hq = actor(7);
        fire(true);
        // lifetime is read as the H.Q.'s strength: the test waits for it to drop below 3000 while
        // firing.
        assertTrue(until(() -> hq.lifetime < 3000, 100));
        assertTrue((Boolean) r("hqStrengthActive"));
        assertEquals(GameState.baseStrengthCaption, r("hqStrengthId"));
        // The strength text is two digits from 90 to 99 followed by a percent sign, for example
        // 97%.
        assertTrue(((String) r("hqStrengthText")).matches("9\\d%"));
        assertEquals(GameState.baseHitMessage, r("messageOneId"));
        // Cutting lifetime to 30 lets the ongoing fire finish the H.Q. within 40 frames, which
        // shows as shape 6.
        hq.lifetime = 30;
        assertTrue(until(() -> hq.shape == 6, 40));
        d.frames(2);
        // The destroyed H.Q. brings the score to exactly 3000; the score text shows it, and cell
        // (36, 2) becomes 117.
        assertEquals(3000, r("score"));
        assertEquals("Score: 3000", r("stringText"));
        assertEquals(117, LevelMap.tileMap[36][2]);
        assertEquals(GameState.baseDestroyedMessage, r("alertId"));
        assertTrue(played(14, 15, 16));
    }

    @Test
    public void padsRepairAndCountCheckpointsInsideButSpendReservesOutside() {
        // row 39 is the map's edge: a pad there is outside the checkpoint area
        LevelMap.tileMap[39][2] = 30;
        // A second pad two rows ahead of the start, inside the area where checkpoints count.
        LevelMap.tileMap[37][2] = 30;
        // fly(0) starts the checks right after New Game, because the plane starts over the edge
        // pad.
        fly(0);
        assertTrue(until(() -> GameState.spareRepairs == 2, 40));
        assertEquals(GameState.reserveRepairMessage, r("messageOneId"));
        // The edge pad takes a reserve but stays in the map as 30.
        assertEquals(30, LevelMap.tileMap[39][2]);
        assertTrue(played(18));
        // Damage is raised to 50 before the inner pad, which must bring it to 0.
        player().damage = 50;
        // Once used, the inner pad's cell becomes open ground, 23.
        assertTrue(until(() -> LevelMap.tileMap[37][2] == 23, 80));
        assertEquals(0f, player().damage, 0f);
        assertEquals(1, r("cptValue"));
        assertEquals(25, r("bonusPoints"));
        // Reserves stay at 2: the inner pad repairs without spending one, and it counts checkpoint
        // 1 with 25 bonus points.
        assertEquals(2, GameState.spareRepairs);
        assertEquals(GameState.checkpointMessage, r("messageOneId"));
        assertEquals(GameState.repairedMessage, r("alertId"));
    }

    @Test
    public void destroyingTheLastTargetClearsTheLevelAndSavesTheResult() throws Exception {
        // The level's only target, three rows ahead; destroying it clears the level.
        LevelMap.tileMap[36][2] = 9;
        fly(22);
        fire(true);
        assertTrue(until(() -> LevelMap.tileMap[36][2] == 110, 100));
        // The target alone is worth 10 points.
        assertEquals(10, r("score"));
        assertTrue((Boolean) r("alertVisible"));
        assertEquals(GameState.clearMessage, r("messageOneId"));
        assertEquals(GameState.missionCompleteMessage, r("alertId"));
        // The clear enters 10 in the high-score table at once.
        assertEquals(10, GameState.highScores[0][0]);
        // The first int of the high-score file must already be 10.
        try (DataInputStream in = new DataInputStream(d.activity.openFileInput("ExionFly_v1.00_HS"))) {
            assertEquals(10, in.readInt());
        }
    }

    @Test
    public void hudDrawsItsPartsMessagesStatsPanelAndFps() {
        // A target two rows ahead in the plane's column, so flying straight runs into it; cell
        // (10, 0) gets 6.
        LevelMap.tileMap[37][2] = 9;
        LevelMap.tileMap[10][0] = 6;
        // 7 points, which the stats panel must show later.
        GameState.adClickPoints = 7;
        fly(22);
        // running into the target damages the plane and row 0 tells it
        assertTrue(until(() -> "Damage: 10%".equals(r("stringText")), 80));
        assertTrue((Boolean) r("stringMode"));
        List<Integer> bound = new ArrayList<Integer>();
        // A dynamic proxy over GL10 and GL11 records the texture id (the second argument) of every
        // glBindTexture call, then passes each call on to d.gl.gl. This lets one real frame be
        // drawn while its binds are recorded.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
                (p, m, a) -> {
                    if (m.getName().equals("glBindTexture")) bound.add((Integer) a[1]);
                    return m.invoke(d.gl.gl, a);
                });
        // One extra frame, drawn directly through the proxy on the test thread.
        GameRenderer.instance.onDrawFrame(gl);
        // The renderer's array of texture ids; the slot numbers below index into it.
        int[] ids = (int[]) r("textureIds");
        // arrow and fire buttons, heading strip, damage bar, four power-up lights (all off)
        for (int t : new int[] { 45, 46, 50, 104 }) assertTrue("texture " + t, bound.contains(ids[t]));
        // Slot 109 must be bound exactly four times.
        assertEquals(4, bound.stream().filter(b -> b == ids[109]).count());
        // the top-right button: light on, then (after the camera blend) off opens the stats panel
        d.touch(MotionEvent.ACTION_DOWN, 720, 60);
        d.touch(MotionEvent.ACTION_UP, 720, 60);
        // 25 frames let the camera change finish before the second tap on the same button.
        d.frames(25);
        d.touch(MotionEvent.ACTION_DOWN, 720, 60);
        d.touch(MotionEvent.ACTION_UP, 720, 60);
        assertTrue((Boolean) r("statsOverlayShown"));
        assertEquals("AdClick Points: 7", r("statusText"));
        GameState.showFps = true;
        d.frames(2);
        // With showFps on, the text renderer's string is digits followed by AVG, for example
        // 60AVG.
        assertTrue(((String) get(r("textRenderer"), "text")).matches("\\d+AVG"));
    }
}
