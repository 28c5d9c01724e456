/*
 * Integer keys naming each game sound effect. The values run consecutively from 0 to 24 with no
 * gaps or repeats, so each can serve as a distinct key in a sparse array or as an index.
 */
package com.zr.minecraft.breaker;

public class Sfx {
	
	/**
	 * A new effect takes the next free value, 25, so that the keys stay unique.
	 */
	public static final int BALL_LOST = 0;
	public static final int BALL_BAT_BOUNCE = 1;
	public static final int BALL_BAT_DEATH = 2;
	public static final int BONUS_CREATE = 3;
	public static final int BOW_SHOT = 4;
	public static final int CREEPER_CREATE = 5;
	public static final int CREEPER_DEATH = 6;
	public static final int BALL_BOUNCE_WALL = 7;
	public static final int BRICK_DESTRUCT = 8;
	public static final int CRAZY_BALL = 9;
	public static final int EXTRA_LIFE = 10;
	public static final int FREEZE_BAT = 11;
	public static final int GAME_OVER = 12;
	public static final int GOT_AXE = 13;
	public static final int GOT_BOW = 14;
	public static final int GROW_BAT = 15;
	public static final int INVERSE_CONTROL = 16;
	public static final int LEVEL_END = 17;
	public static final int SLOW_BAT = 18;
	public static final int SPEEDUP_BALL = 19;
	public static final int SPEEDUP_BAT = 20;
	public static final int STICKY_BAT = 21;
	public static final int THROW_AXE = 22;
	public static final int WALL_ENTER = 23;
	public static final int WALL_EXIT = 24;
}
