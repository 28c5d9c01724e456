package com.zr.minecraft.breaker.messages;

/**
 * Сообщение о выстреле игрока
 *
 */
public class PlayerActionFire extends GameEvent {
}
