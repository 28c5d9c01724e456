package com.zr.minecraft.breaker.messages;

/**
 * Reports a new status for one bat, identified by its object id.
 */
public class ChangeBatStatusEvent extends GameEvent {
	/**
	 * Идентификатор ракетки.
	 */
	public short batObjectId;
	
	/**
	 * Новый статус.
	 */
	public byte newStatus;
}
