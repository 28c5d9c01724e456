/*
 * Turns the solid pixels of a bitmap into a mesh of boxes, one box per rectangle of solid pixels,
 * extruded along z by a given depth. voxelize scans a mutable copy row by row. From each solid
 * pixel it meets, it grows a rectangle with findMaxRectangle, blanks that rectangle in the copy
 * with eraseBitmap so no pixel is covered twice, and stores it in _foundRectangles.
 * generateGeometry then reads that list together with the untouched original bitmap, asks
 * checkRectEdgesVisibility which side faces border transparent pixels or the image edge, and
 * writes quads for the front, the back and those sides into the parallel arrays of a GeomData.
 */
package com.zr.minecraft.breaker;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

public class BitmapVoxelizer {

    /**
     * Per-face brightness factors written into attribs, one value for each of a face's four
     * vertices, so faces of different orientation get fixed, distinct shading; top is full
     * brightness and bottom the darkest.
     */
    public static final float  TOP_BRIGHTNESS = 1.0f;
    public static final float  BOTTOM_BRIGHTNESS = 0.45f;
    public static final float  LEFT_BRIGHTNESS = 0.6f;
    public static final float  RIGHT_BRIGHTNESS = 0.6f;
    public static final float  FRONT_BRIGHTNESS = 0.8f;
    public static final float  BACK_BRIGHTNESS = 0.8f;

    /**
     * Four buffers indexed in step: vertices holds x, y, z per vertex, texCoords holds u, v per
     * vertex, attribs holds one brightness factor per vertex, and indices holds three vertex
     * numbers per triangle, two triangles per face. A single box with all six faces gives 72, 48,
     * 24 and 36 entries.
     */
    public class GeomData {
        public float[]  vertices;
        public float[]  texCoords;
        public float[]  attribs;
        public int[]  indices;

    }

    // visibility of the side faces of a box; all faces are visible by default
    private class BoxVisibility {
        /**
         * Inside BitmapVoxelizer the name BoxVisibility resolves to this nested class, not the
         * package-level class of the same name, so only these four side flags exist here; front
         * and back faces are emitted for every box.
         */
        public boolean left = true;
        public boolean top = true;
        public boolean right = true;
        public boolean bottom = true;
    }

    /**
     * Rectangles from the latest voxelize call, in pixel units with exclusive right and bottom
     * edges; voxelize clears and refills the list before generateGeometry reads it.
     */
    private ArrayList<Rect> _foundRectangles = new ArrayList<>();

