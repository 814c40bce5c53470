// Stand-in for the device (test class path only): under Robolectric it starts Game as Android
// would, plays the GL thread (onSurfaceCreated, onSurfaceChanged, one onDrawFrame a frame, on a
// GlStandIn) and the player (touches, keys, tilt, trackball, lifecycle, ad view), and prints
// what a player would be told. Steps come from -Dsteps; see README.md.
package opengl_es.exionfly;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public final class Device {
    public final GlStandIn gl = new GlStandIn();
    public ActivityController<Game> controller;
    public Game activity;
    public TouchSurfaceView view;
    public int width = 800, height = 480, frames, lastDrawCalls;
    public boolean paused;
    private long downTime;
    private int toasts;
    private String scores = "";

    /** Registers the sounds and the accelerometer, starts Game and plays the new surface. */
    public void start() {
        Context c = RuntimeEnvironment.getApplication();
        for (int i = 0; i < GameState.soundResources.length; i++) {
            // The loops (19, 20, 21, 24) last an hour: with a one-second clip, Robolectric's
            // player fills the main looper with loop restarts and long runs slow to a crawl.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c,
                    Uri.parse("android.resource://opengl_es.exionfly/" + GameState.soundResources[i])),
                    new ShadowMediaPlayer.MediaInfo(i == 19 || i == 20 || i == 21 || i == 24 ? 3600000 : 1000, 0));
        }
        shadowOf((SensorManager) c.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(Game.class).setup();
        activity = controller.get();
        view = (TouchSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        surface();
    }

    public void surface() {
        GameRenderer.instance.onSurfaceCreated(gl.gl, null);
        GameRenderer.instance.onSurfaceChanged(gl.gl, width, height);
    }

    /** One frame: onDrawFrame (none while paused), then 50 ms of device time on the main looper. */
    public void frame() {
        if (!paused) {
            gl.drawCalls = 0;
            // Frames are driven by hand on the test thread, one onDrawFrame per frame() call
            // followed by 50 ms of looper time; on Android the GL thread of a GLSurfaceView calls
            // onDrawFrame by itself, continuously by default, so here frame timing depends only on
            // how often a test calls frame().
            GameRenderer.instance.onDrawFrame(gl.gl);
            lastDrawCalls = gl.drawCalls;
            frames++;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    public void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = t;
        }
        MotionEvent e = MotionEvent.obtain(downTime, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        frame();
    }

    public void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frame();
    }

    public void tilt(float x, float y, float z) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] { x, y, z })
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        frame();
    }

    public void trackball(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dx, dy, 0);
        view.onTrackballEvent(e);
        e.recycle();
        frame();
    }

    public void pause() {
        controller.pause();
        paused = true;
        frame();
    }

    public void resume() {
        controller.resume();
        paused = false;
        surface();
        frame();
    }

    private void report(String step) {
        System.out.println(step + ": mode " + GameState.screenMode + ", frame " + frames
                + ", draw calls " + lastDrawCalls + ", files " + Arrays.toString(activity.fileList()));
        String s = Arrays.deepToString(GameState.highScores);
        if (!s.equals(scores)) {
            scores = s;
            System.out.println("  high scores: " + s);
        }
    }

    @Test
    public void run() {
        start();
        report("start");
        String[] t = System.getProperty("steps", "frames 20").trim().split("[\\s,;]+");
        for (int i = 0; i < t.length && !activity.isFinishing();) {
            int from = i;
            String step = t[i++];
            switch (step) {
            case "frames": frames(Integer.parseInt(t[i++])); break;
            case "tap": {
                float x = f(t[i++]), y = f(t[i++]);
                touch(MotionEvent.ACTION_DOWN, x, y);
                touch(MotionEvent.ACTION_UP, x, y); break;
            }
            case "press": touch(MotionEvent.ACTION_DOWN, f(t[i++]), f(t[i++])); break;
            case "release": touch(MotionEvent.ACTION_UP, f(t[i++]), f(t[i++])); break;
            case "drag": {
                float x1 = f(t[i++]), y1 = f(t[i++]), x2 = f(t[i++]), y2 = f(t[i++]);
                touch(MotionEvent.ACTION_DOWN, x1, y1);
                for (int k = 1; k <= 8; k++) {
                    touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * k / 8, y1 + (y2 - y1) * k / 8);
                }
                touch(MotionEvent.ACTION_UP, x2, y2); break;
            }
            case "key": key(t[i++]); break;
            case "tilt": tilt(f(t[i++]), f(t[i++]), f(t[i++])); break;
            case "trackball": trackball(f(t[i++]), f(t[i++])); break;
            case "pause": pause(); break;
            case "resume": resume(); break;
            case "size": width = Integer.parseInt(t[i++]); height = Integer.parseInt(t[i++]);
                GameRenderer.instance.onSurfaceChanged(gl.gl, width, height); frame(); break;
            case "ad":
                if (t[i++].equals("show")) {
                    GameState.adsEnabled = true; GameState.adShown = true; GameState.adHidden = false;
                } else {
                    GameState.adHidden = true; GameState.adShown = false; GameState.adClickPoints++;
                }
                frame(); break;
            default: throw new IllegalArgumentException("unknown step " + step);
            }
            report(String.join(" ", Arrays.copyOfRange(t, from, i)));
        }
        if (activity.isFinishing()) {
            System.out.println("activity finished");
        }
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }
}
