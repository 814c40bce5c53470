/*
 * Robolectric tests of flight control and map streaming. Each test starts Game through Device and
 * taps New Game. It then sends touches, key events, tilt and trackball input, and checks
 * GameRenderer's private state by reflection. reset puts statics back before each test, including
 * a Random seeded with 6 and the level map, which is saved once and restored from that copy every
 * time. The tests treat screenMode 6 as flight and 2 as the menu. tapTo6, checkGrid and loop hold
 * the multi-step checks.
 */
package opengl_es.exionfly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Flight: Game started by the device stand-in, New Game tapped on the menu, then touches
// on the 5 x 4 grid (800 x 480), keys and sensor readings to the activity, frames as the GL thread.
@RunWith(RobolectricTestRunner.class)
public class FlightTest {
    /**
     * A copy of the map taken at the first reset, before any test has changed tileMap.
     */
    private static byte[][] level;
    private Device d;

    @Before
    public void reset() {
        GameState.screenMode = 2;
        // The touch, mode, points and high-score statics outlive a single Game, so each one is put
        // back here.
        GameState.touchReleased = true;
        GameState.altMode = GameState.extendedHud = GameState.adsEnabled = false;
        GameState.adClickPoints = 0;
        GameState.highScores = new int[5][4];
        // Seed 6 makes the random choices the same on every run, so checks tied to frame counts
        // repeat.
        GameState.random = new Random(6);
        // Game.offset starts each test at -2000; the tilt test expects the first reading to change
        // it to 45.
        Game.offset = -2000f;
        if (level == null) {
            level = new byte[LevelMap.tileMap.length][];
            for (int r = 0; r < level.length; r++) level[r] = LevelMap.tileMap[r].clone();
        }
        // The map is restored before every test rather than after, so even a test that failed
        // midway leaves the next test the shipped map.
        for (int r = 0; r < level.length; r++) LevelMap.tileMap[r] = level[r].clone();
    }

    private static Field field(String name) throws Exception {
        // Looks only among GameRenderer's own declared fields; the callers read the field from
        // GameRenderer.instance.
        Field f = GameRenderer.class.getDeclaredField(name); f.setAccessible(true); return f;
    }

    private static Object get(String name) throws Exception {
        return field(name).get(GameRenderer.instance);
    }

    private static int num(String name) throws Exception {
        // Number covers int, long and float fields; a float is truncated toward zero.
        return ((Number) get(name)).intValue();
    }

    // The map row under the plane: the last row at z 0, one less every 6 units.
    private int rowUnder() throws Exception {
        // For example, with 40 rows and z 18 this gives 39 - 3 = 36. A z of 15 gives the same row,
        // because 15 / 6 = 2.5 rounds to 3.
        return LevelMap.tileMap.length - 1 - Math.round(player().position.z / 6);
    }

    private static boolean any(String list, Predicate<DisplayObject> p) throws Exception {
        // The list is a raw Vector, so each element is cast to DisplayObject; the loop returns
        // true on the first match.
        for (Object o : (Vector) get(list)) if (p.test((DisplayObject) o)) return true;
        return false;
    }

    private DisplayObject player() throws Exception {
        return (DisplayObject) get("player");
    }

    /** Taps a menu tile and runs frames until flight starts; true if the start sound played then. */
    private boolean tapTo6(float x, float y) {
        d.touch(MotionEvent.ACTION_DOWN, x, y);
        d.touch(MotionEvent.ACTION_UP, x, y);
        // At most 60 frames; the assert below fails if flight has not begun by then.
        for (int i = 0; i < 60 && GameState.screenMode != 6; i++) d.frame();
        assertEquals(6, GameState.screenMode);
        // Reports whether sound 25 is playing at the moment flight begins.
        return GameRenderer.sounds[25].isPlaying();
    }

    private boolean newGame() {
        d = new Device();
        d.start();
        d.frames(2);
        return tapTo6(139, 136);
    }

