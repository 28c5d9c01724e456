/*
 * Receives connection events and incoming objects, each tagged with its connection id.
 */
package com.zr.minecraft.breaker.server;

public interface IGameListener {

    abstract void received(int connectionId, Object object);
    abstract void disconnected(int connectionId);
    abstract void connected(int connectionId);
}
