package com.zr.minecraft.breaker.messages;

/**
 * Описывает возникновение конца уровня
 *
 */
public class LevelEndEvent extends GameEvent {
	/**
	 * Номер уровня, разблокированного после окончания уровня.
	 */
	public int nextUnlockedLevel;
}
