package opengl_es.exionfly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

// The title menu through Game on the device stand-in: start, pages and every tile's action.
// Tiles at rest, 800x480: page 1 New, Resume, Save, Load at y 136 and High Scores, Info,
// Save & Exit, Exit at y 298 (x 139, 284, 429, 574), page-2 tab (574,420); page 2 (camera panned
// by 5.6) red (191,159), green (191,240), blue (191,321), page-1 tab (191,420).
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Name of the saved-game file in the app's private storage; assertSaved looks for it and the
     * restart test cuts it to zero bytes.
     */
    private static final String MAP = "ExionFly_v1.00_map";
    private Device d;

    @Before
    public void start() {
        // Mode 2 is the title menu, as the first test asserts; quadColor 5 is the blue option,
        // since the colour test expects 2 * c + 1 for c = 0, 1, 2, giving 1, 3 and 5.
        GameState.screenMode = 2;
        GameState.quadColor = 5;
        GameState.touchReleased = true;
        GameState.skipTransitions = false;
        GameState.highScores = new int[5][4];
        d = new Device();
        d.start();
        d.frames(3);
    }

    /**
     * Reads a private field of the GameRenderer.instance singleton; a renamed field fails here
     * with NoSuchFieldException rather than at an assertion.
     */
    private static Object get(String name) throws Exception {
        Field f = GameRenderer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(GameRenderer.instance);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = GameRenderer.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(GameRenderer.instance, value);
    }

    private static DisplayObject player() throws Exception {
        return (DisplayObject) get("player");
    }

    /**
     * Indices 0 to 7 are the page-1 tiles in the order of the table above, which away treats as
     * one group; higher indices are page-2 tiles.
     */
    private static DisplayObject tile(int i) throws Exception {
        return (DisplayObject) ((Vector<?>) get("menuTiles")).get(i);
    }

    /** Short tap, then await(n). */
    private void tap(float x, float y, int n) {
        // Each Device.touch also runs a frame, so a tap costs two frames before await starts
        // counting.
        d.touch(MotionEvent.ACTION_DOWN, x, y);
        d.touch(MotionEvent.ACTION_UP, x, y);
        await(n);
    }

    /** Frames until the mode changes, a Toast shows or the activity finishes (n at most). */
    private void await(int n) {
        // The loop compares against this snapshot, so n is only an upper bound: it returns on the
        // first frame that shows a new mode, a new Toast or a finishing activity.
        int mode = GameState.screenMode, toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < n && GameState.screenMode == mode && ShadowToast.shownToastCount() == toasts
                && !d.activity.isFinishing(); i++) {
            d.frame();
        }
    }

    /** Frames until menu tile i, and on page 1 every tile that could cross it, has come home. */
    private void settle(int i) throws Exception {
        for (int n = 0; n < 90 && away(i); n++) {
            d.frame();
        }
    }

    private boolean away(int i) throws Exception {
        // A tile counts as away while it is landed or dead. For i below 8 every page-1 tile is
        // checked too; for a page-2 index such as 12 the condition i < 8 is false from the start,
        // so only that tile is checked.
        boolean away = tile(i).landed || tile(i).dead;
        for (int k = 0; i < 8 && k < 8; k++) {
            away |= tile(k).landed || tile(k).dead;
        }
        return away;
    }

    private void drag(float x1, float x2) {
        // The swipe runs along y 460, below the tile rows, in eight equal steps: 750 to 50 moves
        // 87.5 px a step. The 15 frames afterwards let the camera finish its pan.
        d.touch(MotionEvent.ACTION_DOWN, x1, 460);
        for (int k = 1; k <= 8; k++) {
            d.touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * k / 8, 460);
        }
        d.touch(MotionEvent.ACTION_UP, x2, 460);
        d.frames(15);
    }

    /** New Game, a few flight frames, then back to the menu with the menu key. */
    private void playAndReturn(int next) throws Exception {
        tap(139, 136, 40);
        d.frames(3);
        d.key("MENU");
        // next is the tile the caller taps afterwards, e.g. 1 before Resume and 6 before Save &
        // Exit, so settle waits for that tile.
        settle(next);
    }

    /** Score, map row, damage, height and one map cell of the running game. */
    private void values(int score, int mapRow, float damage, float y, byte tile) throws Exception {
        set("score", score);
        set("mapRow", mapRow);
        player().damage = damage;
        player().position.y = y;
        // A static map cell; callers that change it put the old byte back, as the load test does,
        // so later tests see the original map.
        LevelMap.tileMap[20][2] = tile;
    }

    private void assertSaved(boolean saved) {
        assertEquals(saved, Arrays.asList(d.activity.fileList()).contains(MAP));
    }

    private static boolean menuMusic() {
        // Sound 24 is treated as the menu music.
        return shadowOf(GameRenderer.sounds[24]).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void startsToTheTitleMenuWithTexturesLabelsMusicAndTiles() throws Exception {
        assertEquals(2, GameState.screenMode);
        HashSet<Integer> ids = new HashSet<>();
        // Every id must be positive and the set as large as textureResources, so each texture got
        // its own id.
        for (int id : (int[]) get("textureIds")) {
            assertTrue(id > 0);
            ids.add(id);
        }
        assertEquals(GameState.textureResources.length, ids.size());
        assertEquals(28, GameState.damageWarningId);
        assertTrue(menuMusic());
        assertTrue(d.lastDrawCalls > GameState.objectPlacements.length);
    }

    @Test
    public void dragAndPageTabsMoveBetweenThePages() throws Exception {
        drag(750, 50);
        assertFalse((Boolean) get("onPageOne"));
        assertEquals(5.6f, (Float) get("camX"), 0.01f);
        tap(191, 420, 15);
        assertTrue((Boolean) get("onPageOne"));
        assertEquals(0f, (Float) get("camX"), 0.01f);
        tap(574, 420, 15);
        assertEquals(5.6f, (Float) get("camX"), 0.01f);
        drag(50, 750);
        assertEquals(0f, (Float) get("camX"), 0.01f);
        // a shorter drag springs back to the page it started on
        drag(600, 200);
        assertEquals(0f, (Float) get("camX"), 0.01f);
    }

    @Test
    public void shortTapStartsNewGameLongPressDoesNothing() throws Exception {
        // Holding New Game for 12 frames (600 ms) and then releasing is a long press: 25 more
        // frames and the mode is still 2.
        d.touch(MotionEvent.ACTION_DOWN, 139, 136);
        d.frames(12);
        d.touch(MotionEvent.ACTION_UP, 139, 136);
        d.frames(25);
        assertEquals(2, GameState.screenMode);
        d.touch(MotionEvent.ACTION_DOWN, 139, 136);
        d.touch(MotionEvent.ACTION_UP, 139, 136);
        // Straight after a short tap, before any await, tile 0 is turning and the other seven
        // already report landed.
        assertNotEquals(0f, tile(0).rotation.y, 0f);
        for (int i = 1; i < 8; i++) {
            assertTrue(tile(i).landed);
        }
        await(30);
        assertEquals(6, GameState.screenMode);
        assertEquals(LevelMap.tileMap.length - 1, get("mapRow"));
        assertEquals(2, get("mapColumn"));
        assertEquals(0f, player().position.x, 0f);
        assertEquals(81, ((Vector<?>) get("cellGrid")).size());
    }

    @Test
    public void resumeReturnsToTheRunningGame() throws Exception {
        tap(284, 136, 30);
        assertEquals("No Running Game to Resume...", ShadowToast.getTextOfLatestToast());
        settle(0);
        playAndReturn(1);
        tap(284, 136, 30);
        assertEquals(6, GameState.screenMode);
    }

    @Test
    public void duringFlightTheIdleAnimationPicksATileOnlyEverySecondOrTwo() throws Exception {
        tap(139, 136, 40);
        set("nextEventTime", 0L);
        // With nextEventTime at 0 the event is due at once. Each frame clears grounded on all
        // eight tiles and counts a pick when any becomes grounded again: over 8 frames, 400 ms of
        // looper time, exactly one pick is allowed.
        int picks = 0;
        for (int f = 0; f < 8; f++) {
            for (int i = 0; i < 8; i++) {
                tile(i).grounded = false;
            }
            d.frame();
            for (int i = 0; i < 8; i++) {
                if (tile(i).grounded) {
                    picks++;
                    break;
                }
            }
        }
        assertEquals(1, picks);
    }

    @Test
    public void saveWritesTheFileOnlyForARunningGame() throws Exception {
        tap(429, 136, 30);
        assertEquals("No Running Game to Save...", ShadowToast.getTextOfLatestToast());
        assertSaved(false);
        settle(0);
        playAndReturn(2);
        tap(429, 136, 30);
        assertEquals("Game Saved...", ShadowToast.getTextOfLatestToast());
        assertSaved(true);
        settle(1);
        tap(284, 136, 30);
        // Full damage ends the resumed game; after the menu key, Save must report game over
        // instead of writing.
        player().damage = player().maxDamage;
        d.frames(2);
        d.key("MENU");
        settle(2);
        tap(429, 136, 30);
        assertEquals("Game Over...There is Nothing to Save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadBringsBackTheGameSavedInThisRun() throws Exception {
        tap(574, 136, 30);
        assertEquals("There is No Data to Load", ShadowToast.getTextOfLatestToast());
        settle(0);
        playAndReturn(2);
        byte tile = LevelMap.tileMap[20][2];
        // Distinct values are saved, then overwritten with others, so each assertion below passes
        // only if load restored the saved ones.
        values(1234, 30, 17, 3.5f, (byte) 23);
        tap(429, 136, 30);
        values(0, 39, 0, 2, tile);
        settle(3);
        tap(574, 136, 30);
        // The loaded cell is read and the original put back before any assertion, so a failing
        // assertion cannot leave the static map changed.
        byte loaded = LevelMap.tileMap[20][2];
        LevelMap.tileMap[20][2] = tile;
        assertEquals(6, GameState.screenMode);
        assertEquals("Game Loaded...", ShadowToast.getTextOfLatestToast());
        assertEquals(1234, get("score"));
        assertEquals(17f, player().damage, 0f);
        assertEquals(3.5f, player().position.y, 0f);
        assertEquals(30, get("mapRow"));
        // bottomBound follows the loaded mapRow: for row 30 the test expects -59.5 - 54 = -113.5.
        assertEquals(-59.5f - 9 * 6, LevelMap.bottomBound, 0f);
        assertEquals(23, loaded);
    }

    @Test
    public void loadAfterARestartTakesASaveButNotAnEmptyFile() throws Exception {
        playAndReturn(2);
        tap(429, 136, 30);
        d = new Device();
        d.start();
        tap(574, 136, 30);
        assertEquals("Game Loaded...", ShadowToast.getTextOfLatestToast());
        // The load left mode 6 in the static GameState; back to 2 so the next Game opens at the
        // menu.
        GameState.screenMode = 2;
        // Opening with MODE_PRIVATE and closing at once leaves MAP at zero bytes, which load must
        // treat as no data.
        FileOutputStream empty = d.activity.openFileOutput(MAP, Context.MODE_PRIVATE);
        empty.close();
        d = new Device();
        d.start();
        tap(574, 136, 30);
        assertEquals(2, GameState.screenMode);
        assertEquals("There is No Data to Load", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void highScoresShowsTheTable() {
        tap(139, 298, 30);
        assertEquals(4, GameState.screenMode);
    }

    @Test
    public void infoShowsTheInfoScreen() {
        tap(284, 298, 20);
        // Info opens an AlertDialog rather than a new mode, so await runs its whole 20 frames.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, GameState.screenMode);
    }

    @Test
    public void saveAndExitSavesStopsTheMusicAndFinishesOnlyWithAGame() throws Exception {
        tap(429, 298, 30);
        assertEquals("No Running Game to Save...", ShadowToast.getTextOfLatestToast());
        assertFalse(d.activity.isFinishing());
        settle(0);
        playAndReturn(6);
        assertTrue(menuMusic());
        tap(429, 298, 30);
        assertTrue(d.activity.isFinishing());
        assertSaved(true);
        assertFalse(menuMusic());
    }

    @Test
    public void exitStopsTheMusicAndFinishes() {
        tap(574, 298, 30);
        assertTrue(d.activity.isFinishing());
        assertFalse(menuMusic());
        assertSaved(false);
    }

    @Test
    public void colourOptionsTurnThePlatesRedGreenBlue() throws Exception {
        drag(750, 50);
        float[][] rgb = { { 0.8f, 0.1f }, { 0.1f, 0.8f }, { 0.1f, 0.5f } };
        for (int c = 0; c < 3; c++) {
            tap(191, 159 + 81 * c, 25);
            assertEquals(2 * c + 1, GameState.quadColor);
            assertArrayEquals(rgb[c], plateColour(), 0.001f);
            settle(12 + 2 * c);
        }
    }

    @Test
    public void dragsAndTouchesDuringTheCountdownRunNoAction() throws Exception {
        d.touch(MotionEvent.ACTION_DOWN, 574, 298);
        d.touch(MotionEvent.ACTION_MOVE, 574, 250);
        d.touch(MotionEvent.ACTION_UP, 574, 250);
        d.frames(20);
        assertFalse(d.activity.isFinishing());
        // High Scores is tapped and, one frame later, Exit: the second tap falls in the first
        // tile's countdown, so only High Scores runs and the activity stays open.
        tap(139, 298, 1);
        tap(574, 298, 25);
        assertEquals(4, GameState.screenMode);
        assertFalse(d.activity.isFinishing());
    }

    /** One frame through a GL that records the colour the plates (ColoredQuad) are drawn in. */
    private float[] plateColour() {
        float[] seen = new float[2];
        // The proxy implements GL11 as well as GL10 so casts to GL11 succeed; every call is passed
        // on to d.gl, so the frame draws as usual.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] { GL10.class, GL11.class }, (p, m, a) -> {
                    if (m.getName().equals("glColorPointer")) {
                        // In glColorPointer(size, type, stride, pointer) the buffer is argument 3;
                        // its first two floats are kept, and a later call in the same frame
                        // overwrites an earlier one.
                        seen[0] = ((FloatBuffer) a[3]).get(0);
                        seen[1] = ((FloatBuffer) a[3]).get(1);
                    }
                    return d.gl.invoke(p, m, a);
                });
        GameRenderer.instance.onDrawFrame(gl);
        return seen;
    }
}
