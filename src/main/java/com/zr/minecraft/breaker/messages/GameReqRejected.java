package com.zr.minecraft.breaker.messages;

/**
 * Сообщение об отказе сервера на запрос на создание игры.
 */
public class GameReqRejected {
	
}
