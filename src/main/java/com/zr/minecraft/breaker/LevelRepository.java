/*
 * Builds LevelDescriptor objects in one of two ways: by reading a level asset named in LEVELS, or,
 * for tests, by filling a fixed 8 by 8 by 8 grid in code. Both paths set the same fixed ball start
 * of 0, 14 and fill levelData indexed [x][y][z].
 */
package com.zr.minecraft.breaker;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.lang.reflect.Array;

public class LevelRepository {

	public final static String[] LEVELS = new String[] { 
		"level1.lev", 
		"level2.lev",
		"level3.lev", 
		"level4.lev", 
		"level5.lev",
		"level6.lev", 
		"level7.lev",
		"level8.lev", 
		"level9.lev", 
		"level10.lev",
		"level11.lev", 
		"level12.lev",
		"level13.lev", 
		"level14.lev", 
		"level15.lev",
		"level16.lev",
		"level17.lev", 
		"level18.lev", 
		"level19.lev",
        "level20.lev", 
        "level21.lev",
        "level22.lev", 
        "level23.lev", 
        "level24.lev",
        "level25.lev",
        "level26.lev"
		};

	/**
	 * Asset folder joined before each file name.
	 */
	private static final String DIRECTORY = "levels/";
	private Context _ctx;

	public LevelRepository(Context ctx) {
		_ctx = ctx;
	}

	/**
	 * Any failure, including an id outside 0 to 25 or a missing asset, is printed and swallowed.
	 * The result may then hold null levelData if the array was never made.
	 */
	public LevelDescriptor getLevelDescriptor(int levelId) {
		byte[][][] data = null;
		LevelDescriptor ld = new LevelDescriptor();
		int[] dimensions = new int[3];
		AssetManager am = _ctx.getAssets();
		try (InputStream is = am.open(DIRECTORY + LEVELS[levelId])) {
			// The file begins with three bytes giving width, height and depth, so each dimension
			// is limited to 0..255. A missing byte reads as -1, and the resulting negative array
			// size throws.
			int width = dimensions[0] = is.read();
			int height = dimensions[1] = is.read();
			int depth = dimensions[2] = is.read();
			data = (byte[][][]) Array.newInstance(byte.class, dimensions);
			// Cells are stored with x changing fastest, then z, then y, and are placed at
			// [x][y][z]. For example, with width 2 the first two bytes go to [0][0][0] and
			// [1][0][0].
			for (int y = 0; y < height; y++) {
				for (int z = 0; z < depth; z++) {
					for (int x = 0; x < width; x++) {
						// A read past the end returns -1, which the cast stores as byte -1 rather
						// than failing.
						data[x][y][z] = (byte) is.read();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ld.levelData = data;
		ld.levelId = levelId;
		ld.startBallX = 0;
		ld.startBallY = 14;
		return ld;
	}

	/**
	 * Ids 0 to 4 give fixed shapes; any other id gives an empty grid of zeros.
	 */
	public LevelDescriptor getTestLevelDescriptor(int levelId) {
		byte[][][] data;
		int[] dimensions = new int[3];
		int width = dimensions[0] = dimensions[1] = dimensions[2] = 8;
		int height = dimensions[1];
		int depth = dimensions[2];

		data = (byte[][][]) Array.newInstance(byte.class, dimensions);

		if (levelId == 0) {
			// Id 0: full layers at y 0 and y 7, 128 cells.
			for (int x = 0; x < width; x++) {
				for (int z = 0; z < depth; z++) {
					data[x][0][z] = 1;
					data[x][7][z] = 1;
				}
			}

		} else if (levelId == 1) {
			// Id 1: full layers at y 0, 3 and 6.
			for (int y = 0; y < height; y += 3) {
				for (int x = 0; x < width; x++) {
					for (int z = 0; z < depth; z++) {
						data[x][y][z] = 1;
					}
				}
			}
		} else if (levelId == 2) {
			// Id 2: a stepped pyramid of four layers, each one cell narrower per side than the one
			// below. Layer 0 is 8 by 8 and layer 3 is 2 by 2, filled with 5, 6, 7 and 8.
			for (int y = 0; y < height / 2; y++) {
				for (int x = y; x < width - y; x++) {
					for (int z = y; z < depth - y; z++) {
						data[x][y][z] = (byte) (y % 6 + 5);
					}
				}
			}
		} else if (levelId == 3) {
			// Id 3: a cross in layer 0, made of the whole row at z 4 and the column at x 4 from z
			// 1 to 7. That is 14 cells, leaving [4][0][0] empty.
			data[4][0][4] = 1;
			data[0][0][4] = 1;
			data[1][0][4] = 1;
			data[2][0][4] = 1;
			data[3][0][4] = 1;

			data[5][0][4] = 1;
			data[6][0][4] = 1;
			data[7][0][4] = 1;

			data[4][0][1] = 1;
			data[4][0][2] = 1;
			data[4][0][3] = 1;

			data[4][0][5] = 1;
			data[4][0][6] = 1;
			data[4][0][7] = 1;
		} else if( levelId == 4) {
			// Id 4: every second cell at x 0 to 6 and z 0, 2 and 4, twelve cells.
			data[0][0][0] = 1;
			data[2][0][0] = 1;
			data[4][0][0] = 1;
			data[6][0][0] = 1;
			
			data[0][0][2] = 1;
			data[2][0][2] = 1;
			data[4][0][2] = 1;
			data[6][0][2] = 1;
			
			data[0][0][4] = 1;
			data[2][0][4] = 1;
			data[4][0][4] = 1;
			data[6][0][4] = 1;
		}
		LevelDescriptor ld = new LevelDescriptor();
		ld.levelData = data;
		ld.levelId = levelId;
		ld.startBallX = 0;
		ld.startBallY = 14;
		return ld;
	}

	/**
	 * Counts the LEVELS entries, 26, which are the valid ids for getLevelDescriptor.
	 */
	public int getLevelsCount() {
		return LEVELS.length;
	}
}
