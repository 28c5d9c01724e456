// Stand-in for jPCT-AE's VertexAttributes (3D engine, not rebuilt here): a per-vertex shader input
// that is never sent anywhere.
package com.threed.jpct;

public class VertexAttributes {
    public VertexAttributes(String name, float[] data, int components) {
    }
}
