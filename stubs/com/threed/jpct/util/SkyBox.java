// Stand-in for jPCT-AE's SkyBox (3D engine, not rebuilt here): drawing does nothing.
package com.threed.jpct.util;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.World;

public class SkyBox {
    public SkyBox(String west, String north, String east, String south, String top, String bottom, float size) {
    }

    public void render(World world, FrameBuffer buffer) {
    }
}
