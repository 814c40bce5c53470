/*
 * A 0.36-unit textured white quad that takes its alpha, screen position and z turn from the
 * DisplayObject last given to applyState, and draws itself in screen space through drawOnScreen.
 */
package opengl_es.exionfly;

import javax.microedition.khronos.opengles.GL10;

/**
 * Placeholder for a HUD button: a screen-space quad at the button's position, turned by its
 * rotation.z, with its opacity as alpha.
 */
final class OverlayQuad extends PlaceholderMesh {
    private DisplayObject button;

    OverlayQuad() {
        super(0.36f, 0.36f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }

    /**
     * This must be called before the first draw: until then button is null and draw reads it.
     */
    void applyState(DisplayObject button) {
        this.button = button;
    }

    @Override
    public void draw(GL10 gl) {
        // Alpha is copied from the button on every draw, so a change to opacity shows on the next
        // frame.
        alpha = button.opacity;
        drawOnScreen(gl, button.position, button.rotation.z, 1.0f, 1.0f);
    }
}
