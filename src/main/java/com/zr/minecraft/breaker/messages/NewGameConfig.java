package com.zr.minecraft.breaker.messages;

/**
 * Описание старта новой игры.
 */
public class NewGameConfig {
	/**
	 * Режим игры.
	 */
	public byte gameMode;
	
	/**
	 * Номер уровня.
	 */
	public int levelNumber;
	
	/**
	 * Количество мячей
	 */
	public int ballCount;
	
	/**
	 * Список участвующих игроков.
	 */
	public PlayerInfo[] players;
}
