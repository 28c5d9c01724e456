/*
 * One client-side link to a game server that connects, sends objects, and reports received data
 * and connection changes to an IGameListener.
 */
package com.zr.minecraft.breaker.server;

import java.io.IOException;

public interface IClientConnection {

    abstract void connect() throws IOException;
    abstract void setListener(IGameListener gameListener);
    abstract void send(byte[] bytes);
    abstract void send(Object obj);
    abstract int getId();
    abstract void close();
    abstract void start();
}