    private void tap(float x, float y) {
        d.touch(MotionEvent.ACTION_DOWN, x, y);
        d.touch(MotionEvent.ACTION_UP, x, y);
    }

    private void key(int code, int repeat) {
        long t = SystemClock.uptimeMillis();
        // A negative repeat sends ACTION_UP; otherwise it sends ACTION_DOWN with that repeat
        // count, 0 for a first press. Both timestamps are the current uptime.
        d.activity.dispatchKeyEvent(new KeyEvent(t, t, repeat < 0 ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN, code, Math.max(repeat, 0)));
    }

    // Every cell sits where nextTile puts offset (ix, iy): x = scrollX - 6ix, z = scrollZ - 6iy (decor
    // 23 within 2), and a holder's object inside the map carries map cell (mapRow+iy, mapColumn+ix).
    private void checkGrid() throws Exception {
        Vector grid = (Vector) get("cellGrid");
        // A 9 x 9 grid around the plane: index k maps to ix = k % 9 - 4 and iy = k / 9 - 4, each
        // from -4 to 4. For example, k = 0 is (-4, -4) and k = 40 is the centre (0, 0).
        assertEquals(81, grid.size());
        int sx = num("scrollX"), sz = num("scrollZ"), row = num("mapRow"), col = num("mapColumn");
        // Collects actors, activeObjects, activeList and sceneObjects into one list, where a
        // removed cell's partner must be found; activeObjects is also kept apart as decor.
        Vector decor = (Vector) get("activeObjects"), lists = new Vector((Vector) get("actors"));
        lists.addAll(decor);
        lists.addAll((Vector) get("activeList"));
        lists.addAll((Vector) get("sceneObjects"));
        for (int k = 0; k < 81; k++) {
            int ix = k % 9 - 4, iy = k / 9 - 4;
            // A cell marked removed is checked through its partner, and a cell whose partner is
            // null is skipped.
            DisplayObject cell = (DisplayObject) grid.get(k), o = cell.removed ? cell.partner : cell;
            if (o == null) continue;
            String at = "cell " + ix + "," + iy + " type " + o.type;
            // For example, ix 1 and iy 2 with scroll (12, 60) must lie within 2 units of x 6, z
            // 48.
            assertTrue(at, Math.abs(o.position.x - (sx - 6 * ix)) <= 2 && Math.abs(o.position.z - (sz - 6 * iy)) <= 2);
            // Map indices are checked only for cells inside the map: rows 0 to level.length - 1
            // and columns 0 to 4.
            if (cell.removed && row + iy >= 0 && row + iy < level.length && col + ix >= 0 && col + ix < 5) {
                assertEquals(at, row + iy, o.parentIndex);
                assertEquals(at, col + ix, o.linkedIndex);
            }
            // A removed cell's partner must be present in one of the collected lists.
            assertTrue(at, !cell.removed || lists.contains(o));
        }
        // Cells that left the grid took their ground decor with them.
        for (Object o : decor) {
            DisplayObject e = (DisplayObject) o;
            // 26 is four cells of 6 plus the 2 units of slack, the reach of the outermost grid
            // ring.
            if (e.type == 23) assertTrue(Math.abs(e.position.x - sx) <= 26 && Math.abs(e.position.z - sz) <= 26);
        }
    }

