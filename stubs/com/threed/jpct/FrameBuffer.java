// Stand-in for jPCT-AE's FrameBuffer (3D engine, not rebuilt here): drawing does nothing.
package com.threed.jpct;

public class FrameBuffer {
    public FrameBuffer(int width, int height) {
    }

    public void clear() {
    }

    public void display() {
    }

    public void dispose() {
    }

    public void blit(Texture src, int srcX, int srcY, int destX, int destY, int srcWidth, int srcHeight,
            int destWidth, int destHeight, int transparency, boolean additive) {
    }

    // The last argument is always passed as null by the game.
    public void blit(Texture src, int srcX, int srcY, int destX, int destY, int srcWidth, int srcHeight,
            int destWidth, int destHeight, int transparency, boolean additive, Object color) {
    }
}
