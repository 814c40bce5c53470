/*
 * Checks the high-score table kept in GameState.highScores and on disk in ExionFly_v1.00_HS as
 * twenty ints, five rows of four; music that follows the screen and stops on pause; and the ad
 * hint with its AdClick points. Each test starts Game itself through Device, so it can first write
 * files or statics that Game reads at start. @Before resets the static GameState flags because
 * they outlive a test; texts reads what the renderer drew onto its text atlas canvas from
 * Robolectric's record of drawText calls.
 */
package opengl_es.exionfly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

// High-score table, music and the app's lifecycle, ad hint; through Game on the
// device stand-in.
@RunWith(RobolectricTestRunner.class)
public class ScoresAndLifecycleTest {
    /**
     * JUnit builds a new instance for every test, so each gets its own Device; start is left to
     * the test so files can be written before Game opens.
     */
    private final Device d = new Device();

    @Before
    public void reset() {
        GameState.screenMode = 2;
        GameState.altMode = false;
        GameState.extendedHud = false;
        GameState.lightOn = false;
        GameState.adsEnabled = GameState.adShown = GameState.adHidden = false;
        GameState.adClickPoints = 0;
        GameState.adMessageTimer = 9000;
        GameState.highScores = new int[5][4];
    }

    /**
     * Works on any object, so texts can chain it from the renderer to its text renderer, its atlas
     * and the atlas canvas.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = GameRenderer.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(GameRenderer.instance, value);
    }

    private void tap(int x, int y) {
        d.touch(MotionEvent.ACTION_DOWN, x, y);
        d.touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps a menu tile at rest and runs frames until its action has run. */
    private void tile(int x, int y) {
        tap(x, y);
        d.frames(20);
    }

    /** The free texts drawn so far (table, stats panel) since the last new surface. */
    private static List<String> texts() throws Exception {
        Canvas c = (Canvas) get(get(get(GameRenderer.instance, "textRenderer"), "atlas"), "canvas");
        ShadowCanvas s = shadowOf(c);
        List<String> t = new ArrayList<>();
        for (int i = 0; i < s.getTextHistoryCount(); i++)
            t.add(s.getDrawnTextEvent(i).text);
        return t;
    }

    private static boolean playing(int sound) {
        return GameRenderer.sounds[sound].isPlaying();
    }

    /**
     * readInt reads the big-endian ints in the order DataOutputStream wrote them, row by row; a
     * file shorter than 80 bytes throws EOFException.
     */
    private int[][] scoresFile() throws Exception {
        int[][] rows = new int[5][4];
        try (DataInputStream in = new DataInputStream(d.activity.openFileInput("ExionFly_v1.00_HS"))) {
            for (int[] r : rows)
                for (int k = 0; k < 4; k++)
                    r[k] = in.readInt();
        }
        return rows;
    }

