/*
 * Supplies the player aircraft's fixed placeholder mesh; it adds no behaviour of its own.
 */
package opengl_es.exionfly;

/** Placeholder for the player's aircraft: a flat pale box. */
final class AircraftModel extends PlaceholderMesh {
    AircraftModel() {
        super(1.0f, 0.2f, 1.0f, 0.9f, 0.95f, 1.0f, true);
    }
}
