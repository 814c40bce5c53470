/*
 * Supplies one fixed mesh for both type codes of emplacement 5.
 */
package opengl_es.exionfly;

/** Placeholder for gun emplacement 5 (types 5, 106): a yellow-green box. */
final class EmplacementModel5 extends PlaceholderMesh {
    EmplacementModel5() {
        super(1.1f, 0.6f, 1.1f, 0.6f, 0.9f, 0.3f, true);
    }
}
