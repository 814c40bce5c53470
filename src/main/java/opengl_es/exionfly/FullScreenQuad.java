package opengl_es.exionfly;

/** Placeholder for the aiming reticle: a quad. */
final class FullScreenQuad extends PlaceholderMesh {
    FullScreenQuad() {
        super(1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }
}
