package com.zr.minecraft.breaker;

/**
 * Builds box meshes into caller-supplied flat arrays. The instance fields are write cursors that
 * keep advancing across calls, so many boxes can be packed into one shared set of arrays. Each
 * face is a quad of four vertices in the order bottom-left, bottom-right, top-left, top-right.
 * Each vertex has 3 position floats, 2 texture floats and 1 attribute float, and each face has 6
 * indices. "Top" is the smaller y and "bottom" the larger y, so y grows downward.
 */
public class BoxGenerator {
    
    /**
     * Count of faces emitted since the last reset. Index values are computed as wallIndx*4, so
     * they are absolute positions in the shared vertex array. This only holds while vertexIndx
     * stays equal to wallIndx*12, which means every emitted face must add exactly four vertices.
     */
    public int wallIndx = 0;
    /**
     * Next free float slot in the vertex array. It advances by 3 per vertex and by 12 per face.
     */
    public int vertexIndx = 0;
    /**
     * Next free slot in the index array. It advances by 6 per face.
     */
    public int indiceIndx = 0;
    /**
     * Next free slot in the texture-coordinate array. It advances by 8 per face, which is 4
     * corners times (u, v).
     */
    public int texCoordIndx = 0;
    /**
     * Next free slot in the attribute array. It advances by 4 per face, one brightness value per
     * vertex.
     */
    public int attributeIndex = 0;
    
    /**
     * Per-face brightness factors written once per vertex into the attribute array. The top face
     * is fully lit, the sides are dimmed, and the bottom face is darkest.
     */
    public static final float LEFT_BRIGHTNESS = .6f;
    public static final float RIGHT_BRIGHTNESS = .6f;
    public static final float BACK_BRIGHTNESS = .8f;
    public static final float FRONT_BRIGHTNESS = .8f;
    public static final float TOP_BRIGHTNESS = 1f;
    public static final float BOTTOM_BRIGHTNESS = .45f;
    
    /**
     * Must be called before filling a fresh set of arrays. Without it, new writes continue past
     * the old data and new indices point at vertices from the previous mesh.
     */
    public void resetIndexes() {
        wallIndx = 0;
        vertexIndx = 0;
        indiceIndx = 0;
        texCoordIndx = 0;
        attributeIndex = 0;
    }
    
    /**
     * Appends a full cube with edge wallSide at grid cell (gx, gy, gz). The cube spans
     * [g*wallSide, g*wallSide + wallSide] on each axis; for example, gx=3 with wallSide=0.5 gives
     * x from 1.5 to 2.0. Corners are duplicated per face (24 vertices, not 8) so that each face
     * can carry its own texture coordinates. Each call needs room for 72 vertex floats, 36 indices
     * and 48 texture floats. The arrays are not grown, so a short array throws
     * ArrayIndexOutOfBoundsException partway through, leaving the cursors already advanced.
     */
    public void appendBox(float wallSide, int gx, int gy, int gz, float[] vertices, int[] indices, float[] texCoordinates) {
        // append vertices, 4 per face: front, right, back, left, top (lower y), bottom (higher y)
        // p0: bottom left front
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p1: bottom right front
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p2: top left front
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p3: top right front
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p4: bottom right front
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p5: bottom right back
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p6: top right front
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p7: top right back
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p8: bottom right back
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p9: bottom left back
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p10: top right back
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p11: top left back
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p12: bottom left back
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p13: bottom left front
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p14: top left back
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p15: top left front
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p16: top left front
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p17: top right front
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p18: top left back
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p19: top right back
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide;                      // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p20: bottom left back
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p21: bottom right back
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
        // p22: bottom left front
        vertices[vertexIndx++] = gx*wallSide;                      // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z
        // p23: bottom right front
        vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
        vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
        vertices[vertexIndx++] = gz*wallSide;                      // z

        // fill indices and texture coordinates for each face
        for (int wall=0; wall<6; wall++) {
            // two triangles per face
            indices[indiceIndx++] = wallIndx*4;     
            indices[indiceIndx++] = wallIndx*4 + 3;
            indices[indiceIndx++] = wallIndx*4 + 2;
            
            indices[indiceIndx++] = wallIndx*4; 
            indices[indiceIndx++] = wallIndx*4 + 1;
            indices[indiceIndx++] = wallIndx*4 + 3;
            // increase wall index
            wallIndx++;
            
            // One (u, v) pair per corner in vertex order: bottom-left (0,1), bottom-right (1,1),
            // top-left (0,0), top-right (1,0). The whole texture is stretched once over each face,
            // with v=0 at the smaller y.
            texCoordinates[texCoordIndx++] = 0f;  
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 1f;
            texCoordinates[texCoordIndx++] = 0f;
            texCoordinates[texCoordIndx++] = 0f;
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 0f; 
        }
    }
    
