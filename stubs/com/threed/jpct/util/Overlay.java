// Stand-in for jPCT-AE's Overlay (3D engine, not rebuilt here): a screen-space quad whose settings
// are accepted and dropped; drawing does nothing.
package com.threed.jpct.util;

import com.threed.jpct.World;

public class Overlay {
    public Overlay(World world, int x1, int y1, int x2, int y2, String textureName) {
    }

    public void setNewCoordinates(int x1, int y1, int x2, int y2) {
    }

    public void setTexture(String textureName) {
    }

    public void setTransparency(int transparency) {
    }

    public void setRotation(float angle) {
    }

    public void setVisibility(boolean visible) {
    }

    public void setDepth(float depth) {
    }
}
