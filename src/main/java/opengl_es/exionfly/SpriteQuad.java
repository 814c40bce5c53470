/*
 * A 0.5 x 0.08 textured quad drawn unrotated in screen space at position. Its corner texture
 * coordinates can be replaced at run time to show part of a texture.
 */
package opengl_es.exionfly;

import javax.microedition.khronos.opengles.GL10;

/** Placeholder for the HUD heading strip and damage bar: a wide screen quad with settable UVs. */
final class SpriteQuad extends PlaceholderMesh {
    /**
     * The screen-space spot used by draw; z must stay between -1 and -10 or drawOnScreen clips the
     * quad.
     */
    Vector3 position = new Vector3();
    /** (u, v) per corner in strip order: bottom-left, bottom-right, top-left, top-right. */
    float[] texCoords = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

    SpriteQuad() {
        super(0.5f, 0.08f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }

    void setTexCoords(float[] coords) {
        // Copies the values into this object's own array first, so the caller may reuse coords
        // afterwards. coords must hold at least 8 values.
        System.arraycopy(coords, 0, texCoords, 0, 8);
        putTexCoords(texCoords);
    }

    @Override
    public void draw(GL10 gl) {
        drawOnScreen(gl, position, 0.0f, 1.0f, 1.0f);
    }
}
