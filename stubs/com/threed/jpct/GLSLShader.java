// Stand-in for jPCT-AE's GLSLShader (3D engine, not rebuilt here): the sources are not compiled.
package com.threed.jpct;

public class GLSLShader {
    public GLSLShader(String vertexSource, String fragmentSource) {
    }
}
