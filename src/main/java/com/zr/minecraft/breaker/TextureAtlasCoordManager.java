/*
 * Precomputes texture coordinates for square tiles packed in a square atlas, filled left to right
 * and then down. Each row of _coordSet holds 8 floats per tile, for `columns` tiles, and
 * getCoordsForTileId returns one row.
 */
package com.zr.minecraft.breaker;

public class TextureAtlasCoordManager {
	
	private int _totalSetCount;
	private float[][] _coordSet;
	public TextureAtlasCoordManager(int setCount, int atlasSize,int columns, int rows)
	{
		// Room for 48 floats, that is 6 tiles of 8 each, so columns above 6 overflow the row.
		_coordSet = new float[rows][12 * 4];
		
		// s and t are texel offsets of the current tile. They are not reset per row, so each row
		// continues where the previous one ended.
		int s = 0;
		int t = 0;

		for (int row = 0; row < rows; row++)
		{			
			int coordIndex = 0;

			for (int col = 0; col < columns; col++)
			{
					// Corners in the order (left, far t), (right, far t), (left, near t), (right,
					// near t), each one texel inside the tile; with atlasSize 256 and setCount 32
					// the first tile spans 1/256 to 31/256.
					_coordSet[row][coordIndex++] = (s + 1) / (float) atlasSize;
					_coordSet[row][coordIndex++] = (t + setCount - 1) / (float)atlasSize;
					_coordSet[row][coordIndex++] = (s + setCount - 1) / (float)atlasSize;
					_coordSet[row][coordIndex++] = (t + setCount - 1) / (float)atlasSize;

					_coordSet[row][coordIndex++] = (s + 1) / (float)atlasSize;
					_coordSet[row][coordIndex++] = (t + 1) / (float)atlasSize;
					_coordSet[row][coordIndex++] = (s + setCount - 1) / (float)atlasSize;
					_coordSet[row][coordIndex++] = (t + 1) / (float)atlasSize;
				s += setCount;
				
				// Wraps to the next band; e.g. atlasSize 256, setCount 32: after 8 tiles s reaches
				// 256, resets to 0, and t becomes 32.
				if (s >= atlasSize)
				{
					s = 0;
					t += setCount;
				}
			}
		}
	}
	
	/**
	 * Returns the stored array itself, so callers changing it change the cached coordinates. id
	 * must be below rows.
	 */
	public float[] getCoordsForTileId(int id)
	{
		return _coordSet[id];
	}
}
