/*
 * A 1 x 1 textured white quad in the x-y plane, built by PlaceholderMesh.
 */
package opengl_es.exionfly;

/** Placeholder for the aiming reticle: a quad. */
final class ReticleQuad extends PlaceholderMesh {
    ReticleQuad() {
        super(1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }
}
