/*
 * Hosts a Bluetooth RFCOMM service: openServer() starts a thread that accepts sockets, wraps each
 * one in a BluetoothClientConnection with an increasing id and stores it in a SparseArray keyed by
 * that id. Objects received on any connection are forwarded with their id to the client events
 * listener. An in-process client is joined through a LocalClientConnection pair and is addressed
 * by negative ids. One fair lock guards the connection map and the serialization buffer that
 * sendToAll shares.
 */
package com.zr.minecraft.breaker.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.SparseArray;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.zr.minecraft.breaker.Globals;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothServer implements INetworkServer,Runnable {

    private BluetoothAdapter _btAdapter;
    private boolean _serverRunning, _listening;
    private ReentrantLock _locker;
    private String _serviceName;
    private UUID _serviceUuid;
    private BluetoothServerSocket _btServerSocket;
    private SparseArray<BluetoothClientConnection> _clientConnections;
    private Thread _serverListenerThread;
    private IGameListener _clientEventsListener;
    private AtomicInteger _connectionIdGen;
    /**
     * The server side of the local pair is handed to the in-process client, and the client side
     * receives objects the server sends to it.
     */
    private LocalClientConnection _localServerConnection,_localClientConnection;
    private Output _outputByteStream;
    private Kryo _kryo;
    private byte[] _senderBuf;

    public BluetoothServer(String serviceName, UUID serviceUuid)
    {
        _btAdapter = BluetoothAdapter.getDefaultAdapter();
        _connectionIdGen = new AtomicInteger(0);

        _serverRunning = false;
        _listening = false;
        _serviceName = serviceName;
        _serviceUuid = serviceUuid;
        _clientConnections = new SparseArray<BluetoothClientConnection>();
        _locker = new ReentrantLock(true);
        _senderBuf = new byte[512];
        _outputByteStream =  new Output(_senderBuf, -1);

        _kryo = new Kryo();
        Globals.registerTypes(_kryo);


        // The id -1 marks the local side, and its events reach the client events listener through
        // _localListener.
        _localServerConnection = new LocalClientConnection(-1);
        _localServerConnection.setListener(_localListener);
    }

    @Override
    public IClientConnection connectLocalClient(LocalClientConnection connection) {
        _localClientConnection = connection;
        return _localServerConnection;
    }

    @Override
    public void sendToAll(Object obj) {
        // The local client gets the object itself without serialization, and this happens before
        // the lock is taken.
        if (_localClientConnection != null)
            _localClientConnection.send(obj);

        _locker.lock();

        // Serialize once with a 2-byte length prefix and send the same frame to every client
        _outputByteStream.setPosition(2);
        _kryo.writeClassAndObject(_outputByteStream, obj);
        // length includes the prefix; for a 20-byte object it is 22, and the prefix holds 20.
        int length = _outputByteStream.position();
        int msgLength = _outputByteStream.position() - 2;
        _outputByteStream.setPosition(0);
        _outputByteStream.writeShort(msgLength);


        for (int i = 0; i < _clientConnections.size(); i++)
        {
            BluetoothClientConnection connection = _clientConnections.valueAt(i);
            // Each connection copies nothing and writes this buffer under its own lock, so the
            // buffer must stay unchanged until the loop ends, which the server lock ensures.
            connection.send(_outputByteStream.getBuffer(), 0, length);
        }
        _locker.unlock();
    }

    @Override
    public void sendToSelected(int clientId, Object obj) {
        _locker.lock();

        // A negative id selects the local client, and every other id is looked up among the
        // Bluetooth connections.
        if (clientId<0)
            _localClientConnection.send(obj);
        else if (_clientConnections.get(clientId) != null)
            _clientConnections.get(clientId).send(obj);

        _locker.unlock();
    }

    @Override
    public void setClientEventsListener(IGameListener listener) {
        _clientEventsListener = listener;
    }

    @Override
    public void openServer() {
        // Repeated calls while already open do nothing, so only one accept thread is started.
        if (_serverRunning)
            return;
        try
        {
            _serverRunning = true;
            _listening = true;
            _btServerSocket = _btAdapter.listenUsingRfcommWithServiceRecord(_serviceName, _serviceUuid);
            _serverListenerThread = new Thread(this);
            _serverListenerThread.start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void closeServer() {
        _locker.lock();
        _serverRunning = false;
        // Closing the server socket makes the blocked accept() throw, which ends the run() loop.
        stopListening();
        for (int i = 0; i < _clientConnections.size(); i++)
        {
            BluetoothClientConnection connection = _clientConnections.valueAt(i);
            // Each connection is closed but not removed here; its reader thread fails and reports
            // disconnected through _serverListener, which removes it.
            connection.close();
        }
        _locker.unlock();
        // Resetting the generator makes ids start from 0 again after the server reopens.
        _connectionIdGen.set(0);
    }

    public void stopListening()
    {
        _locker.lock();
        try
        {
            if (_btServerSocket != null) {
                _listening = false;
                _btServerSocket.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        _locker.unlock();
    }

    @Override
    public void closeSelectedConnection(int clientId) {
        _locker.lock();
        BluetoothClientConnection connection = _clientConnections.get(clientId);
        if (connection != null)
            connection.close();
        // The entry is removed at once; the later disconnected callback from the reader thread
        // removes a key that is already gone, which SparseArray ignores.
        _clientConnections.remove(clientId);
        _locker.unlock();
    }

    @Override
    public void run()
    {
        try
        {
            while(_listening)
            {
                // Blocks until a client connects or the server socket is closed.
                BluetoothSocket newSocket = _btServerSocket.accept();
                // Ids are handed out as 0, 1, 2 and so on, which keeps them apart from the local
                // id -1.
                BluetoothClientConnection connection = new BluetoothClientConnection(newSocket, _connectionIdGen.getAndIncrement());
                _locker.lock();
                _clientConnections.append(connection.getId(), connection);
                _locker.unlock();
                // The listener is set after the connection is in the map and before its reader
                // starts, so the first message is routed and a disconnect can remove the entry.
                connection.setListener(_serverListener);
                connection.start();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Relays remote connection events; on a disconnect, the entry is dropped under the lock before
     * the listener hears of it.
     */
    private IGameListener _serverListener = new IGameListener() {
        @Override
        public void received(int connectionSource, Object obj) {

            if ( _clientEventsListener != null)
                _clientEventsListener.received(connectionSource, obj);

        }

        @Override
        public void disconnected(int connectionSource) {
            _locker.lock();
            _clientConnections.remove(connectionSource);
            _locker.unlock();
            _clientEventsListener.disconnected(connectionSource);
        }

        @Override
        public void connected(int connectionSource) {
            /* do nothing */
        }
    };

    /**
     * Relays events from the local server-side connection straight to the client events listener.
     */
    private IGameListener _localListener = new IGameListener() {
        @Override
        public void received(int connectionSource, Object obj) {
            _clientEventsListener.received(connectionSource, obj);
        }

        @Override
        public void disconnected(int connectionSource) {
            _clientEventsListener.disconnected(connectionSource);
        }

        @Override
        public void connected(int connectionSource) {
            _clientEventsListener.connected(connectionSource);
        }
    };


}
