package com.zr.minecraft.breaker;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.VertexAttributes;
import com.threed.jpct.World;

/**
 * Holds one slice of the shared level map as a single Object3D. _oldObject is the object in the
 * world, and _currentObject is a rebuilt one waiting for swapChunks.
 */
public class Chunk
{

    //==============================================================================
    //	Private fields.
    //==============================================================================
    private Object3D _currentObject;
    private Object3D _oldObject;
    private byte[][][] _mapData;
    private float _boxSize;
    private int _startX;
    private int _startY;
    private int _startZ;
    private int _sizeX;
    private int _sizeY;
    private int _sizeZ;
    private int _endX;
    private int _endY;
    private int _endZ;
    private BoxGenerator _boxGenerator;
    private String _textureAtlas;
    private SimpleVector _chunkTranslation;
    private BoxVisibility[][][] _visibilityMap;
    private GLSLShader _flatShader;
    private boolean _isEmpty;
    private TextureAtlasCoordManager _textureCoordManager;
    private int _wallCount;

    //==============================================================================
    //	Constuctor.
    //==============================================================================
    public Chunk(float boxSize, byte[][][] mapData, int startX, int startY, int startZ,
                 int sizeX, int sizeY, int sizeZ, String texture, GLSLShader flatShader,
                 TextureAtlasCoordManager texCoordManager)
    {
        // The map array is shared, not copied, so the manager and other chunks see the same cells.
        _mapData = mapData;
        _boxSize = boxSize;
        _startX = startX;
        _startY = startY;
        _startZ = startZ;
        _sizeX = sizeX;
        _sizeY = sizeY;
        _sizeZ = sizeZ;
        // End bounds are exclusive, so the last cell on each axis is end - 1.
        _endX = startX + _sizeX;
        _endY = startY + _sizeY;
        _endZ = startZ + _sizeZ;

        _boxGenerator = new BoxGenerator();
        _textureAtlas = texture;
        _chunkTranslation = new SimpleVector();
        // The visibility map is indexed chunk-locally (x - _startX), while map lookups use
        // absolute coordinates.
        _visibilityMap = new BoxVisibility[_sizeX][_sizeY][_sizeZ];
        _flatShader = flatShader;
        _isEmpty = false;
        _textureCoordManager = texCoordManager;

        for (int x = _startX; x < _endX; x++)
        {
            for (int y = _startY; y < _endY; y++)
            {
                for (int z = _startZ; z < _endZ; z++)
                {
                    _visibilityMap[x - _startX][y - _startY][z - _startZ] = new BoxVisibility();
                }
            }
        }


        // This sets _wallCount, which buildNewChunk needs before its first build.
        buildVisiblityMap();
    }

    //==============================================================================
    //	Public methods.
    //==============================================================================

    /**
     * ***********************************************************************************
     * Swaps the old chunk with the new one on the specified playfield.
     * 
     * @param world the world that contains a playfield.
     * ***********************************************************************************
     */
    
    public void swapChunks(World world)
    {
        // After a swap nothing is pending. A second swap with no rebuild in between therefore
        // removes this chunk's mesh from the world and adds nothing.
        if (_oldObject != null)
        {
            world.removeObject(_oldObject);
            _oldObject.clearObject();
            _oldObject = null;
        }

        if (_currentObject != null)
        {
            world.addObject(_currentObject);
            _oldObject = _currentObject;
            _currentObject = null;
        }
    }

    /**
     * ****************************************************************************************
     * Checks whether a block is visible in the playfield.
     * @param x the x position of the blobk.
     * @param y the y position of the block, which is the height of the block.
     * @param z the z position of the block
     * @return true if the box is visible.
     * ****************************************************************************************
     */
    private boolean isBoxVisible(int x, int y, int z)
    {
        //	The outer blocks are always visible.
        if ((x == _startX) || (x == _endX - 1) || (y == _startY) || (y == _endY - 1) ||
            (z == _startZ) || (z == _endZ - 1))
            return true;

        //	The block is hidden if all its neighbours are nonEmpty.
        if ((_mapData[x + 1][y][z] == 0) || (_mapData[x - 1][y][z] == 0) ||
            (_mapData[x][y + 1][z] == 0) || (_mapData[x][y - 1][z] == 0) ||
            (_mapData[x][y][z + 1] == 0) || (_mapData[x][y][z - 1] == 0))
            return true;

        // Boxes on the chunk border return true earlier, which keeps the ±1 neighbour lookups
        // above inside the chunk.
        return false;
    }

