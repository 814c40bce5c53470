/*
 * Draws a HUD light on screen from position and scale, which callers set before each draw.
 */
package opengl_es.exionfly;

import javax.microedition.khronos.opengles.GL10;

/** Placeholder for a HUD indicator light: a small screen-space quad at position, sized by scale. */
final class Billboard extends PlaceholderMesh {
    Vector3 position = new Vector3();
    Vector3 scale = new Vector3(1, 1, 1);

    Billboard() {
        super(0.06f, 0.1f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }

    @Override
    public void draw(GL10 gl) {
        // scale.z is never read here; only x and y reach drawOnScreen.
        drawOnScreen(gl, position, 0.0f, scale.x, scale.y);
    }
}
