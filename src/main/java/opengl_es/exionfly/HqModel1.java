package opengl_es.exionfly;

/** Placeholder for H.Q. variant 1 (types 7, 108): a tall violet box. */
final class HqModel1 extends PlaceholderMesh {
    HqModel1() {
        super(1.6f, 1.8f, 1.6f, 0.7f, 0.3f, 0.9f, true);
    }
}
