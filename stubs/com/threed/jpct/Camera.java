// Stand-in for jPCT-AE's Camera (3D engine, not rebuilt here): nothing is rendered from it, so
// placing and aiming it does nothing.
package com.threed.jpct;

public class Camera {
    public Camera() {
    }

    public void setPosition(float x, float y, float z) {
    }

    public void lookAt(SimpleVector target) {
    }
}
