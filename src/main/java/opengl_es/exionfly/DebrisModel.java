/*
 * Supplies one fixed mesh for decor object 45 and adds no behaviour of its own.
 */
package opengl_es.exionfly;

/** Placeholder for the decor object 45 (drawn at about a tenth of its size): an olive box. */
final class DebrisModel extends PlaceholderMesh {
    DebrisModel() {
        super(6.0f, 6.0f, 6.0f, 0.6f, 0.7f, 0.3f, true);
    }
}
