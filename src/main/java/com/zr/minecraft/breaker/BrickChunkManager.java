package com.zr.minecraft.breaker;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Owns the level map and the 3D grid of Chunk meshes built over it. Every public mutator runs
 * under one lock, so removals, rebuilds and scene swaps can come from different threads.
 */
public class BrickChunkManager
{
	
	//==============================================================================
	//	Private fields.
	//==============================================================================
	
	private int _chunkCountX = 0;
	private int _chunkCountY = 0;
	private int _chunkCountZ = 0;
	private Chunk[][][] _chunks;
	private int _chunkSize = 0;
	private int _sizeX;
	private int _sizeY;
	private int _sizeZ;
	private byte[][][] _levelMap;
	private SimpleVector _chunkOffset;
	private String _textureAtlas;
	private World _world;
	private ArrayList<Chunk> _dirtyChunks;
	private ArrayList<Chunk> _updatedChunks;
	private ReentrantLock _locker;
	private float _boxSize;
	private GLSLShader _flatShader;
	private TextureAtlasCoordManager _textureCoordManager;
	
	
	//==============================================================================
	//	Constructor.
	//==============================================================================
	
	public BrickChunkManager(byte[][][] map, int chunkSize, float boxSize, String texture, 
							 World world, GLSLShader shader)
	{
		_chunkSize = chunkSize;
		
		// Each axis grows to the next multiple of the chunk size. For example, 20 cells with
		// chunk size 16 gives 32. The added cells stay 0, which means empty.
		_sizeX = map.length + (_chunkSize - map.length % _chunkSize) % _chunkSize;
		_sizeY = map[0].length + (_chunkSize - map[0].length % _chunkSize) % _chunkSize;
		_sizeZ = map[0][0].length + (_chunkSize - map[0][0].length % _chunkSize) % _chunkSize;
		
		// The map is copied, so removals change only this manager's copy and leave the caller's
		// array as it was.
		_levelMap = new byte[_sizeX][_sizeY][_sizeZ];
		for (int y = 0; y < map[0].length; y++)
		{
			for (int z = 0; z < map[0][0].length; z++)
			{
				for (int x = 0; x < map.length; x++)
				{
					_levelMap[x][y][z] = map[x][y][z];
				}
			}
		}
		
		_chunkOffset = new SimpleVector();
		_textureAtlas = texture;
		_world = world;
		_dirtyChunks = new ArrayList<Chunk>();
		_updatedChunks = new ArrayList<Chunk>();
		// A fair lock hands itself to waiting threads in arrival order.
		_locker = new ReentrantLock(true);
		_boxSize = boxSize;
		_flatShader = shader;
		
		_textureCoordManager = new TextureAtlasCoordManager(16, 256, 6, 19);
		
		//-----------------------------------------------------------------------------
		//	Build the grid of chunks.
		//-----------------------------------------------------------------------------
		
		buildChunks(map.length, map[0][0].length);
	}
	
	//==============================================================================
	//	Public methods.
	//==============================================================================
	
	/**
	************************************************************************************
	*	Builds the grid of chunks in this BrickChunkManager and calculates the chunk
	*	offset which makes the center of the playfield be the XZ origin.
	************************************************************************************
	*/
	
	public void buildChunks(int mapSizeX, int mapSizeZ)
	{
		_locker.lock();
		
		//-----------------------------------------------------------------------------
		//	Each chunk is chunkSize x chunkSize x chunkSize big, so the level is divided
		//	in as many times as many chunks fit in a direction.
		//-----------------------------------------------------------------------------
		
		_chunkCountX = _sizeX / _chunkSize;
		_chunkCountY = _sizeY / _chunkSize;
		_chunkCountZ = _sizeZ / _chunkSize;
		
		//-----------------------------------------------------------------------------
		//	Calculates the offset of the world, so the XZ plane center is at (0,0,0).
		//-----------------------------------------------------------------------------
		
		_chunkOffset.set(-(mapSizeX * _boxSize) / 2.0f, 0, -(mapSizeZ * _boxSize) / 2.0f);
		
		//-----------------------------------------------------------------------------
		//	Building the chunk array and initializing the chunks
		//-----------------------------------------------------------------------------
		
		_chunks = new Chunk[_chunkCountX][_chunkCountY][_chunkCountZ];
		for (int x = 0; x < _chunkCountX; x++)
		{
			for (int y = 0; y < _chunkCountY; y++)
			{
				for (int z = 0; z < _chunkCountZ; z++)
				{
					// All chunks read the same _levelMap array, so a removal shows up in every
					// chunk on its next rebuild.
					_chunks[x][y][z] = new Chunk(_boxSize, _levelMap, x * _chunkSize, y * _chunkSize, 
												 z * _chunkSize, _chunkSize, _chunkSize, _chunkSize, 
												 _textureAtlas, _flatShader, _textureCoordManager);
					// The translation must be set before buildNewChunk, which applies it to the
					// new object.
					_chunks[x][y][z].setTranslation(_chunkOffset);
					_chunks[x][y][z].buildNewChunk();
					// The first mesh is swapped in at once. Later rebuilds reach the world only
					// through updateScene.
					_chunks[x][y][z].swapChunks(_world);
				}
			}
		}
		
		_locker.unlock();
	}
	
