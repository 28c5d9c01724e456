package com.zr.minecraft.breaker.messages;

/**
 * Сообщение о завершении игры.
 */
public class GameEndEvent extends GameEvent {

}
