/*
 * Server side of a game: hands a connection to an in-process client, sends objects to every client
 * or to one by id, and reports client events to one listener.
 */
package com.zr.minecraft.breaker.server;

public interface INetworkServer {
    public abstract IClientConnection connectLocalClient(LocalClientConnection localClientConnection);

    public abstract void sendToAll(Object obj);
    public abstract void sendToSelected(int connectionId, Object obj);
    public abstract void setClientEventsListener(IGameListener clientEventsListener);
    public abstract void openServer();
    public abstract void closeServer();
    public abstract void closeSelectedConnection(int connID);
}
