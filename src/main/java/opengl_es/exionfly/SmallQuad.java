/*
 * A 0.96 x 0.96 textured white quad in the x-y plane, built by PlaceholderMesh.
 */
package opengl_es.exionfly;

/** Placeholder for the 0.96-unit menu button, also the menu backdrop: a quad. */
final class SmallQuad extends PlaceholderMesh {
    SmallQuad() {
        super(0.96f, 0.96f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }
}