	/**
	************************************************************************************
	*	Removes the box block from the chunk at location (x, y, z).
	*
	*	@param x	the x argument which is the brick on the x axis of the levelmap.
	*
	*	@param y	the height of the level.
	*
	*	@param z	the z argument which is the brick on the z axis of the levelmap.
	************************************************************************************
	*/
	
	public void removeBox(int x, int y, int z)
	{
		_locker.lock();
		
		// Out-of-range coordinates are ignored. This early return must unlock before leaving.
		if((x < 0) || (y < 0) || (z < 0) || (x >= _sizeX) || (y >= _sizeY) || (z >= _sizeZ))
		{
			_locker.unlock();
			return;
		}
		
		//	Emptys the slot on the map.
		
		_levelMap[x][y][z] = 0;
		
		
		// The chunk index comes from integer division of the cell coordinate by the chunk size.
		int chunkX = x / _chunkSize;
		int chunkY = y / _chunkSize;
		int chunkZ = z / _chunkSize;

		
		//-----------------------------------------------------------------------------
		//	Marks this chunk and the chunks above it in the column as dirty.
		//-----------------------------------------------------------------------------
		
		for (int i = chunkY; i < _chunkCountY; i++)
		{
			// Empty chunks are skipped, and the contains check keeps each chunk only once in the
			// dirty list.
			if((_chunks[chunkX][i][chunkZ].isEmpty() == false) && (_dirtyChunks.contains(_chunks[chunkX][i][chunkZ]) == false))
				_dirtyChunks.add(_chunks[chunkX][i][chunkZ]);
		}
		
		//-----------------------------------------------------------------------------
		//	Moves down all the boxes above the box that was destroyed, so the column
		//	will not have an empty slot in its middle.
		//-----------------------------------------------------------------------------
		
		int heightDelta = 1;
		// heightDelta counts the empty cells just above the removed box, so the first box above it
		// lands on y and the rest of the column shifts by the same amount. For example, removing
		// y=2 with y=3 empty and a box at y=4 gives heightDelta 2, and that box moves to y=2.
		boolean moveBlocks = false;
		
		for (int i = y + 1; i < _sizeY; i++)
		{
			if((_levelMap[x][i][z] != 0) || (moveBlocks))
			{
				_levelMap[x][i-heightDelta][z] = _levelMap[x][i][z];
				moveBlocks = true;
			}
			else
			{
				if(moveBlocks == false) 
					heightDelta += 1;
			}
		}
		
		//	Fills the hole at the top of the column
		
		for (int i = _sizeY - heightDelta; i < _sizeY; i++)
		{
			// The top heightDelta cells are cleared because their contents were already copied
			// down.
			_levelMap[x][i][z] = 0;
		}
		
		
		_locker.unlock();
	}
	
	/**
	************************************************************************************
	*	Builds dirty chunks and adds to an other update list which will be swaped with
	*	the old chunks on the scene.
	************************************************************************************
	*/
	
	public void updateDirtyChunks()
	{
		_locker.lock();
		
		//-----------------------------------------------------------------------------
		//	The chunks that need to be rebuilt.
		//-----------------------------------------------------------------------------
		
		for (Chunk chunk : _dirtyChunks)
		{
			// The visibility map is rebuilt first because it recounts the wall count that
			// buildNewChunk uses to size its arrays.
			chunk.buildVisiblityMap();
			chunk.buildNewChunk();
			
			// A chunk rebuilt twice before updateScene is queued once, and its newest object is
			// the one swapped in.
			if(_updatedChunks.contains(chunk) == false)
				_updatedChunks.add(chunk);
		}
		_dirtyChunks.clear();
		
		_locker.unlock();	
	}
	
	/**
	************************************************************************************
	*	Removes the old chunks and adds the updated ones to the scene.
	************************************************************************************
	*/
	
	public void updateScene()
	{
		_locker.lock();
		
		// Objects built in updateDirtyChunks enter the World only here, through swapChunks.
		for (Chunk chunk : _updatedChunks)
		{
			chunk.swapChunks(_world);
		}
		_updatedChunks.clear();
		
		_locker.unlock();
	}
	
	//==============================================================================
	//	Getters/Setters.
	//==============================================================================
	
	public SimpleVector getChunkOffset()
	{
		// This returns the live vector. Chunks copy it in setTranslation, so changing it affects
		// only chunks built afterwards.
		return _chunkOffset;
	}
	
	public byte[][][] getLevelMap()
	{
		// This returns the live array that all chunks read. Writes made through it bypass the lock
		// and mark no chunk dirty.
		return _levelMap;
	}
}
