package com.zr.minecraft.breaker.messages;

/**
 * Сообщение об изменении наклона управления игрока
 *
 */
public class PlayerInclinationChangeEvent extends GameEvent {
	/**
	 * Направление (дельта влево/вправо).
	 */
	public float inclination;
}
