/*
 * One 6-unit grey-brown cube, textured, built by PlaceholderMesh; this class sets nothing else.
 */
package opengl_es.exionfly;

/** Placeholder for the perimeter pieces 37 to 44: a grey-brown block one cell wide. */
final class PerimeterPieceModel extends PlaceholderMesh {
    PerimeterPieceModel() {
        super(6.0f, 6.0f, 6.0f, 0.6f, 0.55f, 0.5f, true);
    }
}