    @Test
    public void newGameFliesTowardRowZeroAndStreamsTheGrid() throws Exception {
        newGame();
        // Flight starts at x 0 over the last row, in column 2, with the grid centred there.
        assertEquals(0f, player().position.x, 0f);
        assertEquals(LevelMap.tileMap.length - 1, rowUnder());
        assertEquals(rowUnder(), num("mapRow"));
        assertEquals(2, num("mapColumn"));
        checkGrid();
        // 60 frames of flight; the grid's row must still follow the row under the plane.
        d.frames(60);
        assertEquals(rowUnder(), num("mapRow"));
        assertEquals(2, num("mapColumn"));
        checkGrid();
        // Cells ahead are drawn; the border row behind the camera is not.
        assertTrue(any("cellGrid", c -> !c.removed && c.renderable));
        assertFalse(any("cellGrid", c -> c.type == 36 && c.renderable));
        player().position.z += 30; // five rows on: the grid follows a row a frame
        d.frames(8);
        assertEquals(rowUnder(), num("mapRow"));
        checkGrid();
        // The level's emplacement in row 30, column 4 is there and turns to the plane.
        assertTrue(any("actors", a -> a.type == 3 && a.parentIndex == 30 && a.linkedIndex == 4 && a.active));
        d.touch(MotionEvent.ACTION_DOWN, 80, 420); // left: toward column 0 at higher x
        d.frames(30);
        d.touch(MotionEvent.ACTION_UP, 80, 420);
        d.frames(10);
        // Holding left for 30 frames moves the grid's column below 2.
        assertTrue(num("mapColumn") < 2);
        checkGrid();
        // A type 30 actor has appeared among the actors by then.
        assertTrue("the level's pad in row 33", any("actors", a -> a.type == 30));
    }

    @Test
    public void onScreenButtonsActWhileHeld() throws Exception {
        newGame();
        d.touch(MotionEvent.ACTION_DOWN, 720, 300); // climb
        d.frames(4);
        // rotation.x is read after 4 frames of climb; it must already be negative and keep falling
        // while the button is held.
        float early = player().rotation.x;
        d.frames(6);
        // The held button sets the same keyCeilingInput flag as the up key, and releasing it
        // clears the flag.
        assertTrue(GameState.keyCeilingInput);
        assertTrue(player().rotation.x < early && early < 0);
        // Its HUD button (83) alone lights.
        assertTrue(any("hudObjects", b -> b.type == 83 && b.targetOpacity == 1f && b.opacity > 0.8f));
        // Every other HUD button must be at target opacity 0.1.
        assertFalse(any("hudObjects", b -> b.type != 83 && b.targetOpacity != 0.1f));
        d.touch(MotionEvent.ACTION_UP, 720, 300);
        assertFalse(GameState.keyCeilingInput);
        tap(720, 60); // camera
        // 25 frames let the camera change finish before the second tap switches it back.
        d.frames(25);
        assertEquals(1, num("cameraMode"));
        tap(720, 60);
        d.frames(15);
        assertEquals(0, num("cameraMode"));
        tap(240, 420); // tilt mode
        assertTrue(GameState.altMode);
        tap(640, 420); // panel, at (4,4) in tilt mode
        assertTrue(GameState.extendedHud);
        // The power-up tap works at 0 points, which reset left in adClickPoints.
        tap(560, 180); // power-up 3 needs no points
        assertTrue((Boolean) get("steeringBoostOn"));
        tap(80, 60); // menu
        assertEquals(2, GameState.screenMode);
        // z is read before the menu so that Resume can be checked to keep the flight in place.
        float z = player().position.z;
        d.frames(25); // the tiles come back
        tapTo6(284, 136); // Resume
        // Resume keeps the plane where it was, within half a unit.
        assertEquals(z, player().position.z, 0.5f);
        // Tilt mode and the boost both survive the trip through the menu.
        assertTrue(GameState.altMode && (Boolean) get("steeringBoostOn"));
    }

    @Test
    public void powerUpsNeedTheirPointsAndTheFourthCoolsDown() throws Exception {
        newGame();
        tap(400, 420); // panel
        // Each row holds the tap x, the tap y and the points that power-up needs.
        int[][] cells = { { 240, 180, 10 }, { 240, 300, 25 }, { 560, 300, 50 } };
        String[] flags = { "repairOn", "armourOn", "powerUpFourOn" };
        for (int i = 0; i < 3; i++) {
            // One point short leaves the power-up off; the exact amount turns it on.
            GameState.adClickPoints = cells[i][2] - 1;
            tap(cells[i][0], cells[i][1]);
            assertFalse(flags[i], (Boolean) get(flags[i]));
            GameState.adClickPoints = cells[i][2];
            tap(cells[i][0], cells[i][1]);
            assertTrue(flags[i], (Boolean) get(flags[i]));
        }
        tap(560, 300); // the fourth off: 60 s before it may come on again
        assertFalse((Boolean) get("powerUpFourOn"));
        // A tap during the cooldown leaves the power-up off.
        tap(560, 300);
        assertFalse((Boolean) get("powerUpFourOn"));
        // Cutting the cooldown to 120 lets four frames run it down to 0, after which a tap turns
        // the power-up on again.
        field("pauseCooldownMs").set(GameRenderer.instance, 120L);
        d.frames(4);
        assertEquals(0, num("pauseCooldownMs"));
        tap(560, 300);
        assertTrue((Boolean) get("powerUpFourOn"));
    }

