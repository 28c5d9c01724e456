package com.zr.minecraft.breaker.messages;

/**
 * Описывает изменение количества очков у игрока
 */
public class ScoreChangeEvent extends GameEvent {
	
	/**
	 * Количество очков, на которое меняется счет игрока.
	 * По умолчанию 0.
	 */
	public byte amount;
	
	public ScoreChangeEvent() {
		this.amount = 0;
	}
	
	/**
	 * Amounts outside -128..127 wrap when cast to byte, so 200 becomes -56.
	 */
	public ScoreChangeEvent(int amount) {
		this.amount = (byte)amount;
	}
}
