/*
 * Supplies one fixed mesh for both type codes of emplacement 4.
 */
package opengl_es.exionfly;

/** Placeholder for gun emplacement 4 (types 4, 105): a sea-green box. */
final class EmplacementModel4 extends PlaceholderMesh {
    EmplacementModel4() {
        super(1.0f, 0.6f, 1.0f, 0.3f, 0.8f, 0.6f, true);
    }
}