    /**
     * ****************************************************************************************
     * Checks whether the chunk has no object to draw.
     * @return true if there is no object to build.
     * ****************************************************************************************
     */
    public boolean isEmpty()
    {
        return _isEmpty;
    }

    /**
     * ****************************************************************************************
     * Sets the translation of this chunk.
     * @param x the value along the x axis.
     * @param y the value along the y axis.
     * @param z the value along the z axis.
     * ****************************************************************************************
     */
    public void setTranslation(float x, float y, float z)
    {
        _chunkTranslation.set(x, y, z);
    }

    /**
     * ****************************************************************************************
     * Sets the translation of this chunk.
     * 
     * @param translation the vector representing the translation values along the axises.
     * ****************************************************************************************
     */
    public void setTranslation(SimpleVector translation)
    {
        _chunkTranslation.set(translation);
    }

    /**
     * ****************************************************************************************
     * Returns the x value of the left bottom corner of this chunk.
     * 
     * @return the x value of the chunk start position.
     * ****************************************************************************************
     */
    public int getStartX()
    {
        return _startX;
    }

    /**
     * ****************************************************************************************
     * Returns the y value of the left bottom corner of this chunk.
     * @return the y value of the chunk start position.
     * ****************************************************************************************
     */
    public int getStartY()
    {
        return _startY;
    }

    /**
     * ****************************************************************************************
     * Returns the z value of the left bottom corner of this chunk.
     * @return the z value of the chunk start position.
     * ****************************************************************************************
     */
    public int getStartZ()
    {
        return _startZ;
    }

    /**
     * ****************************************************************************************
     * Creates a new object for this chunk built by the visible boxes stored in its database.
     * ****************************************************************************************
     */
    public void buildNewChunk()
    {
        // This drops a pending object that was built but never swapped in, before it is replaced.
        if (_currentObject != null)
            _currentObject.clearObject();

        if (_isEmpty)
            return;

        //-----------------------------------------------------------------------------
        //	If there is no visible block, return an empty dummy object.
        //-----------------------------------------------------------------------------

        if (_wallCount == 0)
        {
            // The dummy has no geometry, but swapping it in still removes the old mesh, so a
            // chunk's last visible box disappears.
            _currentObject = Object3D.createDummyObj();
            return;
        }

        // Each visible face needs 4 xyz vertices (12 floats), 2 triangles (6 indices), 4 UV pairs
        // (8 floats) and 4 brightness values. The appended faces follow the visibility map, so
        // buildVisiblityMap must run after the map changes.
        float[] vertices = new float[_wallCount * 12];
        int[] indices = new int[_wallCount * 6];
        float[] uvIndices = new float[_wallCount * 8];
        float[] brightness = new float[_wallCount * 4];

        // The generator's write positions restart at zero for every build.
        _boxGenerator.resetIndexes();

        //===========================================================================
        //	Adding the visible boxes to the object.
        //===========================================================================

        for (int y = _startY; y < _endY; y++)
        {
            for (int x = _startX; x < _endX; x++)
            {
                // Map height is placed at -y - 1, so level 0 sits at -1 and higher levels go
                // further along jPCT's downward-pointing Y axis. The tile id is the map value
                // minus one, so a value of 1 selects tile 0.
                for (int z = _startZ; z < _endZ; z++)
                {
                    //	add the box if it is visible.

                    if ((_mapData[x][y][z] != 0) && (isBoxVisible(x, y, z)))
                        _boxGenerator.appendBoxWithGivenTexCoord(_boxSize, x, -y - 1, z,
                                _textureCoordManager.getCoordsForTileId(_mapData[x][y][z] - 1),
                                vertices, indices, uvIndices,
                                _visibilityMap[x - _startX][y - _startY][z - _startZ],
                                brightness);
                }
            }
        }

        //-----------------------------------------------------------------------------
        //	Building a new object for this chunk and adding the visible bricks to it.
        //-----------------------------------------------------------------------------

        _currentObject = new Object3D(vertices, uvIndices, indices,
                TextureManager.getInstance().getTextureID(_textureAtlas));

        // The brightness attribute has one float per vertex and is read by the shader as
        // "faceBrightness".
        VertexAttributes brightnessAttribute = new VertexAttributes("faceBrightness", brightness, 1);
        _currentObject.getMesh().addVertexAttributes(brightnessAttribute);

        // With lighting off, the colour comes only from the shader and the brightness attribute.
        _currentObject.setLighting(Object3D.LIGHTING_NO_LIGHTS);
        // Disabling vertex sharing keeps each face's vertices separate, so per-face UVs and
        // brightness are not merged.
        _currentObject.disableVertexSharing();
        _currentObject.setShader(_flatShader);

        // The translation is applied before build so that it is baked into the built object.
        _currentObject.translate(_chunkTranslation);
        _currentObject.build();
    }