    @Test
    public void keysReachHandleKeyAndAHeldKeyKeepsActing() throws Exception {
        newGame();
        for (int i = 0; i < 20; i++) { // a held key repeats every frame
            key(KeyEvent.KEYCODE_DPAD_UP, i);
            d.frame();
        }
        assertTrue(GameState.keyCeilingInput);
        // Twenty frames of the held up key pitch the nose past -15.
        assertTrue(player().rotation.x < -15);
        key(KeyEvent.KEYCODE_DPAD_UP, -1);
        assertFalse(GameState.keyCeilingInput);
        key(KeyEvent.KEYCODE_DPAD_LEFT, 0);
        d.frames(8);
        // Holding left sets rotateLeft and turns the plane to a positive rotation.y.
        assertTrue(GameState.rotateLeft && player().rotation.y > 0);
        key(KeyEvent.KEYCODE_DPAD_LEFT, -1);
        key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        d.frames(3);
        // Holding the centre key fires: shots are in the list within 3 frames.
        assertFalse(((Vector) get("bullets")).isEmpty());
        key(KeyEvent.KEYCODE_DPAD_CENTER, -1);
        // The menu key goes from flight to the menu.
        d.key("MENU");
        assertEquals(2, GameState.screenMode);
        d.frames(25);
        tapTo6(284, 136);
        key(KeyEvent.KEYCODE_BACK, 0); // held Back: to the menu, and no further
        key(KeyEvent.KEYCODE_BACK, 1);
        key(KeyEvent.KEYCODE_BACK, -1);
        d.frame();
        assertEquals(2, GameState.screenMode);
        // Back with repeats goes from flight to the menu only; the activity is not finishing.
        assertFalse(d.activity.isFinishing());
    }

    @Test
    public void tiltBanksTurnsAndClimbsFromTheCalibratedLevel() throws Exception {
        newGame();
        tap(240, 420);
        d.tilt(6.93f, 0f, 6.93f); // held 45 degrees back: the first reading is level
        // The first reading becomes the level reference, so the offset becomes 45.
        assertEquals(45f, Game.offset, 0.1f);
        d.tilt(6.93f, -3f, 6.93f); // left edge down
        // Lowering the left edge (y -3) gives a pitch over 20.
        assertTrue(Game.pitch > 20);
        d.frames(10);
        DisplayObject p = player();
        // In 10 frames this banks the plane left (rotation.z under -20), turns it (rotation.y over
        // 10) and moves it toward positive x.
        assertTrue(p.rotation.z < -20 && p.rotation.y > 10 && p.position.x > 0);
        d.tilt(7.7f, 0f, 6f); // top edge toward the player
        // This reading gives a roll under -5, which raises the nose and lifts the plane.
        assertTrue(Game.roll < -5);
        float y = p.position.y;
        d.frames(15);
        assertTrue(p.rotation.x < -5 && p.position.y > y);
        // The calibrate tile makes the current reading the new level, so the same reading now
        // gives roll 0. The old level reading then gives a positive roll.
        tap(80, 420); // calibrate: this reading is level now
        d.tilt(7.7f, 0f, 6f);
        assertEquals(0f, Game.roll, 0.01f);
        d.tilt(6.93f, 0f, 6.93f);
        assertTrue(Game.roll > 5);
    }

