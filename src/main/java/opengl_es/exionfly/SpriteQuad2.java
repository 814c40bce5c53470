package opengl_es.exionfly;

/** Placeholder for the 2 x 0.96 menu banner: a quad. */
final class SpriteQuad2 extends PlaceholderMesh {
    SpriteQuad2() {
        super(2.0f, 0.96f, 0.0f, 1.0f, 1.0f, 1.0f, true);
    }
}
