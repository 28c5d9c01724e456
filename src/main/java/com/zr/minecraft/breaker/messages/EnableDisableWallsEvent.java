package com.zr.minecraft.breaker.messages;

/**
 * Включение/выключение стен вокруг игрового пространства.
 */
public class EnableDisableWallsEvent extends GameEvent {
	/**
	 * Включаются или выключаются стены
	 */
	public boolean enable;
	
	/**
	 * The empty constructor defaults to turning the walls on.
	 */
	public EnableDisableWallsEvent() {
		this.enable = true;
	}
	
	public EnableDisableWallsEvent(boolean enable) {
		this.enable = enable;
	}
}
