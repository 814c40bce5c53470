/*
 * Hosts the game surface and turns Android events into the shared game state. onPause and onResume
 * pause and resume the renderer, the surface view, the sound players and the accelerometer
 * together. onSensorChanged writes pitch and roll into static fields for other code to read. Key
 * presses become the negative codes that handleKey reads, and Back also switches screens.
 * finishGame and startInfo move from the GL thread to the UI thread.
 */
package opengl_es.exionfly;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * The activity. It shows the TouchSurfaceView, passes keys and the accelerometer to the game and
 * pauses and resumes the renderer with the app. Keys reach handleKey as the J2ME codes it reads.
 */
public final class Game extends Activity implements SensorEventListener {
    /**
     * Set in onCreate and null before it runs.
     */
    public static Game instance;
    /** Left/right tilt in degrees, positive to the left. */
    public static float pitch;
    /** Forward/back tilt in degrees from the level, negative with the top edge toward you. */
    public static float roll;
    /** The calibrated level in degrees; -2000 takes the next reading as level. */
    public static float offset = -2000.0f;

    private TouchSurfaceView view;
    private SensorManager sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view = new TouchSurfaceView(this);
        setContentView(view);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameRenderer.instance.paused = true;
        view.onPause();
        // After finishGame the players are released and must not be touched.
        if (!isFinishing()) {
            // Flight sounds are paused only in flight mode; the loop below handles every other
            // playing player.
            if (GameState.screenMode == 6)
                GameRenderer.instance.pauseFlightSounds();
            // The music and any short sound still playing (such as the start sound 25).
            for (MediaPlayer player : GameRenderer.sounds)
                if (player.isPlaying())
                    player.pause();
        }
        // Stops sensor callbacks while paused; onResume registers the listener again.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameRenderer.instance.paused = false;
        // The new surface uploads the textures again and restarts the music of the screen
        // (onSurfaceCreated, onSurfaceChanged).
        view.onResume();
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // In landscape the device's x axis points up the screen and its y axis to the left.
        pitch = (float) Math.toDegrees(Math.atan2(-event.values[1], event.values[0]));
        // Compares z with x, so it follows forward/back tilt; for example, z equal to x gives 45.
        float level = (float) Math.toDegrees(Math.atan2(event.values[2], event.values[0]));
        // atan2 in degrees stays within -180 to 180, so -2000 can only mean the level is not taken
        // yet; the first reading then gives roll 0.
        if (offset == -2000.0f)
            offset = level;
        roll = level - offset;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key repeats onKeyDown. handleKey takes one call a press (each call restarts the
        // climb and turn ramps), and a repeated Back would go on from the menu to close the game.
        if (event.getRepeatCount() > 0)
            return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // In flight Back becomes handleKey(-6); on the score table it returns to the title
            // menu; on the menu it stops the loops and closes the game. Any other mode ignores it
            // but still consumes the key.
            if (GameState.screenMode == 6) {
                GameRenderer.instance.handleKey(-6);
            } else if (GameState.screenMode == 4) {
                GameState.screenMode = 2;
            } else if (GameState.screenMode == 2) {
                GameRenderer.pauseLoops();
                finishGame();
            }
            return true;
        case KeyEvent.KEYCODE_DPAD_UP:
            GameRenderer.instance.handleKey(-1);
            return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            GameRenderer.instance.handleKey(-2);
            return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            GameRenderer.instance.handleKey(-3);
            return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            GameRenderer.instance.handleKey(-4);
            return true;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            GameRenderer.instance.handleKey(-5);
            return true;
        case KeyEvent.KEYCODE_MENU:
            GameRenderer.instance.handleKey(-7);
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Runs for every key release, including keys that onKeyDown passed on.
        GameRenderer.resetFlags();
        return super.onKeyUp(keyCode, event);
    }

    /** Called on the GL thread. */
    public void startInfo() {
        // The dialog is built on the UI thread through runOnUiThread; the null listener lets OK
        // just close it.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.info_text)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    /** Called on the GL thread; releases the sound players, which nothing else does. */
    public void finishGame() {
        // Runs on the UI thread, and finish makes isFinishing true, so the following onPause skips
        // the released players.
        runOnUiThread(() -> {
            for (MediaPlayer player : GameRenderer.sounds)
                player.release();
            finish();
        });
    }

    public static void setPlatesRed() {
        GameState.quadColor = 1;
    }

    public static void setPlatesGreen() {
        GameState.quadColor = 3;
    }

    public static void setPlatesBlue() {
        GameState.quadColor = 5;
    }
}
