/*
 * A plain holder of three public floats, with two setters that overwrite all three components,
 * either from separate values or from another vector.
 */
package opengl_es.exionfly;

/**
 * A mutable three-float vector. The maths on it lives in GameState.
 */
public final class Vector3 {

    public float x, y, z;

    /**
     * Starts at (0, 0, 0) through Java's float defaults.
     */
    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the components, so later changes to v do not reach this vector; set(this) leaves it
     * unchanged.
     */
    public void set(Vector3 v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }
}
