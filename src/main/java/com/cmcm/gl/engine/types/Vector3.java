/*
 * A mutable float triple. Both setters copy component values, so set(Vector3) keeps no link to its
 * argument.
 */
package com.cmcm.gl.engine.types;

/**
 * A mutable x, y, z triple.
 */
public class Vector3 {
    public float x;
    public float y;
    public float z;

    /**
     * All components start at zero, the Java default for floats.
     */
    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public void clear() {
        set(0, 0, 0);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vector3 v) {
        set(v.x, v.y, v.z);
    }
}
