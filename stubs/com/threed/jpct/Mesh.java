// Stand-in for jPCT-AE's Mesh (3D engine, not rebuilt here): nothing is uploaded, so extra vertex
// attributes are accepted and dropped.
package com.threed.jpct;

public class Mesh {
    Mesh() {
    }

    public void addVertexAttributes(VertexAttributes attributes) {
    }
}
