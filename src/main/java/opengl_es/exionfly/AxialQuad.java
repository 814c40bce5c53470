/*
 * Supplies the fixed mesh for the player's shot and adds no behaviour.
 */
package opengl_es.exionfly;

/** Placeholder for the player's shot (type 50): a small quad. */
final class AxialQuad extends PlaceholderMesh {
    AxialQuad() {
        super(0.3f, 0.3f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }
}
