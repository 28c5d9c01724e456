/*
 * Server for a single in-process client with no network. It owns one LocalClientConnection with id
 * -1, which connectLocalClient returns. Whatever the client sends through that connection reaches
 * _localListener and then the events listener. Objects the server sends go to the client
 * connection passed in, so traffic flows both ways as direct method calls. Opening the server,
 * closing it and closing one connection do nothing.
 */
package com.zr.minecraft.breaker.server;

import java.io.IOException;

public class LocalServer implements INetworkServer {

    private LocalClientConnection _localServerConnection;
    private LocalClientConnection _localClientConnection;
    private IGameListener _clientEventsListener;

    public LocalServer() throws IOException {

        _localServerConnection = new LocalClientConnection(-1);
        _localServerConnection.setListener(_localListener);
    }

    @Override
    public void setClientEventsListener(IGameListener listener) {
        _clientEventsListener = listener;
    }

    @Override
    public void openServer() { }

    @Override
    public void closeServer() {

    }

    @Override
    public void closeSelectedConnection(int connID) {

    }

    @Override
    public IClientConnection connectLocalClient(LocalClientConnection connection) {
        _localClientConnection = connection;
        return _localServerConnection;
    }

    @Override
    public void sendToAll(final Object obj) {
        // Nothing is sent until connectLocalClient has stored the client connection.
        if (_localClientConnection != null) {
            _localClientConnection.send(obj);
        }
    }

    @Override
    public void sendToSelected(final int connId, final Object obj) {
        // Only a negative id, such as the local -1, reaches the client; any other id is dropped.
        if (connId < 0) {
            _localClientConnection.send(obj);
        }
    }

    private IGameListener _localListener = new IGameListener() {
        @Override
        public void received(int connectionId, Object object) {
            _clientEventsListener.received(connectionId, object);
        }

        @Override
        public void disconnected(int connectionId) {
            _clientEventsListener.disconnected(connectionId);
        }

        @Override
        public void connected(int connectionId) {
            _clientEventsListener.connected(connectionId);
        }
    };
}
