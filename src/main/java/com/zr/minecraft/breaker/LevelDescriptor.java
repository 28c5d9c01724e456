package com.zr.minecraft.breaker;

/**
 * Level layout; levelData is indexed as [z][y][x] when it is loaded from an asset.
 */
public class LevelDescriptor {
	public byte[][][] levelData;
	public int levelId;
	public int width;
	public int height;
	public int depth;
	public float startBallX;
	public float startBallY;
}
