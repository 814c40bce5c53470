/*
 * Supplies the fixed mesh used for ground scatter and adds no behaviour.
 */
package opengl_es.exionfly;

/** Placeholder for the ground scatter billboard (type 23): a quad. */
final class BillboardQuad extends PlaceholderMesh {
    BillboardQuad() {
        super(1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }
}
