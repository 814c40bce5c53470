package opengl_es.exionfly;

/** Placeholder for gun emplacement 3 (types 3, 104): a green box. */
final class FighterModel extends PlaceholderMesh {
    FighterModel() {
        super(0.9f, 0.6f, 0.9f, 0.5f, 1.0f, 0.5f, true);
    }
}
