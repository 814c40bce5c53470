/*
 * Like BorderModelA, with the same first three arguments, but with other colour values and for two
 * other codes.
 */
package opengl_es.exionfly;

/** Placeholder for the border pieces 28, 29: a tan slab one cell wide. */
final class BorderModelB extends PlaceholderMesh {
    BorderModelB() {
        super(6.0f, 0.5f, 6.0f, 0.8f, 0.7f, 0.5f, true);
    }
}
