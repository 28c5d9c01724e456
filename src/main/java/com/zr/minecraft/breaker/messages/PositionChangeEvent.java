/*
 * Reports an object's new 2D position; TntShot sends one each step while flying, with the id
 * narrowed to a short.
 */
package com.zr.minecraft.breaker.messages;

public class PositionChangeEvent extends GameEvent {
	public short objectId;
	public float posX;
	public float posY;
	
	public PositionChangeEvent() {}
	
	public PositionChangeEvent(int objectId, float posX, float posY) {
		this.objectId = (short)objectId;
		this.posX = posX;
		this.posY = posY;
	}
}
