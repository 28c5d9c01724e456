package com.zr.minecraft.breaker.messages;

/**
 * Описывает сохранение смещения центра игровой доски в игровом пространстве.
 */
public class StoreOffsetEvent extends GameEvent {

}
