/*
 * Client connection to a remote game server over KryoNet. The constructor registers the shared
 * message types and starts the client's network thread, and connect then dials the server. Every
 * connection, disconnection and received object is handed to the IGameListener set with
 * setListener, and sends are queued onto a thread pool.
 */
package com.zr.minecraft.breaker.server;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.zr.minecraft.breaker.Globals;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KryoClientConnection implements IClientConnection {

    private IGameListener _gameListener;
    private Client _kryoClient;
    private String _serverAddress;

    private ExecutorService _senderExecutor;

    @Override
    public void send(byte[] bytes) {

    }

    public KryoClientConnection(String ipOrHost, int tcpPort, int udpPort) {
        _serverAddress = ipOrHost;
        _kryoClient = new Client();
        // Kryo decodes only when both ends register the same types in the same order, so both ends
        // call the shared Globals.registerTypes.
        Globals.registerTypes(_kryoClient.getKryo());
        _kryoClient.addListener(_kryoListener);
        _kryoClient.start();
        _senderExecutor = Executors.newCachedThreadPool();
    }

    @Override
    public int getId() {
        return _kryoClient.getID();
    }

    @Override
    public void start() {

    }

    @Override
    public void connect() throws IOException {
        // Blocks for up to 5000 ms and throws IOException if no connection is made in that time.
        _kryoClient.connect(5000, _serverAddress, Globals.SERVER_TCP_PORT, Globals.SERVER_UDP_PORT);
    }

    @Override
    public void send(final Object obj) {
        // A cached pool may run two queued sends on different threads, so their order on the wire
        // is not fixed.
        _senderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                _kryoClient.sendTCP(obj);
            }
        });
    }

    @Override
    public void setListener(IGameListener listener) {
        _gameListener = listener;
    }

    @Override
    public void close() {
        _kryoClient.stop();
    }

    public List<InetAddress> findServers() {

        List<InetAddress> addresses = null;
        // Tries discovery up to five times, each attempt waiting Globals.DISCOVER_HOST_TIMEOUT;
        // with reps at 5, the post-decrement test passes for 5, 4, 3, 2 and 1. The first non-empty
        // result ends the loop; otherwise the last attempt's list is returned.
        int reps = 5;
        while (reps-- > 0) {
            addresses = _kryoClient.discoverHosts(Globals.SERVER_UDP_PORT, Globals.DISCOVER_HOST_TIMEOUT);
            if (addresses != null && addresses.size() > 0)
                break;
        }
        return addresses;
    }

    /**
     * Forwards every KryoNet callback to _gameListener with the connection's id; setListener must
     * come before connect, because these callbacks use the field without a null check.
     */
    private Listener _kryoListener = new Listener() {
        public void connected(Connection connection) {
            _gameListener.connected(connection.getID());
        }

        public void disconnected(Connection connection) {
            _gameListener.disconnected(connection.getID());
        }

        public void received(Connection connection, Object object) {
            _gameListener.received(connection.getID(), object);
        }
    };
}
