/*
 * Supplies one fixed mesh for both height-following airborne type codes.
 */
package opengl_es.exionfly;

/** Placeholder for the height-following airborne object (types 9, 110): a magenta box. */
final class FrigateModel extends PlaceholderMesh {
    FrigateModel() {
        super(0.8f, 0.8f, 0.8f, 1.0f, 0.4f, 0.7f, true);
    }
}
