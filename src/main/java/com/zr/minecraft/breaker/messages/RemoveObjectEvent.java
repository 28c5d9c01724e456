/*
 * Names an object to remove by id, narrowed from int to short.
 */
package com.zr.minecraft.breaker.messages;

public class RemoveObjectEvent extends GameEvent {
	public short objectId;
	
	public RemoveObjectEvent() {}
	
	public RemoveObjectEvent(int objectId) {
		this.objectId = (short)objectId;
	}
}
