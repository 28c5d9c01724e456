package com.zr.minecraft.breaker.messages;

/**
 * Запрос на создание игры. Клиент посылает начальное сообщение серверу.
 */
public class GameReq {
	/**
	 * Name the client sends when it asks to start a game.
	 */
	public String playerName;
}
