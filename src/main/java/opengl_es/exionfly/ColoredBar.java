/*
 * Draws a flat strip that callers stretch with setWidth and setHeight and fade with setAlpha,
 * which writes the inherited alpha field.
 */
package opengl_es.exionfly;

import javax.microedition.khronos.opengles.GL10;

/** Placeholder for the trail bar: an untextured pale yellow strip along z, 0.1 wide at width 1. */
final class ColoredBar extends PlaceholderMesh {
    private float width = 1.0f;
    private float height = 1.0f;

    ColoredBar() {
        super(0.1f, 0.0f, 1.0f, 1.0f, 0.9f, 0.5f, false);
    }

    void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    void setHeight(float height) {
        this.height = height;
    }

    void setWidth(float width) {
        this.width = width;
    }

    @Override
    public void draw(GL10 gl) {
        gl.glPushMatrix();
        // height stretches z, not y; the push and pop keep this stretch from reaching later draws.
        gl.glScalef(width, 1.0f, height);
        drawMesh(gl);
        gl.glPopMatrix();
    }
}
