package com.zr.minecraft.breaker.messages;

/**
 * Набор игровых событий, сопровождаемых меткой времени, в которое
 * эти события произошли.
 */
public class GameEventSet {
	/**
	 * Time stamp shared by all events in the set.
	 */
	public int tick;
	public GameEvent[] events;
}
