/*
 * Names a destroyed brick by grid cell, with each index narrowed to a byte.
 */
package com.zr.minecraft.breaker.messages;

public class BrickDestroyedEvent extends GameEvent {
	public byte ix;
	public byte iy;
	public byte iz;
	
	public BrickDestroyedEvent() {}
	
	public BrickDestroyedEvent(int x, int y, int z) {
		this.ix = (byte)x;
		this.iy = (byte)y;
		this.iz = (byte)z;
	}
}