    /**
     * Appends a box of wallSide by height by depth. Its position is given in multiples of its own
     * size on each axis, not in world units. For example, xp=2 with wallSide=0.5 gives x from 1.0
     * to 1.5, and yp=1 with height=2 gives y from 2 to 4. The storage needs are the same as for a
     * cube: 72 vertex floats, 36 indices and 48 texture floats.
     */
    public void appendBoxAnySize(float wallSide, float height, float depth, float xp, float yp, float zp, float[] vertices, int[] indices, float[] texCoordinates) {
        // append vertices, 4 per face: front, right, back, left, top (lower y), bottom (higher y)
        // p0: bottom left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p1: bottom right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p2: top left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p3: top right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p4: bottom right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p5: bottom right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p6: top right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p7: top right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p8: bottom right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p9: bottom left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p10: top right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p11: top left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p12: bottom left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p13: bottom left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p14: top left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p15: top left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p16: top left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p17: top right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p18: top left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p19: top right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p20: bottom left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p21: bottom right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p22: bottom left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p23: bottom right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z

        // fill indices and texture coordinates for each face
        for (int wall=0; wall<6; wall++) {
            // two triangles per face
            indices[indiceIndx++] = wallIndx*4;     
            indices[indiceIndx++] = wallIndx*4 + 3;
            indices[indiceIndx++] = wallIndx*4 + 2;
            
            indices[indiceIndx++] = wallIndx*4; 
            indices[indiceIndx++] = wallIndx*4 + 1;
            indices[indiceIndx++] = wallIndx*4 + 3;
            // increase wall index
            wallIndx++;
            
            texCoordinates[texCoordIndx++] = 0f;  
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 1f;
            texCoordinates[texCoordIndx++] = 0f;
            texCoordinates[texCoordIndx++] = 0f;
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 0f; 
        }
    }
    
    /**
     * Same geometry as the overload above, plus 24 brightness values, four per face in the same
     * face order as the vertices. This keeps attribute slot i aligned with vertex i.
     */
    public void appendBoxAnySize(float wallSide, float height, float depth, float xp, float yp, float zp, float[] vertices, int[] indices, float[] texCoordinates, float[] attributes) {
        // append vertices, 4 per face: front, right, back, left, top (lower y), bottom (higher y)
        // p0: bottom left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p1: bottom right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p2: top left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p3: top right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // face attributes
        attributes[attributeIndex++] = FRONT_BRIGHTNESS;
        attributes[attributeIndex++] = FRONT_BRIGHTNESS;
        attributes[attributeIndex++] = FRONT_BRIGHTNESS;
        attributes[attributeIndex++] = FRONT_BRIGHTNESS;

        // p4: bottom right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p5: bottom right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p6: top right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p7: top right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z

        // face attributes
        attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
        attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
        attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
        attributes[attributeIndex++] = RIGHT_BRIGHTNESS;

        // p8: bottom right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p9: bottom left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p10: top right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p11: top left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z

        // face attributes
        attributes[attributeIndex++] = BACK_BRIGHTNESS;
        attributes[attributeIndex++] = BACK_BRIGHTNESS;
        attributes[attributeIndex++] = BACK_BRIGHTNESS;
        attributes[attributeIndex++] = BACK_BRIGHTNESS;

        // p12: bottom left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p13: bottom left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p14: top left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p15: top left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z

        // face attributes
        attributes[attributeIndex++] = LEFT_BRIGHTNESS;
        attributes[attributeIndex++] = LEFT_BRIGHTNESS;
        attributes[attributeIndex++] = LEFT_BRIGHTNESS;
        attributes[attributeIndex++] = LEFT_BRIGHTNESS;

        // p16: top left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p17: top right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p18: top left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p19: top right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = yp*height;                        // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z

        // face attributes
        attributes[attributeIndex++] = TOP_BRIGHTNESS;
        attributes[attributeIndex++] = TOP_BRIGHTNESS;
        attributes[attributeIndex++] = TOP_BRIGHTNESS;
        attributes[attributeIndex++] = TOP_BRIGHTNESS;

        // p20: bottom left back
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p21: bottom right back
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth + depth;                 // z
        // p22: bottom left front
        vertices[vertexIndx++] = xp*wallSide;                      // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z
        // p23: bottom right front
        vertices[vertexIndx++] = xp*wallSide + wallSide;           // x
        vertices[vertexIndx++] = height + yp*height;               // y 
        vertices[vertexIndx++] = zp*depth;                         // z

        // face attributes
        attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
        attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
        attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
        attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;

        // fill indices and texture coordinates for each face
        for (int wall=0; wall<6; wall++) {
            // two triangles per face
            indices[indiceIndx++] = wallIndx*4;     
            indices[indiceIndx++] = wallIndx*4 + 3;
            indices[indiceIndx++] = wallIndx*4 + 2;
            
            indices[indiceIndx++] = wallIndx*4; 
            indices[indiceIndx++] = wallIndx*4 + 1;
            indices[indiceIndx++] = wallIndx*4 + 3;
            // increase wall index
            wallIndx++;
            
            texCoordinates[texCoordIndx++] = 0f;  
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 1f;
            texCoordinates[texCoordIndx++] = 0f;
            texCoordinates[texCoordIndx++] = 0f;
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 0f; 
        }
    }

