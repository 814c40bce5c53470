package opengl_es.exionfly;

/** Placeholder for H.Q. variant 2 (types 7, 108): a tall violet box. */
final class HqModel2 extends PlaceholderMesh {
    HqModel2() {
        super(2.0f, 1.8f, 2.0f, 0.6f, 0.2f, 0.8f, true);
    }
}
