/*
 * Supplies one fixed mesh for both pop-up mover type codes.
 */
package opengl_es.exionfly;

/** Placeholder for the pop-up mover (types 2, 103): a yellow box. */
final class DroneModel extends PlaceholderMesh {
    DroneModel() {
        super(0.8f, 0.8f, 0.8f, 1.0f, 1.0f, 0.4f, true);
    }
}
