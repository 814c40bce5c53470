/*
 * Supplies one fixed mesh for both static ground target type codes.
 */
package opengl_es.exionfly;

/** Placeholder for the static ground target (types 6, 107): a cyan box. */
final class CruiserModel extends PlaceholderMesh {
    CruiserModel() {
        super(1.0f, 1.0f, 1.0f, 0.4f, 0.9f, 1.0f, true);
    }
}
