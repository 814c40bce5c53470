package opengl_es.exionfly;

import javax.microedition.khronos.opengles.GL10;

/** Placeholder for the glow, smoke and puff sprites: a quad facing the viewer. */
final class GlowSprite extends PlaceholderMesh {
    /** Additive for the next draw only. */
    boolean bright;

    GlowSprite() {
        super(1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }

    @Override
    public void draw(GL10 gl) {
        additive = bright;
        bright = false;
        drawMesh(gl);
    }
}
