package com.zr.minecraft.breaker.messages;

/**
 * Сообщение об изменении позиции ракетки игрока
 *
 */
public class PlayerMoveEvent extends GameEvent {
	/**
	 * Смещение ракетки
	 */
	public float posX;
}
