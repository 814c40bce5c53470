/*
 * Supplies one fixed mesh shared by both airborne object type codes.
 */
package opengl_es.exionfly;

/** Placeholder for the airborne object (types 8, 109): a pink box. */
final class CarrierModel extends PlaceholderMesh {
    CarrierModel() {
        super(0.8f, 0.8f, 0.8f, 1.0f, 0.6f, 0.8f, true);
    }
}