    /**
     * Appends only the faces flagged in bv, so hidden faces between neighbouring cubes produce no
     * geometry. When no flag is set, nothing is written and no cursor moves. Capacity must cover
     * the visible faces only: 12 vertex floats, 6 indices, 8 texture floats and 4 attributes per
     * face.
     */
    public void appendBox(float wallSide, int gx, int gy, int gz, float[] vertices, int[] indices, float[] texCoordinates, BoxVisibility bv, float[] attributes) {
        // number of appended faces
        int fd = 0;
        // append front face
        if (bv.front) {
            // p0: bottom left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p1: bottom right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p2: top left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p3: top right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // face attributes
            attributes[attributeIndex++] = FRONT_BRIGHTNESS;
            attributes[attributeIndex++] = FRONT_BRIGHTNESS;
            attributes[attributeIndex++] = FRONT_BRIGHTNESS;
            attributes[attributeIndex++] = FRONT_BRIGHTNESS;
            // count the face
            fd++;
        }
        // append right face
        if (bv.right) {
            // p4: bottom right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p5: bottom right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p6: top right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p7: top right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // face attributes
            attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
            attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
            attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
            attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
            // count the face
            fd++;
        }
        // append back face
        if (bv.back) {
            // p8: bottom right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p9: bottom left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p10: top right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p11: top left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // face attributes
            attributes[attributeIndex++] = BACK_BRIGHTNESS;
            attributes[attributeIndex++] = BACK_BRIGHTNESS;
            attributes[attributeIndex++] = BACK_BRIGHTNESS;
            attributes[attributeIndex++] = BACK_BRIGHTNESS;
            // count the face
            fd++;
        }
        if (bv.left) {
            // p12: bottom left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p13: bottom left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p14: top left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p15: top left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // face attributes
            attributes[attributeIndex++] = LEFT_BRIGHTNESS;
            attributes[attributeIndex++] = LEFT_BRIGHTNESS;
            attributes[attributeIndex++] = LEFT_BRIGHTNESS;
            attributes[attributeIndex++] = LEFT_BRIGHTNESS;
            // count the face
            fd++;
        }
        if (bv.top) {
            // p16: top left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p17: top right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p18: top left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p19: top right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // face attributes
            attributes[attributeIndex++] = TOP_BRIGHTNESS;
            attributes[attributeIndex++] = TOP_BRIGHTNESS;
            attributes[attributeIndex++] = TOP_BRIGHTNESS;
            attributes[attributeIndex++] = TOP_BRIGHTNESS;
            // count the face
            fd++;
        }
        if (bv.bottom) {
            // p20: bottom left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p21: bottom right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p22: bottom left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p23: bottom right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // face attributes
            attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
            attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
            attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
            attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
            // count the face
            fd++;
        }
        
        // Indices and texture coordinates are written after all vertices, one block per emitted
        // face. The face's side does not matter here because every side uses the same corner order
        // and the same texture layout.
        for (int wall=0; wall<fd; wall++) {
            // two triangles per face
            indices[indiceIndx++] = wallIndx*4;     
            indices[indiceIndx++] = wallIndx*4 + 3;
            indices[indiceIndx++] = wallIndx*4 + 2;
            
            indices[indiceIndx++] = wallIndx*4; 
            indices[indiceIndx++] = wallIndx*4 + 1;
            indices[indiceIndx++] = wallIndx*4 + 3;
            // increase wall index
            wallIndx++;
            
            texCoordinates[texCoordIndx++] = 0f;  
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 1f;
            texCoordinates[texCoordIndx++] = 0f;
            texCoordinates[texCoordIndx++] = 0f;
            texCoordinates[texCoordIndx++] = 1f; 
            texCoordinates[texCoordIndx++] = 0f; 
        }
    }

