package com.zr.minecraft.breaker.messages;

/**
 * Информация об игроке
 */
public class PlayerInfo {
	/**
	 * Позиция на игровом поле
	 */
	public int playerPosition;
	
	/**
	 * Идентификация ракетки на игровой доске.
	 */
	public int playerObjectId;
	
	/**
	 * Имя игрока.
	 */
	public String playerName;
}
