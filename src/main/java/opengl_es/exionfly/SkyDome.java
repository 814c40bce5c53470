/*
 * A 40-unit textured white cube centred on the origin, built by PlaceholderMesh.
 */
package opengl_es.exionfly;

/** Placeholder for the sky dome: a box around the camera, seen from inside. */
final class SkyDome extends PlaceholderMesh {
    SkyDome() {
        super(40.0f, 40.0f, 40.0f, 1.0f, 1.0f, 1.0f, true);
    }
}
