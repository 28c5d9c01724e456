package com.zr.minecraft.breaker.messages;

/**
 * Описывает отскок мяча от стены.
 */
public class BallWallBounce extends GameEvent {

}
