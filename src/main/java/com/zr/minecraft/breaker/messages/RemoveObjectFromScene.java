package com.zr.minecraft.breaker.messages;

import com.zr.minecraft.breaker.BaseGameObject;

/**
 * Описывает событие, когда игровой объект удаляется со сцены.
 */
public class RemoveObjectFromScene extends GameEvent {
	/**
	 * Удаляемый объект.
	 */
	public BaseGameObject gameObj;
}
