// Stand-in for jPCT-AE's SimpleVector (3D engine, not rebuilt here): a plain mutable 3D vector.
package com.threed.jpct;

public class SimpleVector {
    public float x;
    public float y;
    public float z;

    public SimpleVector() {
    }

    public SimpleVector(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(SimpleVector v) {
        set(v.x, v.y, v.z);
    }
}
