/*
 * Runnable that shows the renderer's debugText in a long Toast tied to Game.instance. It reads the
 * text when it runs, not when it is built, so it shows whatever debugText holds at that moment.
 */
package opengl_es.exionfly;

import android.widget.Toast;

/** Shows the renderer's debugText as a long Toast; posted to the UI thread. */
final class LongToastTask implements Runnable {
    private final GameRenderer renderer;

    LongToastTask(GameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        Toast.makeText(Game.instance, renderer.debugText, Toast.LENGTH_LONG).show();
    }
}
