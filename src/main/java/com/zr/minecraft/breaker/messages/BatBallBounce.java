package com.zr.minecraft.breaker.messages;

/**
 * Удар мяча о ракетку.
 */
public class BatBallBounce extends GameEvent {
	/**
	 * Идентификатор отбившей ракетки.
	 */
	public short batObjectId;
}
