/*
 * Pairs a SoundPool sample id with the stream id of its latest play; -1 means not set yet.
 */
package com.zr.minecraft.breaker;

class SoundInstance
{
	public int soundId= -1;
	public int currentChannel= -1;
}
