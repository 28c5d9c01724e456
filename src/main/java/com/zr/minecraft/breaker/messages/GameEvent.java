package com.zr.minecraft.breaker.messages;

/**
 * Описывает базовое сообщение о каком-то игровом эвенте.
 */
public class GameEvent {
}
