/*
 * Game server that serves remote clients over KryoNet and one optional in-process client at the
 * same time. Remote clients get the positive ids that KryoNet assigns, while the in-process client
 * talks through a LocalClientConnection with id -1. Events from both sources go to the single
 * listener set by setClientEventsListener, which must be set before openServer because the
 * forwarding calls it without a null check. sendToAll reaches both kinds of client, and
 * sendToSelected picks one by the sign of the id.
 */
package com.zr.minecraft.breaker.server;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.zr.minecraft.breaker.Globals;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkServer implements INetworkServer {
    private Server _kryoServer;
    private AtomicInteger _connectionIdGen;

    private LocalClientConnection _localServerConnection;
    private LocalClientConnection _localClientConnection;

    private IGameListener _clientEventsListener;

    public NetworkServer(int myTcpPort, int myUdpPort) throws IOException {
        _connectionIdGen = new AtomicInteger();

        _localServerConnection = new LocalClientConnection(-1);
        _localServerConnection.setListener(_localListener);

        _kryoServer = new Server();
        Globals.registerTypes(_kryoServer.getKryo());
        // Binding happens in the constructor, so a port already in use makes construction throw
        // IOException; connections are accepted only after openServer starts the server.
        _kryoServer.bind(myTcpPort, myUdpPort);
        _kryoServer.addListener(_serverListener);
    }

    @Override
    public void setClientEventsListener(IGameListener listener) {
        _clientEventsListener = listener;
    }

    @Override
    public void openServer() {
        _kryoServer.start();
    }

    @Override
    public void closeServer() {
        _kryoServer.stop();
        _connectionIdGen.set(0);
    }

    @Override
    public void closeSelectedConnection(int connID) {
        // The check skips the local id -1 and zero; for a positive id, the first matching KryoNet
        // connection is closed, and an unknown id closes nothing.
        if (connID > 0) {
            for (Connection c : _kryoServer.getConnections()) {
                if (c.getID() == connID) {
                    c.close();
                    break;
                }
            }
        }
    }

    @Override
    public IClientConnection connectLocalClient(LocalClientConnection connection) {
        _localClientConnection = connection;
        return _localServerConnection;
    }

    @Override
    public void sendToAll(final Object obj) {
        _kryoServer.sendToAllTCP(obj);
        if (_localClientConnection != null) {
            _localClientConnection.send(obj);
        }
    }

    @Override
    public void sendToSelected(final int connId, final Object obj) {
        // For example, id -1 goes to the local client, while id 3 goes over TCP to KryoNet
        // connection 3.
        if (connId < 0) {
            _localClientConnection.send(obj);
        } else {
            _kryoServer.sendToTCP(connId, obj);
        }
    }

    private Listener _serverListener = new Listener() {
        public void connected(Connection connection) {
            _clientEventsListener.connected(connection.getID());
        }

        public void disconnected(Connection connection) {
            _clientEventsListener.disconnected(connection.getID());
        }

        public void received(Connection connection, Object object) {
            _clientEventsListener.received(connection.getID(), object);
        }
    };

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
