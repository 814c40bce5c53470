/*
 * Supplies the fixed mesh of fighter variant 1; the variants differ only in size and colour
 * values.
 */
package opengl_es.exionfly;

/** Placeholder for enemy fighter variant 1: a flat red box. */
final class FighterModel1 extends PlaceholderMesh {
    FighterModel1() {
        super(0.9f, 0.2f, 0.9f, 1.0f, 0.35f, 0.35f, true);
    }
}
