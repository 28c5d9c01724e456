package com.zr.minecraft.breaker.messages;

/**
 * Сообщение об абсолютно упругом ударе мяча о стену.
 */
public class BallBounceNoDestruct extends GameEvent {

}
