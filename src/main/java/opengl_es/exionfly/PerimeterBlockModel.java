/*
 * One 6-unit grey cube, textured, built by PlaceholderMesh; this class sets nothing else.
 */
package opengl_es.exionfly;

/** Placeholder for the perimeter blocks 33 to 36: a grey block one cell wide. */
final class PerimeterBlockModel extends PlaceholderMesh {
    PerimeterBlockModel() {
        super(6.0f, 6.0f, 6.0f, 0.5f, 0.5f, 0.55f, true);
    }
}