    @Test
    public void trackballLeavesTheFlightAlone() throws Exception {
        newGame();
        float z = player().position.z;
        d.trackball(1f, 1f);
        d.trackball(-1f, 0f);
        d.frames(5);
        assertEquals(6, GameState.screenMode);
        // Flight carries on more than one unit forward in 5 frames with every input flag unset;
        // the trackball sets none of them.
        assertTrue(player().position.z > z + 1);
        assertFalse(GameState.keyCeilingInput || GameState.rotateLeft || GameState.firing);
    }

    @Test
    public void crashEndsTheGame() throws Exception {
        newGame();
        // The score is set by reflection so that the end screen and the high-score file can be
        // checked against 1234.
        field("score").set(GameRenderer.instance, 1234);
        // Damage at maxDamage crashes the plane on the next frame, which shows as shape 6, with
        // the score in the text and the game-over alert.
        player().damage = player().maxDamage;
        d.frame();
        assertEquals(6, player().shape);
        assertEquals("Score: 1234", get("stringText"));
        assertEquals(GameState.gameOverMessage, num("alertId"));
        d.frames(40);
        // 40 frames later the wreck is shape 5, resting at y 0.
        assertEquals(5, player().shape);
        assertEquals(0f, player().position.y, 0f);
        // The first int of the high-score file is the crash score.
        DataInputStream in = new DataInputStream(d.activity.openFileInput("ExionFly_v1.00_HS"));
        assertEquals(1234, in.readInt());
        in.close();
        // Menu, then Save after a crash: a Toast says there is nothing to save, and only one file
        // exists.
        tap(80, 60);
        d.frames(25);
        tap(429, 136); // Save
        d.frames(40);
        assertEquals("Game Over...There is Nothing to Save", ShadowToast.getTextOfLatestToast());
        assertEquals(1, d.activity.fileList().length); // the high scores only
    }

    @Test
    public void leavingTheBoundsCrashesButTheEdgeDoesNot() throws Exception {
        newGame();
        // 0.1 inside rightBound keeps the plane flying (shape 2); 0.1 beyond it crashes it (shape
        // 6).
        player().position.x = LevelMap.rightBound - 0.1f;
        d.frame();
        assertEquals(2, player().shape);
        player().position.x = LevelMap.rightBound + 0.1f;
        d.frame();
        assertEquals(6, player().shape);
    }

    @Test
    public void musicFollowsAltitudeAndPitch() throws Exception {
        // newGame returns whether the start sound was playing when flight began.
        assertTrue("start sound on New Game", newGame());
        loop(19);
        d.touch(MotionEvent.ACTION_DOWN, 720, 300); // climb: nose up plays loop 20
        d.frames(5);
        loop(20);
        d.frames(50); // at the ceiling the skid loop
        // y stops at exactly 4.41 while the climb is held.
        assertEquals(4.41f, player().position.y, 0f);
        loop(21);
        d.touch(MotionEvent.ACTION_UP, 720, 300);
        loop(20);
        d.touch(MotionEvent.ACTION_DOWN, 80, 300); // dive
        d.frames(25);
        // 25 frames of diving bring y below 3.9, which switches back to loop 19.
        assertTrue(player().position.y < 3.9f);
        loop(19);
        d.touch(MotionEvent.ACTION_UP, 80, 300);
        tap(80, 60);
        // The menu stops all three loops.
        loop(-1);
        GameRenderer.sounds[25].pause(); // the start sound is over
        GameRenderer.sounds[25].seekTo(0);
        d.frames(25);
        assertTrue("start sound on Resume", tapTo6(284, 136));
        loop(19);
    }

    /** Of the flight loops 19, 20 and 21 only this one plays (-1: none). */
    private static void loop(int only) {
        // Each of loops 19 to 21 must be playing exactly when it is the chosen one; -1 matches
        // none, so all three must be stopped.
        for (int i = 19; i <= 21; i++) assertEquals("loop " + i, i == only, GameRenderer.sounds[i].isPlaying());
    }
}
