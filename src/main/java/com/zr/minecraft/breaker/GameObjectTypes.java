/*
 * Integer codes 0 to 7 for the kinds of game object, with one distinct value per kind.
 */
package com.zr.minecraft.breaker;

public class GameObjectTypes {
	public final static int BALL = 0;
	public final static int BAT = 1;
	public final static int BONUS_ITEM = 2;
	public final static int CREEPER = 3;
	public final static int ENDERMAN = 4;
	public final static int AXE_SHOT = 5;
	public final static int ARROW = 6;
	public final static int TNT_SHOT = 7;

}
