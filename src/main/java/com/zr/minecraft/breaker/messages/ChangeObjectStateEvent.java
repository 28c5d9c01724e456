/*
 * Announces an object's new state; the constructor narrows both ints to shorts, dropping higher
 * bits.
 */
package com.zr.minecraft.breaker.messages;

public class ChangeObjectStateEvent extends GameEvent {
	public short objectId;
	public short newState;
	
	public ChangeObjectStateEvent() {}
	
	public ChangeObjectStateEvent(int objectId,int newState) {
		this.objectId = (short)objectId;
		this.newState = (short)newState;
	}
}
