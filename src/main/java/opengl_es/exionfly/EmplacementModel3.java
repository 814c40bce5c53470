/*
 * Supplies one fixed mesh for both type codes of emplacement 3.
 */
package opengl_es.exionfly;

/** Placeholder for gun emplacement 3 (types 3, 104): a green box. */
final class EmplacementModel3 extends PlaceholderMesh {
    EmplacementModel3() {
        super(0.9f, 0.6f, 0.9f, 0.5f, 1.0f, 0.5f, true);
    }
}
