/*
 * Supplies the fixed mesh of fighter variant 3; the variants differ only in size and colour
 * values.
 */
package opengl_es.exionfly;

/** Placeholder for enemy fighter variant 3: a flat dark red box. */
final class FighterModel3 extends PlaceholderMesh {
    FighterModel3() {
        super(1.3f, 0.3f, 1.3f, 0.8f, 0.25f, 0.25f, true);
    }
}
