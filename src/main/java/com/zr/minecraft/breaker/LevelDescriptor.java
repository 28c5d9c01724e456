package com.zr.minecraft.breaker;

/**
 * Level layout; levelData is indexed as [x][y][z].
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
