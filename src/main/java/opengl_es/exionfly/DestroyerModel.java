/*
 * Supplies one fixed mesh for both ground pad type codes.
 */
package opengl_es.exionfly;

/** Placeholder for the ground pad (types 25, 111): a flat grey box. */
final class DestroyerModel extends PlaceholderMesh {
    DestroyerModel() {
        super(1.2f, 0.1f, 1.2f, 0.7f, 0.7f, 0.7f, true);
    }
}
