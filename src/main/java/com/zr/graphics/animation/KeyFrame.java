/*
 * One animation key: a timestamp, an interpolation type from the constants, and values; the empty
 * constructor leaves the array null.
 */
package com.zr.graphics.animation;

public class KeyFrame
{
	public static final int INTERPOLATION_NONE = 0;
	public static final int INTERPOLATION_LINEAR = 1;
	public static final int INTERPOLATION_ACCEL = 2;
	public static final int INTERPOLATION_DECEL = 3;
	public static final int INTERPOLATION_BOUNCE = 4;
	
	public int interpolationType;
	public float[] values;
	public int timestamp;
	
	public KeyFrame()
	{

	}
	
	public KeyFrame(int valuesPerKey)
	{
		values = new float[valuesPerKey];
	}
}