    /**
     * Like the visibility-based appendBox, but texture coordinates come from texCoordinates. That
     * array is read as 48 floats, 8 per face in the fixed order front, right, back, left, top,
     * bottom, each block in corner order bottom-left, bottom-right, top-left, top-right. A face's
     * block is read only when that face is visible, yet its offset is fixed regardless of which
     * other faces are shown. The output goes to texcoords at the shared texture cursor.
     */
    public void appendBoxWithGivenTexCoord(float wallSide, int gx, int gy, int gz, float[] texCoordinates, float[] vertices, int[] indices, float[] texcoords, BoxVisibility bv, float[] attributes) {
        // number of appended faces
        int fd = 0;
        // append front face
        if (bv.front) {
            // p0: bottom left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p1: bottom right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p2: top left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p3: top right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // face attributes
            attributes[attributeIndex++] = FRONT_BRIGHTNESS;
            attributes[attributeIndex++] = FRONT_BRIGHTNESS;
            attributes[attributeIndex++] = FRONT_BRIGHTNESS;
            attributes[attributeIndex++] = FRONT_BRIGHTNESS;
            // tex coords              
            texcoords[texCoordIndx++] = texCoordinates[0];
            texcoords[texCoordIndx++] = texCoordinates[1];
            texcoords[texCoordIndx++] = texCoordinates[2];
            texcoords[texCoordIndx++] = texCoordinates[3];
            texcoords[texCoordIndx++] = texCoordinates[4];
            texcoords[texCoordIndx++] = texCoordinates[5];
            texcoords[texCoordIndx++] = texCoordinates[6];
            texcoords[texCoordIndx++] = texCoordinates[7];
            // count the face
            fd++;
        }
        // append right face
        if (bv.right) {
            // p4: bottom right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p5: bottom right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p6: top right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p7: top right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // face attributes
            attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
            attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
            attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
            attributes[attributeIndex++] = RIGHT_BRIGHTNESS;
            // tex coords              
            texcoords[texCoordIndx++] = texCoordinates[8];
            texcoords[texCoordIndx++] = texCoordinates[9];
            texcoords[texCoordIndx++] = texCoordinates[10];
            texcoords[texCoordIndx++] = texCoordinates[11];
            texcoords[texCoordIndx++] = texCoordinates[12];
            texcoords[texCoordIndx++] = texCoordinates[13];
            texcoords[texCoordIndx++] = texCoordinates[14];
            texcoords[texCoordIndx++] = texCoordinates[15];
            // count the face
            fd++;
        }
        // append back face
        if (bv.back) {
            // p8: bottom right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p9: bottom left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p10: top right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p11: top left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // face attributes
            attributes[attributeIndex++] = BACK_BRIGHTNESS;
            attributes[attributeIndex++] = BACK_BRIGHTNESS;
            attributes[attributeIndex++] = BACK_BRIGHTNESS;
            attributes[attributeIndex++] = BACK_BRIGHTNESS;
            // tex coords              
            texcoords[texCoordIndx++] = texCoordinates[16];
            texcoords[texCoordIndx++] = texCoordinates[17];
            texcoords[texCoordIndx++] = texCoordinates[18];
            texcoords[texCoordIndx++] = texCoordinates[19];
            texcoords[texCoordIndx++] = texCoordinates[20];
            texcoords[texCoordIndx++] = texCoordinates[21];
            texcoords[texCoordIndx++] = texCoordinates[22];
            texcoords[texCoordIndx++] = texCoordinates[23];
            // count the face
            fd++;
        }
        if (bv.left) {
            // p12: bottom left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p13: bottom left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p14: top left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p15: top left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // face attributes
            attributes[attributeIndex++] = LEFT_BRIGHTNESS;
            attributes[attributeIndex++] = LEFT_BRIGHTNESS;
            attributes[attributeIndex++] = LEFT_BRIGHTNESS;
            attributes[attributeIndex++] = LEFT_BRIGHTNESS;
            // tex coords              
            texcoords[texCoordIndx++] = texCoordinates[24];
            texcoords[texCoordIndx++] = texCoordinates[25];
            texcoords[texCoordIndx++] = texCoordinates[26];
            texcoords[texCoordIndx++] = texCoordinates[27];
            texcoords[texCoordIndx++] = texCoordinates[28];
            texcoords[texCoordIndx++] = texCoordinates[29];
            texcoords[texCoordIndx++] = texCoordinates[30];
            texcoords[texCoordIndx++] = texCoordinates[31];
            // count the face
            fd++;
        }
        if (bv.top) {
            // p16: top left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p17: top right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p18: top left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p19: top right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide;                      // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // face attributes
            attributes[attributeIndex++] = TOP_BRIGHTNESS;
            attributes[attributeIndex++] = TOP_BRIGHTNESS;
            attributes[attributeIndex++] = TOP_BRIGHTNESS;
            attributes[attributeIndex++] = TOP_BRIGHTNESS;
            // tex coords              
            texcoords[texCoordIndx++] = texCoordinates[32];
            texcoords[texCoordIndx++] = texCoordinates[33];
            texcoords[texCoordIndx++] = texCoordinates[34];
            texcoords[texCoordIndx++] = texCoordinates[35];
            texcoords[texCoordIndx++] = texCoordinates[36];
            texcoords[texCoordIndx++] = texCoordinates[37];
            texcoords[texCoordIndx++] = texCoordinates[38];
            texcoords[texCoordIndx++] = texCoordinates[39];
            // count the face
            fd++;
        }
        if (bv.bottom) {
            // p20: bottom left back
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p21: bottom right back
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide + wallSide;           // z
            // p22: bottom left front
            vertices[vertexIndx++] = gx*wallSide;                      // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // p23: bottom right front
            vertices[vertexIndx++] = gx*wallSide + wallSide;           // x
            vertices[vertexIndx++] = gy*wallSide + wallSide;           // y 
            vertices[vertexIndx++] = gz*wallSide;                      // z
            // face attributes
            attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
            attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
            attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
            attributes[attributeIndex++] = BOTTOM_BRIGHTNESS;
            // tex coords              
            texcoords[texCoordIndx++] = texCoordinates[40];
            texcoords[texCoordIndx++] = texCoordinates[41];
            texcoords[texCoordIndx++] = texCoordinates[42];
            texcoords[texCoordIndx++] = texCoordinates[43];
            texcoords[texCoordIndx++] = texCoordinates[44];
            texcoords[texCoordIndx++] = texCoordinates[45];
            texcoords[texCoordIndx++] = texCoordinates[46];
            texcoords[texCoordIndx++] = texCoordinates[47];
            // count the face
            fd++;
        }
        
        // Only indices are written here, because texture coordinates were already copied per face
        // above.
        for (int wall=0; wall<fd; wall++) {
            // two triangles per face
            indices[indiceIndx++] = wallIndx*4;     
            indices[indiceIndx++] = wallIndx*4 + 3;
            indices[indiceIndx++] = wallIndx*4 + 2;
            
            indices[indiceIndx++] = wallIndx*4; 
            indices[indiceIndx++] = wallIndx*4 + 1;
            indices[indiceIndx++] = wallIndx*4 + 3;
            // increase wall index
            wallIndx++;
        }
    }
    /**
     * Builds a single box of size sx by sh by sz centred at the origin, writing from slot 0 of
     * each array. It uses local counters and does not read or change the instance cursors, so it
     * can be called without a reset and cannot be combined with appended boxes. The arrays need at
     * least 72 vertex floats, 36 indices, 48 texture floats and 24 attributes. Faces and corners
     * follow the same order as the append methods, so the same index pattern applies.
     */
    public static void generateBoxTexRepeat(float sx, float sh, float sz, float[] vertices, int[] indices, float[] texCoords, float[] attributes, float scale) {
        // vertices, centered at the origin
        float hsx = sx / 2;
        float hsh = sh / 2;
        float hsz = sz / 2;
        // p0: bottom left front
        vertices[0] = -hsx;                           // x
        vertices[1] = hsh;                            // y 
        vertices[2] = - hsz;                          // z
        // p1: bottom right front
        vertices[3] = hsx;                            // x
        vertices[4] = hsh;                            // y 
        vertices[5] = - hsz;                          // z
        // p2: top left front
        vertices[6] = - hsx;                           // x
        vertices[7] = - hsh;                           // y 
        vertices[8] = - hsz;                          // z
        // p3: top right front
        vertices[9] = hsx;                            // x
        vertices[10] = - hsh;                          // y 
        vertices[11] = - hsz;                         // z
        // face attributes
        attributes[0] = FRONT_BRIGHTNESS;
        attributes[1] = FRONT_BRIGHTNESS;
        attributes[2] = FRONT_BRIGHTNESS;
        attributes[3] = FRONT_BRIGHTNESS;

        // p4: bottom right front
        vertices[12] = hsx;                           // x
        vertices[13] = hsh;                          // y 
        vertices[14] = - hsz;            // z
        // p5: bottom right back
        vertices[15] = hsx;                           // x
        vertices[16] = hsh;                          // y 
        vertices[17] = hsz;            // z
        // p6: top right front
        vertices[18] = hsx;                          // x
        vertices[19] = -hsh;                           // y 
        vertices[20] = -hsz;              // z
        // p7: top right back
        vertices[21] = hsx;                          // x
        vertices[22] = -hsh;                           // y 
        vertices[23] = hsz;              // z

        // face attributes
        attributes[4] = RIGHT_BRIGHTNESS;
        attributes[5] = RIGHT_BRIGHTNESS;
        attributes[6] = RIGHT_BRIGHTNESS;
        attributes[7] = RIGHT_BRIGHTNESS;

        // p8: bottom right back
        vertices[24] = hsx;            // x
        vertices[25] = hsh;            // y 
        vertices[26] = hsz;                    // z
        // p9: bottom left back
        vertices[27] = -hsx;                      // x
        vertices[28] = hsh;            // y 
        vertices[29] = hsz;                    // z
        // p10: top right back
        vertices[30] = hsx;                            // x
        vertices[31] = - hsh;                           // y 
        vertices[32] = hsz;                      // z
        // p11: top left back
        vertices[33] = -hsx;                       // x
        vertices[34] = -hsh;                          // y 
        vertices[35] = hsz;                 // z

        // face attributes
        attributes[8] = FRONT_BRIGHTNESS;
        attributes[9] = FRONT_BRIGHTNESS;
        attributes[10] = FRONT_BRIGHTNESS;
        attributes[11] = FRONT_BRIGHTNESS;

        // p12: bottom left back
        vertices[36] = -hsx;                        // x
        vertices[37] = hsh;              // y 
        vertices[38] = hsz;                 // z
        // p13: bottom left front
        vertices[39] = -hsx;                         // x
        vertices[40] = hsh;                 // y 
        vertices[41] = -hsz;                    // z
        // p14: top left back
        vertices[42] = -hsx;                        // x
        vertices[43] = -hsh;             // y 
        vertices[44] = hsz;             // z
        // p15: top left front
        vertices[45] = -hsx;                         // x
        vertices[46] = -hsh;             // y 
        vertices[47] = -hsz;                        // z

        // face attributes
        attributes[12] = LEFT_BRIGHTNESS;
        attributes[13] = LEFT_BRIGHTNESS;
        attributes[14] = LEFT_BRIGHTNESS;
        attributes[15] = LEFT_BRIGHTNESS;

        // p16: top left front
        vertices[48] = -hsx;                          // x
        vertices[49] = -hsh;              // y 
        vertices[50] = -hsz;         // z
        // p17: top right front
        vertices[51] = hsx;                           // x
        vertices[52] = -hsh;              // y 
        vertices[53] = -hsz;         // z
        // p18: top left back
        vertices[54] = -hsx;                          // x
        vertices[55] = -hsh;              // y 
        vertices[56] = hsz;         // z
        // p19: top right back
        vertices[57] = hsx;                           // x
        vertices[58] = -hsh;              // y 
        vertices[59] = hsz;         // z

        // face attributes
        attributes[16] = TOP_BRIGHTNESS;
        attributes[17] = TOP_BRIGHTNESS;
        attributes[18] = TOP_BRIGHTNESS;
        attributes[19] = TOP_BRIGHTNESS;

        // p20: bottom left back
        vertices[60] = -hsx;                       // x
        vertices[61] = hsh;            // y 
        vertices[62] = hsz;    // z
        // p21: bottom right back
        vertices[63] = hsx;                          // x
        vertices[64] = hsh;            // y 
        vertices[65] = hsz;    // z
        // p22: bottom left front
        vertices[66] = -hsx;                         // x
        vertices[67] = hsh;            // y 
        vertices[68] = -hsz;   // z
        // p23: bottom right front
        vertices[69] = hsx;                          // x
        vertices[70] = hsh;            // y 
        vertices[71] = -hsz;   // z

        // face attributes
        attributes[20] = BOTTOM_BRIGHTNESS;
        attributes[21] = BOTTOM_BRIGHTNESS;
        attributes[22] = BOTTOM_BRIGHTNESS;
        attributes[23] = BOTTOM_BRIGHTNESS;

        // indices
        int indiceIndx = 0;
        int wallIndx = 0;
        // Same two-triangle pattern per face as in the append methods, giving indices 0 to 23.
        for (int i=0;i<6; i++) {
            // two triangles per face
            indices[indiceIndx++] = wallIndx*4;     
            indices[indiceIndx++] = wallIndx*4 + 3;
            indices[indiceIndx++] = wallIndx*4 + 2;
            
            indices[indiceIndx++] = wallIndx*4; 
            indices[indiceIndx++] = wallIndx*4 + 1;
            indices[indiceIndx++] = wallIndx*4 + 3;
            // increase wall index
            wallIndx++;
        }

        // texture coordinates repeat the texture every 'scale' units
         texCoords[0] = 0;
         texCoords[1] = sh/scale;
         texCoords[2] = sx/scale;
         texCoords[3] = sh/scale;
         texCoords[4] = 0;
         texCoords[5] = 0;
         texCoords[6] = sx/scale;
         texCoords[7] = 0;
        //p0-p1-p2-p3
        // the right and left walls span the box depth
         texCoords[8] = 0;
         texCoords[9] = sh/scale;
         texCoords[10] = sz/scale;
         texCoords[11] = sh/scale;
         texCoords[12] = 0;
         texCoords[13] = 0;
         texCoords[14] = sz/scale;
         texCoords[15] = 0;
        //p4-p5-p6-p7
         texCoords[16] = 0;
         texCoords[17] = sh/scale;
         texCoords[18] = sx/scale;
         texCoords[19] = sh/scale;
         texCoords[20] = 0;
         texCoords[21] = 0;
         texCoords[22] = sx/scale;
         texCoords[23] = 0;
        //p8-p9-p10-p11
         texCoords[24] = 0;
         texCoords[25] = sh/scale;
         texCoords[26] = sz/scale;
         texCoords[27] = sh/scale;
         texCoords[28] = 0;
         texCoords[29] = 0;
         texCoords[30] = sz/scale;
         texCoords[31] = 0;
        //p12-p13-p14-p15
         texCoords[32] = 0;
         texCoords[33] = sz/scale;
         texCoords[34] = sx/scale;
         texCoords[35] = sz/scale;
         texCoords[36] = 0;
         texCoords[37] = 0;
         texCoords[38] = sx/scale;
         texCoords[39] = 0;
        //p16-p17-p18-p19
         texCoords[40] = 0;
         texCoords[41] = sz/scale;
         texCoords[42] = sx/scale;
         texCoords[43] = sz/scale;
         texCoords[44] = 0;
         texCoords[45] = 0;
         texCoords[46] = sx/scale;
         texCoords[47] = 0;
        //p20-p21-p22-p23


    }
    
    
}
