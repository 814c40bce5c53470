package opengl_es.exionfly;

/** Placeholder for H.Q. variant 0 (types 7, 108): a tall violet box. */
final class HqModel0 extends PlaceholderMesh {
    HqModel0() {
        super(1.2f, 1.8f, 1.2f, 0.8f, 0.4f, 1.0f, true);
    }
}
