/*
 * Runnable that shows the renderer's debugText in a short Toast tied to Game.instance. It reads
 * the text when it runs, not when it is built.
 */
package opengl_es.exionfly;

import android.widget.Toast;

/** Shows the renderer's debugText as a short Toast; posted to the UI thread. */
final class ShortToastTask implements Runnable {
    private final GameRenderer renderer;

    ShortToastTask(GameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        Toast.makeText(Game.instance, renderer.debugText, Toast.LENGTH_SHORT).show();
    }
}
