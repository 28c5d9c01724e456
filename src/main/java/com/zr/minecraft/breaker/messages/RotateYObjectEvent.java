/*
 * Carries an object id narrowed to a short and a rotation angle passed through unchanged.
 */
package com.zr.minecraft.breaker.messages;

/**
 * Поворот объекта вокруг оси Y.
 */
public class RotateYObjectEvent extends GameEvent {
	public short objectId;
	
	public float angle;
	
	public RotateYObjectEvent() {}
	
	public RotateYObjectEvent(int objectId, float angle) {
		this.objectId = (short)objectId;
		this.angle = angle;
	}
}