    /**
     * pixelWidth is the size of one pixel in mesh units along x and y, and voxelDepth is the full
     * thickness along z. The input bitmap is left unchanged, and a fully transparent bitmap yields
     * empty arrays.
     */
    public GeomData voxelize(Bitmap bitmap, float pixelWidth, float voxelDepth) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // The scan erases pixels, so it works on a mutable copy; the original must stay intact
        // because the visibility checks run against it, and on the fully erased copy every
        // neighbour would look transparent.
        Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        _foundRectangles.clear();
        // Row-major scan: by the time a solid pixel is reached, every solid pixel in earlier rows
        // and to its left has already been erased, so rectangles only need to grow right and down.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Any non-zero alpha counts as solid, so semi-transparent pixels also become
                // voxels.
                if ((b.getPixel(j, i) & 0xff000000) != 0) {
                    Rect r = findMaxRectangle(j, i, b);
                    // Blanking the rectangle stops later starts and expansions from covering its
                    // pixels, so rectangles never overlap.
                    eraseBitmap(r, b);
                    _foundRectangles.add(r);
                }
            }
        }
        b.recycle();
        // Passing true drops side faces that are fully covered by solid neighbours.
        return generateGeometry(pixelWidth, voxelDepth, bitmap, true);
    }

    //
    // The geometry generation function. If needOptimizatin is set to false, generates geometry that displays all voxel faces
    // regardless their "visibility".
    //
    private GeomData generateGeometry(float pixelWidth, float voxelDepth, Bitmap bitmap, boolean needOptimizatin) {
        GeomData data = new GeomData();
        BoxVisibility[]  rect_visibilities = new BoxVisibility[_foundRectangles.size()];
        // calculate visibility information for all discovered rectangles (used in optimization for removing invisible faces)
        int totalFacesCount = 0;
        float halfDepth = voxelDepth / 2.0f;
        // The face count fixes the exact size of every output array, so it must match what the
        // loop below emits: two faces per box for front and back, plus one for each visible side.
        // A rectangle with solid neighbours on its left and right but open top and bottom gives 2
        // + 2 = 4 faces.
        if (needOptimizatin) {
            for (int i = 0; i < _foundRectangles.size(); i++) {
                BoxVisibility boxVisibility = checkRectEdgesVisibility(_foundRectangles.get(i), bitmap);
                rect_visibilities[i] = boxVisibility;
                if (boxVisibility.left)  totalFacesCount++;
                if (boxVisibility.top)  totalFacesCount++;
                if (boxVisibility.right)  totalFacesCount++;
                if (boxVisibility.bottom)  totalFacesCount++;
                totalFacesCount += 2;
            }
        }
        else {
            for (int i = 0; i < _foundRectangles.size(); i++) {
                // The default all-true flags make each box emit all six faces, matching the count
                // of 6 per rectangle.
                rect_visibilities[i] = new BoxVisibility();
            }
            totalFacesCount = 6 * _foundRectangles.size();
        }
        // each face consists of 4 vertices, each vertex has 3 coordinates
        float[] verticesArr = new float[totalFacesCount * 4 * 3];
        // each face consists of 4 texture coordinates, each coord is represented with pair of vaues (U, V)
        float[] texCoordsArr = new float[totalFacesCount * 4 * 2];
        // each face consists of two triangles with 3 vertices
        int[] indicesArr = new int[totalFacesCount * 2 * 3];
        // each face consists of 4 vertexAttribProps
        float[] vertexBrightnessAdjust = new float[totalFacesCount * 4];

        // Centres the mesh on the origin. The division is integer, so for an odd size the centre
        // shifts by half a pixel: width 5 with pixelWidth 0.1 gives xOffset 0.2 and x from -0.2 to
        // 0.3.
        float xOffset = pixelWidth * (bitmap.getWidth() / 2);
        float yOffset = pixelWidth * (bitmap.getHeight() / 2);

        // Write cursors for the four arrays and the running vertex number used by indices; each
        // face advances them by 12, 6, 8, 4 and 4, so with a matching face count each cursor ends
        // at its array's length.
        int offset = 0;
        int indexOffset = 0;
        int texCoordOffset = 0;
        int attribOffset = 0;
        int vertexCount = 0;
        // Texture-space size of one pixel, so a pixel edge at column c maps to u = c / width; in a
        // 16-pixel-wide bitmap, column 4 maps to 0.25.
        float textureWidth = 1.0f / bitmap.getWidth();
        float textureHeight = 1.0f / bitmap.getHeight();

        // Faces are emitted as front, back, right, top, left, bottom. Each face lists corners 0
        // and 1 along one edge and 2 and 3 along the opposite edge, with 0 and 3 on the diagonal.
        for (int i = 0; i < _foundRectangles.size(); i++) {
            Rect r = _foundRectangles.get(i);
            // first of all generate front and back facing cube, because such face is vidiable anyway
            // front face
            verticesArr[offset++] = pixelWidth * r.left - xOffset;
            verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
            // The front face sits at z = -halfDepth and the back face at +halfDepth, so each box
            // is centred on z = 0.
            verticesArr[offset++] = -halfDepth;

            verticesArr[offset++] = pixelWidth * r.right - xOffset;
            verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
            verticesArr[offset++] = -halfDepth;

            verticesArr[offset++] = pixelWidth * r.left - xOffset;
            verticesArr[offset++] = pixelWidth * r.top - yOffset;
            verticesArr[offset++] = -halfDepth;

            verticesArr[offset++] = pixelWidth * r.right - xOffset;
            verticesArr[offset++] = pixelWidth * r.top - yOffset;
            verticesArr[offset++] = -halfDepth;

            // fill indices
            indicesArr[indexOffset++] = vertexCount;
            // Triangles (0, 3, 2) and (0, 1, 3) split the quad along its 0–3 diagonal; because
            // every face uses this pattern, each face's corner order alone decides its winding.
            indicesArr[indexOffset++] = vertexCount + 3;
            indicesArr[indexOffset++] = vertexCount + 2;

            indicesArr[indexOffset++] = vertexCount;
            indicesArr[indexOffset++] = vertexCount + 1;
            indicesArr[indexOffset++] = vertexCount + 3;

            vertexCount += 4;

            // fill texture coordinates
            texCoordsArr[texCoordOffset++] = textureWidth * r.left;
            // The front face samples the rectangle's own region: columns 2 to 5 of an 8-pixel-wide
            // bitmap give u from 0.25 to 0.625.
            texCoordsArr[texCoordOffset++] = textureHeight * r.bottom;

            texCoordsArr[texCoordOffset++] = textureWidth * r.right;
            texCoordsArr[texCoordOffset++] = textureHeight * r.bottom;

            texCoordsArr[texCoordOffset++] = textureWidth * r.left;
            texCoordsArr[texCoordOffset++] = textureHeight * r.top;

            texCoordsArr[texCoordOffset++] = textureWidth * r.right;
            texCoordsArr[texCoordOffset++] = textureHeight * r.top;

            // fill brightness adjust coefs array
            vertexBrightnessAdjust[attribOffset++] = FRONT_BRIGHTNESS;
            vertexBrightnessAdjust[attribOffset++] = FRONT_BRIGHTNESS;
            vertexBrightnessAdjust[attribOffset++] = FRONT_BRIGHTNESS;
            vertexBrightnessAdjust[attribOffset++] = FRONT_BRIGHTNESS;

            // back face
            verticesArr[offset++] = pixelWidth * r.right - xOffset;
            // Right comes before left here, mirroring x relative to the front face; with the
            // shared index pattern this reverses the winding so the two faces point opposite ways.
            // The texture coordinates are mirrored the same way so the image is not flipped.
            verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
            verticesArr[offset++] = halfDepth;

            verticesArr[offset++] = pixelWidth * r.left - xOffset;
            verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
            verticesArr[offset++] = halfDepth;

            verticesArr[offset++] = pixelWidth * r.right - xOffset;
            verticesArr[offset++] = pixelWidth * r.top - yOffset;
            verticesArr[offset++] = halfDepth;

            verticesArr[offset++] = pixelWidth * r.left - xOffset;
            verticesArr[offset++] = pixelWidth * r.top - yOffset;
            verticesArr[offset++] = halfDepth;

            // fill indices
            indicesArr[indexOffset++] = vertexCount;
            indicesArr[indexOffset++] = vertexCount + 3;
            indicesArr[indexOffset++] = vertexCount + 2;

            indicesArr[indexOffset++] = vertexCount;
            indicesArr[indexOffset++] = vertexCount + 1;
            indicesArr[indexOffset++] = vertexCount + 3;

            vertexCount += 4;

            // fill texture coordinates
            texCoordsArr[texCoordOffset++] = textureWidth * r.right;
            texCoordsArr[texCoordOffset++] = textureHeight * r.bottom;

            texCoordsArr[texCoordOffset++] = textureWidth * r.left;
            texCoordsArr[texCoordOffset++] = textureHeight * r.bottom;

            texCoordsArr[texCoordOffset++] = textureWidth * r.right;
            texCoordsArr[texCoordOffset++] = textureHeight * r.top;

            texCoordsArr[texCoordOffset++] = textureWidth * r.left;
            texCoordsArr[texCoordOffset++] = textureHeight * r.top;

            // fill brightness adjust coefs array
            vertexBrightnessAdjust[attribOffset++] = BACK_BRIGHTNESS;
            vertexBrightnessAdjust[attribOffset++] = BACK_BRIGHTNESS;
            vertexBrightnessAdjust[attribOffset++] = BACK_BRIGHTNESS;
            vertexBrightnessAdjust[attribOffset++] = BACK_BRIGHTNESS;

            // for each rectangle check whether it's needed to generate adjacent faces
            if (rect_visibilities[i].right) {
                // generate right face
                verticesArr[offset++] = pixelWidth * r.right - xOffset;
                // The right face lies in the plane of the right edge and spans the full depth,
                // with corners alternating between -halfDepth and +halfDepth.
                verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
                verticesArr[offset++] = -halfDepth;

                verticesArr[offset++] = pixelWidth * r.right - xOffset;
                verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
                verticesArr[offset++] = halfDepth;

                verticesArr[offset++] = pixelWidth * r.right - xOffset;
                verticesArr[offset++] = pixelWidth * r.top - yOffset;
                verticesArr[offset++] = -halfDepth;

                verticesArr[offset++] = pixelWidth * r.right - xOffset;
                verticesArr[offset++] = pixelWidth * r.top - yOffset;
                verticesArr[offset++] = halfDepth;

                // fill indices
                indicesArr[indexOffset++] = vertexCount;
                indicesArr[indexOffset++] = vertexCount + 3;
                indicesArr[indexOffset++] = vertexCount + 2;

                indicesArr[indexOffset++] = vertexCount;
                indicesArr[indexOffset++] = vertexCount + 1;
                indicesArr[indexOffset++] = vertexCount + 3;

                vertexCount += 4;

                // fill texture coordinates
                texCoordsArr[texCoordOffset++] = textureWidth * (r.right - 1);
                // Side faces sample a one-pixel strip at the matching edge; here u runs from
                // (right - 1) / width to right / width, the rectangle's last column, stretched
                // across the depth.
                texCoordsArr[texCoordOffset++] = textureHeight * r.bottom;

                texCoordsArr[texCoordOffset++] = textureWidth * r.right;
                texCoordsArr[texCoordOffset++] = textureHeight * r.bottom;

                texCoordsArr[texCoordOffset++] = textureWidth * (r.right - 1);
                texCoordsArr[texCoordOffset++] = textureHeight * r.top;

                texCoordsArr[texCoordOffset++] = textureWidth * r.right;
                texCoordsArr[texCoordOffset++] = textureHeight * r.top;

                // fill brightness adjust coefs array
                vertexBrightnessAdjust[attribOffset++] = RIGHT_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = RIGHT_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = RIGHT_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = RIGHT_BRIGHTNESS;
            }
            if (rect_visibilities[i].top) {
                // generate top face
                verticesArr[offset++] = pixelWidth * r.left - xOffset;
                verticesArr[offset++] = pixelWidth * r.top - yOffset;
                verticesArr[offset++] = -halfDepth;

                verticesArr[offset++] = pixelWidth * r.right - xOffset;
                verticesArr[offset++] = pixelWidth * r.top - yOffset;
                verticesArr[offset++] = -halfDepth;

                verticesArr[offset++] = pixelWidth * r.left - xOffset;
                verticesArr[offset++] = pixelWidth * r.top - yOffset;
                verticesArr[offset++] = halfDepth;

                verticesArr[offset++] = pixelWidth * r.right - xOffset;
                verticesArr[offset++] = pixelWidth * r.top - yOffset;
                verticesArr[offset++] = halfDepth;

                // fill indices
                indicesArr[indexOffset++] = vertexCount;
                indicesArr[indexOffset++] = vertexCount + 3;
                indicesArr[indexOffset++] = vertexCount + 2;

                indicesArr[indexOffset++] = vertexCount;
                indicesArr[indexOffset++] = vertexCount + 1;
                indicesArr[indexOffset++] = vertexCount + 3;

                vertexCount += 4;

                // fill texture coordinates
                texCoordsArr[texCoordOffset++] = textureWidth * r.left;
                // The strip from top to top + 1 is the rectangle's first pixel row.
                texCoordsArr[texCoordOffset++] = textureHeight * (r.top + 1);
                texCoordsArr[texCoordOffset++] = textureWidth * r.right;
                texCoordsArr[texCoordOffset++] = textureHeight * (r.top + 1);

                texCoordsArr[texCoordOffset++] = textureWidth * r.left;
                texCoordsArr[texCoordOffset++] = textureHeight * r.top;
                texCoordsArr[texCoordOffset++] = textureWidth * r.right;
                texCoordsArr[texCoordOffset++] = textureHeight * r.top;

                // fill brightness adjust coefs array
                vertexBrightnessAdjust[attribOffset++] = TOP_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = TOP_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = TOP_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = TOP_BRIGHTNESS;
            }
            if (rect_visibilities[i].left) {
                // generate left face
                verticesArr[offset++] = pixelWidth * r.left - xOffset;
                verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
                verticesArr[offset++] = halfDepth;

                verticesArr[offset++] = pixelWidth * r.left - xOffset;
                verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
                verticesArr[offset++] = -halfDepth;

                verticesArr[offset++] = pixelWidth * r.left - xOffset;
                verticesArr[offset++] = pixelWidth * r.top - yOffset;
                verticesArr[offset++] = halfDepth;

                verticesArr[offset++] = pixelWidth * r.left - xOffset;
                verticesArr[offset++] = pixelWidth * r.top - yOffset;
                verticesArr[offset++] = -halfDepth;

                // fill indices
                indicesArr[indexOffset++] = vertexCount;
                indicesArr[indexOffset++] = vertexCount + 3;
                indicesArr[indexOffset++] = vertexCount + 2;

                indicesArr[indexOffset++] = vertexCount;
                indicesArr[indexOffset++] = vertexCount + 1;
                indicesArr[indexOffset++] = vertexCount + 3;

                vertexCount += 4;

                // fill texture coordinates
                texCoordsArr[texCoordOffset++] = textureWidth * r.left;
                texCoordsArr[texCoordOffset++] = textureHeight * r.bottom;

                // left + 1 bounds the strip to the rectangle's first column.
                texCoordsArr[texCoordOffset++] = textureWidth * (r.left + 1);
                texCoordsArr[texCoordOffset++] = textureHeight * r.bottom;

                texCoordsArr[texCoordOffset++] = textureWidth * r.left;
                texCoordsArr[texCoordOffset++] = textureHeight * r.top;

                texCoordsArr[texCoordOffset++] = textureWidth * (r.left + 1);
                texCoordsArr[texCoordOffset++] = textureHeight * r.top;

                // fill brightness adjust coefs array
                vertexBrightnessAdjust[attribOffset++] = LEFT_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = LEFT_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = LEFT_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = LEFT_BRIGHTNESS;
            }
            if (rect_visibilities[i].bottom) {
                // generate bottom face
                verticesArr[offset++] = pixelWidth * r.left - xOffset;
                verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
                verticesArr[offset++] = halfDepth;

                verticesArr[offset++] = pixelWidth * r.right - xOffset;
                verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
                verticesArr[offset++] = halfDepth;

                verticesArr[offset++] = pixelWidth * r.left - xOffset;
                verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
                verticesArr[offset++] = -halfDepth;

                verticesArr[offset++] = pixelWidth * r.right - xOffset;
                verticesArr[offset++] = pixelWidth * r.bottom - yOffset;
                verticesArr[offset++] = -halfDepth;

                // fill indices
                indicesArr[indexOffset++] = vertexCount;
                indicesArr[indexOffset++] = vertexCount + 3;
                indicesArr[indexOffset++] = vertexCount + 2;

                indicesArr[indexOffset++] = vertexCount;
                indicesArr[indexOffset++] = vertexCount + 1;
                indicesArr[indexOffset++] = vertexCount + 3;

                vertexCount += 4;

                // fill texture coordinates
                texCoordsArr[texCoordOffset++] = textureWidth * r.left;
                texCoordsArr[texCoordOffset++] = textureHeight * r.bottom;

                texCoordsArr[texCoordOffset++] = textureWidth * r.right;
                texCoordsArr[texCoordOffset++] = textureHeight * r.bottom;

                texCoordsArr[texCoordOffset++] = textureWidth * r.left;
                // bottom is exclusive, so bottom - 1 selects the last pixel row.
                texCoordsArr[texCoordOffset++] = textureHeight * (r.bottom - 1);

                texCoordsArr[texCoordOffset++] = textureWidth * r.right;
                texCoordsArr[texCoordOffset++] = textureHeight * (r.bottom - 1);

                // fill brightness adjust coefs array
                vertexBrightnessAdjust[attribOffset++] = BOTTOM_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = BOTTOM_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = BOTTOM_BRIGHTNESS;
                vertexBrightnessAdjust[attribOffset++] = BOTTOM_BRIGHTNESS;
            }
        }

        // Each array is filled to exactly its length only while the faces emitted above match
        // totalFacesCount; both decisions read rect_visibilities.
        data.indices = indicesArr;
        data.vertices = verticesArr;
        data.texCoords = texCoordsArr;
        data.attribs = vertexBrightnessAdjust;

        return data;
    }

    // check for each of four edges whether it's draw-needed for specified rectangle or not
    private BoxVisibility checkRectEdgesVisibility(Rect rect, Bitmap bitmap)
    {
        // A side is hidden only when every pixel just outside that edge is solid: one transparent
        // neighbour makes it visible, and an edge on the image border is always visible. Pixels of
        // other rectangles count as solid. For a rectangle over columns 3–4 and rows 0–1, the left
        // face is hidden when column 2 is solid in both rows.
        BoxVisibility visibility = new BoxVisibility();
        // left - 1 is the column just outside the left edge; a negative value means the rectangle
        // touches the image border.
        int hx = rect.left - 1;
        if (hx >= 0) {
            visibility.left = false;
            for (int i = rect.top; i < rect.bottom; i++) {
                if ((bitmap.getPixel(hx, i) & 0xff000000) == 0x00000000) {
                    visibility.left = true;
                    break;
                }
            }
        }
        else {
            visibility.left = true;
        }

        // right is exclusive, so it already names the first column outside the rectangle.
        hx = rect.right;
        if (hx < bitmap.getWidth()) {
            visibility.right = false;
            for (int i = rect.top; i < rect.bottom; i++) {
                if ((bitmap.getPixel(hx, i) & 0xff000000) == 0x00000000) {
                    visibility.right = true;
                    break;
                }
            }
        }
        else {
            visibility.right = true;
        }

        int hy = rect.top - 1;
        if (hy >= 0) {
            visibility.top = false;
            for (int i = rect.left; i < rect.right; i++) {
                if ((bitmap.getPixel(i, hy) & 0xff000000) == 0x00000000) {
                    visibility.top = true;
                    break;
                }
            }
        }
        else {
            visibility.top = true;
        }

        hy = rect.bottom;
        if (hy < bitmap.getHeight()) {
            visibility.bottom = false;
            for (int i = rect.left; i < rect.right; i++) {
                if ((bitmap.getPixel(i, hy) & 0xff000000) == 0x00000000) {
                    visibility.bottom = true;
                    break;
                }
            }
        }
        else {
            visibility.bottom = true;
        }

        return visibility;
    }

    /**
     * Grows a rectangle from the 1x1 cell at (x, y), alternately adding one column on the right
     * and one row below while the new strip is entirely solid. Each direction stops for good once
     * it fails, so the result is greedy rather than the largest possible. In a fully solid 3x2
     * bitmap starting at (0, 0), right becomes 2, bottom becomes 2, then right becomes 3, and both
     * stop, giving (0, 0, 3, 2).
     */
    private Rect findMaxRectangle(int x, int y, Bitmap bitmap) {
        Rect rect = new Rect(x, y, x + 1, y + 1);
        boolean canExpandRight = true;
        boolean canExpandDown = true;

        while (canExpandRight || canExpandDown) {
            if (canExpandRight) {
                canExpandRight = checkHorizontalExpansion(rect, bitmap);
                if (canExpandRight) {
                    rect.right++;
                }
            }
            if (canExpandDown) {
                canExpandDown = checkVerticalExpansion(rect, bitmap);
                if (canExpandDown) {
                    rect.bottom++;
                }
            }
        }
        return rect;
    }

    /**
     * Checks the column at rect.right over the rectangle's rows; returns false at the image border
     * or on any fully transparent pixel.
     */
    private boolean checkHorizontalExpansion(Rect rect, Bitmap bitmap) {
        int hx = rect.right;

        if (hx >= bitmap.getWidth()) return false;

        for (int i = rect.top; i < rect.bottom; i++) {
            if ((bitmap.getPixel(hx, i) & 0xff000000) == 0x00000000) return false;
        }
        return true;
    }

    private boolean checkVerticalExpansion(Rect rect, Bitmap bitmap) {
        int hy = rect.bottom;

        if (hy >= bitmap.getHeight()) return false;

        for (int i = rect.left; i < rect.right; i++) {
            if ((bitmap.getPixel(i, hy) & 0xff000000) == 0x00000000) return false;
        }
        return true;

    }

    /**
     * Makes every pixel of the rectangle fully transparent so the alpha tests treat it as empty;
     * the bitmap must be mutable, because setPixel throws on an immutable one.
     */
    private void eraseBitmap(Rect rect, Bitmap bitmap) {
        for (int i = rect.top; i < rect.bottom; i++) {
            for (int j = rect.left; j < rect.right; j++) {
                bitmap.setPixel(j, i, 0x00000000);
            }
        }
    }
}
