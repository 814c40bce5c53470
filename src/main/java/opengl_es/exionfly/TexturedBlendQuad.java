/*
 * A 0.96 x 0.48 textured white quad in the x-y plane, built by PlaceholderMesh.
 */
package opengl_es.exionfly;

/** Placeholder for the 0.96 x 0.48 menu label: a quad. */
final class TexturedBlendQuad extends PlaceholderMesh {
    TexturedBlendQuad() {
        super(0.96f, 0.48f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }
}
