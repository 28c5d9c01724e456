// Stand-in for jPCT-AE's Texture (3D engine, not rebuilt here): nothing is uploaded; the bitmap
// may be null.
package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {
    public Texture(Bitmap image, boolean useAlpha) {
    }

    public void enableClamping() {
    }

    public void setFiltering(boolean filter) {
    }
}
