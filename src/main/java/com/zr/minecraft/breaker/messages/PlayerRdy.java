package com.zr.minecraft.breaker.messages;

/**
 * Сообщение о готовности игрока
 *
 */
public class PlayerRdy {
}
