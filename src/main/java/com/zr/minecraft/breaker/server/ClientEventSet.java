/*
 * Holds a tick number, a client object id and that client's game events.
 */
package com.zr.minecraft.breaker.server;

import com.zr.minecraft.breaker.messages.GameEvent;

public class ClientEventSet {
    public int tick;
    public int clientObjectId;
    public GameEvent[] events;
}
