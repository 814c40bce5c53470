/*
 * A 0.15 x 0.15 x 0.6 textured orange box, longest along z.
 */
package opengl_es.exionfly;

/** Placeholder for the engine flame: a thin orange box. */
final class SpikeMesh extends PlaceholderMesh {
    SpikeMesh() {
        super(0.15f, 0.15f, 0.6f, 1.0f, 0.6f, 0.2f, true);
    }
}
