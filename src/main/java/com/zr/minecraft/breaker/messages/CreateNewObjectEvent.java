package com.zr.minecraft.breaker.messages;

/**
 * Сообщение о создании нового игрового объекта.
 */
public class CreateNewObjectEvent extends GameEvent {
	/**
	 * Идентификатор объекта
	 */
	public short objectId;
	
	/**
	 * Тип нового объекта
	 */
	public byte objectType;
	
	/**
	 * Координаты объекта.
	 */
	public float posX;
	/**
	 * Coordinates are world positions given in three axes.
	 */
	public float posY;
	public float posZ;
	
	/**
	 * Специфические данные, зависящие от типа объекта.
	 */
	public byte addParam;

}
