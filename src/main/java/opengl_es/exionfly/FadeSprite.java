/*
 * Draws a flat sprite whose blending callers choose through blendFlag before drawing.
 */
package opengl_es.exionfly;

import javax.microedition.khronos.opengles.GL10;

/** Placeholder for the shadows and the fade sprites 112/113: a flat quad in the x-z plane. */
final class FadeSprite extends PlaceholderMesh {
    /** Adds the sprite to what lies behind instead of covering it. */
    boolean blendFlag;

    FadeSprite() {
        super(1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, true);
    }

    @Override
    public void draw(GL10 gl) {
        // Copied on every draw and never reset, so the choice lasts until a caller changes it,
        // unlike GlowSprite.bright.
        additive = blendFlag;
        drawMesh(gl);
    }
}
