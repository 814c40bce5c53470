package opengl_es.exionfly;

/** Constructed at start-up and never drawn: nothing of it is called but its constructor. */
final class ShapeMesh {
}
