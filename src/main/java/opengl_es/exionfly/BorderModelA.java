/*
 * Supplies one fixed slab mesh shared by four border piece codes.
 */
package opengl_es.exionfly;

/** Placeholder for the border pieces 26, 27, 31, 32: a brown slab one cell wide. */
final class BorderModelA extends PlaceholderMesh {
    BorderModelA() {
        super(6.0f, 0.5f, 6.0f, 0.7f, 0.55f, 0.4f, true);
    }
}