    @Test
    public void savedResultGoesIntoTheKeptTopFiveOnceAndTheTableShowsIt() throws Exception {
        // the table a previous run left
        try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication()
                .openFileOutput("ExionFly_v1.00_HS", Context.MODE_PRIVATE))) {
            // Five rows of four: 900/100/100/90, 500/25/0/10, 500/0/0/90, 300/0/0/5, 100/0/0/1.
            for (int v : new int[] { 900, 100, 100, 90, 500, 25, 0, 10, 500, 0, 0, 90, 300, 0, 0, 5, 100, 0, 0, 1 })
                out.writeInt(v);
        }
        GameState.adClickPoints = 2;
        d.start();
        d.frames(3);
        tile(139, 136);
        set("score", 500);
        set("cptValue", 1);
        set("basesDestroyed", 1);
        d.key("BACK");
        d.frames(40);
        tile(429, 136);
        assertEquals("Game Saved...", ShadowToast.getTextOfLatestToast());
        d.frames(45);
        // the table merges the current result again: no second row
        tile(139, 298);
        assertEquals(4, GameState.screenMode);
        // The new 500/25/33/0 row lands second, above the older 500/25/0/10 row, and the old fifth
        // row 100/0/0/1 drops out; memory and file must match.
        int[][] want = { { 900, 100, 100, 90 }, { 500, 25, 33, 0 }, { 500, 25, 0, 10 }, { 500, 0, 0, 90 },
                { 300, 0, 0, 5 } };
        assertArrayEquals(want, GameState.highScores);
        assertArrayEquals(want, scoresFile());
        List<String> t = texts();
        // Rows are drawn as rank, a dot and two spaces, then the score; the 33 column carries a
        // percent sign.
        assertTrue(t.toString(), t.contains("2.  500") && t.contains("33%") && t.contains("5.  300"));
        assertTrue(t.contains("AdClick Points: 2 Points"));
        d.key("BACK");
        assertEquals(2, GameState.screenMode);
    }

    @Test
    public void crashedGameGoesIntoTheTableAndATapReturnsToTheMenu() throws Exception {
        d.start();
        d.frames(3);
        tile(139, 136);
        set("score", 700);
        DisplayObject player = (DisplayObject) get(GameRenderer.instance, "player");
        // A crash at full damage writes the score to memory and to the file within three frames,
        // with no save from the menu.
        player.damage = player.maxDamage;
        d.frames(3);
        assertEquals(700, GameState.highScores[0][0]);
        assertEquals(700, scoresFile()[0][0]);
        d.key("BACK");
        d.frames(40);
        tile(139, 298);
        assertEquals(4, GameState.screenMode);
        assertTrue(texts().contains("1.  700"));
        // Any tap on the table returns to the menu.
        tap(400, 240);
        assertEquals(2, GameState.screenMode);
    }

    @Test
    public void musicFollowsTheScreenAndPauseStopsFramesAndSound() throws Exception {
        d.start();
        d.frames(3);
        assertTrue(playing(24));
        tile(139, 298);
        assertEquals(4, GameState.screenMode);
        assertTrue(playing(24));
        // Texture id 200 is kept for after resume: Device.resume replays the new surface, and the
        // test expects the textures loaded again under new ids.
        int texture = ((int[]) get(GameRenderer.instance, "textureIds"))[200];
        d.pause();
        for (int i = 0; i < GameRenderer.sounds.length; i++)
            assertFalse("sound " + i, playing(i));
        // While paused, even a direct onDrawFrame must issue no draw calls.
        d.gl.drawCalls = 0;
        GameRenderer.instance.onDrawFrame(d.gl.gl);
        assertEquals(0, d.gl.drawCalls);
        d.resume();
        assertTrue(playing(24));
        assertNotEquals(texture, ((int[]) get(GameRenderer.instance, "textureIds"))[200]);
        assertTrue(d.lastDrawCalls > 0);
        d.key("BACK");
        d.frames(45);
        tile(139, 136);
        assertEquals(6, GameState.screenMode);
        // Flight music is sound 19 or 20; either is accepted.
        assertTrue(playing(19) || playing(20));
        assertFalse(playing(24));
        d.pause();
        for (int i = 0; i < GameRenderer.sounds.length; i++)
            assertFalse("sound " + i, playing(i));
        d.resume();
        assertTrue(playing(19) || playing(20));
        assertFalse(playing(24));
        d.key("BACK");
        assertEquals(2, GameState.screenMode);
        assertTrue(playing(24));
        assertFalse(playing(19) || playing(20));
    }

    @Test
    public void adHintRepeatsUntilTheAdIsClickedAndItsPointsAreShownAndUnlock() throws Exception {
        d.start();
        d.frames(3);
        // With the ad enabled and shown, a timer of 100 brings the hint Toast within three frames
        // and sets the timer back above 8000.
        GameState.adsEnabled = GameState.adShown = true;
        GameState.adMessageTimer = 100;
        d.frames(3);
        assertEquals("Click on Ad to Hide", ShadowToast.getTextOfLatestToast());
        assertTrue(GameState.adMessageTimer > 8000);
        tile(139, 136);
        GameState.adMessageTimer = 100;
        d.frames(3);
        // In flight the same hint comes as the in-game alert, not a Toast.
        assertTrue((Boolean) get(GameRenderer.instance, "alertActive"));
        assertEquals(GameState.adMessage, get(GameRenderer.instance, "alertId"));
        // power-up 2 needs 10 AdClick points
        GameState.adClickPoints = 9;
        tap(400, 420);
        assertTrue(GameState.extendedHud);
        // With 9 points the tap at (250, 180) leaves repair off; hiding the ad adds the tenth
        // point and the same tap turns it on.
        tap(250, 180);
        assertFalse((Boolean) get(GameRenderer.instance, "repairOn"));
        GameState.adHidden = true;
        GameState.adShown = false;
        GameState.adClickPoints++;
        tap(250, 180);
        assertTrue((Boolean) get(GameRenderer.instance, "repairOn"));
        // a hidden ad gives no more hints
        GameState.adMessageTimer = 100;
        d.frames(3);
        // The timer stays at 100: with the ad hidden it no longer counts down.
        assertEquals(100, GameState.adMessageTimer);
        // the stats panel opens when the top-right button goes from on to off
        GameState.lightOn = true;
        tap(720, 60);
        d.frames(1);
        assertTrue(texts().contains("AdClick Points: 10"));
    }
}
