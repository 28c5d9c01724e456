package com.zr.minecraft.breaker.messages;

/**
 * Сообщение о потере мяча.
 */
public class BallLostEvent extends GameEvent {
	/**
	 * Идентификатор мяча
	 */
	public short ballObjectId;
	
	/**
	 * Номер края, на котором была потеряна жизнь.
	 */
	public byte loosingBatEdge;
	
	/**
	 * Оставшееся количество мячей.
	 */
	public byte leftBalls;
	
	/**
	 * The empty constructor leaves every field at zero.
	 */
	public BallLostEvent() {}
	
	public BallLostEvent(short ballId) {
		this.ballObjectId = ballId;
	}
}
