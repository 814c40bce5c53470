/*
 * Supplies the fixed mesh of fighter variant 2; the variants differ only in size and colour
 * values.
 */
package opengl_es.exionfly;

/** Placeholder for enemy fighter variant 2: a flat orange-red box. */
final class FighterModel2 extends PlaceholderMesh {
    FighterModel2() {
        super(1.1f, 0.25f, 1.1f, 1.0f, 0.5f, 0.3f, true);
    }
}
