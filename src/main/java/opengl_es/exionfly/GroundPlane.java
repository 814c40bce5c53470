package opengl_es.exionfly;

/** Placeholder for the ground plane: a flat quad wider than the cell grid. */
final class GroundPlane extends PlaceholderMesh {
    /** Set every frame from the heights; the flat placeholder does not use it. */
    float level;

    GroundPlane() {
        super(60.0f, 0.0f, 60.0f, 1.0f, 1.0f, 1.0f, true);
    }
}
