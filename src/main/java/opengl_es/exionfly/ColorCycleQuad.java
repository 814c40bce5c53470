/*
 * Supplies the menu plate mesh; unlike most meshes here, its final constructor flag is false.
 */
package opengl_es.exionfly;

/** Placeholder for the plate under the 0.96 menu buttons: a slate quad, a bit larger. */
final class ColorCycleQuad extends PlaceholderMesh {
    ColorCycleQuad() {
        super(1.04f, 1.04f, 0.0f, 0.25f, 0.3f, 0.45f, false);
    }
}
