package com.zr.minecraft.breaker.messages;

/**
 * Описывает добавление одной жизни.
 */
public class IncreaseLivesEvent extends GameEvent {

}