    /**
     * ******************************************************************************************************
     * Checks all the blocks present in the chunk and sets up the visibility map to tell the rendering
     * engine which face to show.
     * ******************************************************************************************************
     */
    public void buildVisiblityMap()
    {
        _wallCount = 0;

        for (int x = _startX; x < _endX; x++)
        {
            for (int y = _startY; y < _endY; y++)
            {
                for (int z = _startZ; z < _endZ; z++)
                {
                    // Empty cells add no walls, and their visibility entries keep whatever they
                    // held before.
                    if (_mapData[x][y][z] != 0)
                        _wallCount += getBoxVisibility(x, y, z,
                                _visibilityMap[x - _startX][y - _startY][z - _startZ]);
                }
            }
        }

    }

    /**
     * ******************************************************************************************************
     * Checks all the visible faces of the given 3D position.
     * 
     * @param x the x position of the block.
     * @param y the y position of the block, which is the height of the block.
     * @param z the z position of the block.
     * @param visiblity the BoxVisibility object to be filled.
     * @return the number of visible faces of the box.
     * ******************************************************************************************************
     */
    private int getBoxVisibility(int x, int y, int z, BoxVisibility visiblity)
    {
        // Faces on the chunk boundary always count as visible, even when a box in the next chunk
        // covers them, so both chunks draw the shared face. For example, an interior box with only
        // its top neighbour empty gives 1, and a box in a chunk corner with no empty neighbours
        // gives 3.
        int wallCount = 0;

        if (x == _startX)
        {
            visiblity.left = true;
            wallCount++;
        } else
        {
            visiblity.left = (_mapData[x - 1][y][z] == 0);
            if (visiblity.left)
                wallCount++;
        }

        if (x == (_endX - 1))
        {
            visiblity.right = true;
            wallCount++;
        } else
        {
            visiblity.right = (_mapData[x + 1][y][z] == 0);
            if (visiblity.right)
                wallCount++;
        }

        // Bottom and top are y - 1 and y + 1 in map coordinates.
        if (y == _startY)
        {
            visiblity.bottom = true;
            wallCount++;
        } else
        {
            visiblity.bottom = (_mapData[x][y - 1][z] == 0);
            if (visiblity.bottom)
                wallCount++;
        }

        if (y == (_endY - 1))
        {
            visiblity.top = true;
            wallCount++;
        } else
        {
            visiblity.top = (_mapData[x][y + 1][z] == 0);
            if (visiblity.top)
                wallCount++;
        }

        if (z == _startZ)
        {
            visiblity.front = true;
            wallCount++;
        } else
        {
            visiblity.front = (_mapData[x][y][z - 1] == 0);
            if (visiblity.front)
                wallCount++;
        }

        if (z == (_endZ - 1))
        {
            visiblity.back = true;
            wallCount++;
        } else
        {
            visiblity.back = (_mapData[x][y][z + 1] == 0);
            if (visiblity.back)
                wallCount++;
        }

        return wallCount;
    }
}
