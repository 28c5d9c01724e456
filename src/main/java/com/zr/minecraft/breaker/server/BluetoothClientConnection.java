/*
 * Carries Kryo-serialized objects over one RFCOMM Bluetooth socket, which is either opened
 * outbound with connect() or wrapped around an already accepted socket. Each message is framed as
 * a 2-byte big-endian length followed by the Kryo bytes, and every write and close() takes a
 * shared fair lock so frames do not interleave. start() launches a thread that reads frames,
 * deserializes them and hands each object to the listener through a single-thread executor. When a
 * read fails, the connection closes itself and reports disconnected.
 */
package com.zr.minecraft.breaker.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.zr.minecraft.breaker.Globals;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothClientConnection implements IClientConnection,Runnable {

    private BluetoothDevice _remoteDevice;
    private BluetoothSocket _socket;
    private UUID _serviceUuid;
    private IGameListener _gameListenerReceiver;
    private Thread _listenerThread;
    private ReentrantLock _locker;
    private Kryo _kryo;
    private byte [] _senderBuf;
    private Output _outputByteStream;
    private int _connectionId;
    private ExecutorService pool;

    /**
     * Outbound form: the socket stays null until connect() is called, and the id stays 0.
     */
    public BluetoothClientConnection(BluetoothDevice remoteDevice, UUID serviceUuid)
    {
        _remoteDevice = remoteDevice;
        _serviceUuid = serviceUuid;
        create();
    }

    /**
     * Accepted form: the socket is already connected, so start() can be called without connect().
     */
    public BluetoothClientConnection(BluetoothSocket socket, int connectionId)
    {
        _socket = socket;
        _remoteDevice = null;
        _serviceUuid = null;
        _connectionId = connectionId;
        create();
    }

    private void create()
    {
        _kryo = new Kryo();
        Globals.registerTypes(_kryo);
        _locker = new ReentrantLock(true);
        _senderBuf = new byte[512];
        // A maximum size of -1 lets Kryo's Output grow past these 512 bytes, so senders must use
        // getBuffer() after writing rather than _senderBuf.
        _outputByteStream = new Output(_senderBuf, -1);
        _listenerThread = new Thread(this);

        // One worker thread delivers received objects in the order they were read, keeping
        // listener work off the socket-reading thread.
        pool = Executors.newSingleThreadExecutor();
    }

    @Override
    public void connect() throws IOException {
        _socket = _remoteDevice.createRfcommSocketToServiceRecord(_serviceUuid);
        SystemClock.sleep(1000);
        _socket.connect();
        SystemClock.sleep(1000);
    }

    @Override
    public void send(Object obj)
    {
        _locker.lock();
        // Frame: 2-byte length prefix followed by the serialized object
        _outputByteStream.setPosition(2);
        _kryo.writeClassAndObject(_outputByteStream, obj);
        // Example: an object taking 10 bytes leaves the position at 12, so 12 bytes are written
        // and the prefix holds 10.
        int length = _outputByteStream.position();
        int msgLength = _outputByteStream.position() - 2;
        _outputByteStream.setPosition(0);
        // Kryo writes the short big-endian, and run() reads both bytes as unsigned, so lengths up
        // to 65535 round-trip.
        _outputByteStream.writeShort(msgLength);
        try
        {
            _socket.getOutputStream().write(_outputByteStream.getBuffer(), 0, length);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {

        }

        _locker.unlock();
    }

    @Override
    public void send(final byte[] buf) {

        _locker.lock();
        try
        {
            // Once close() has cleared the socket, writes are skipped without error.
            if (_socket != null)
                _socket.getOutputStream().write(buf);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        _locker.unlock();
    }

    public void send(final byte[] buf, int offset, int length)
    {
        _locker.lock();
        try
        {
            if (_socket != null)
                _socket.getOutputStream().write(buf, offset, length);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        _locker.unlock();
    }

    @Override
    public void setListener(IGameListener listener) {
        _gameListenerReceiver = listener;
    }

    @Override
    public int getId() {
        return _connectionId;
    }

    @Override
    public void close() {
        _locker.lock();
        try {
            if (_socket != null) {
                _socket.close();
                _socket = null;
            }
        }
        catch (IOException e)
        {

        }
        _locker.unlock();
    }

    @Override
    public void start()
    {
        _listenerThread.start();
    }

    public Kryo getKryo() {
        return _kryo;
    }

    public void setKryo(Kryo kryo) {
        _kryo = kryo;
    }

    @Override
    public void run()
    {
        // buf holds the 2-byte length prefix, and byteBuf is reused across frames and only ever
        // grows.
        byte [] buf = new byte[2];
        byte [] byteBuf = new byte[512];
        Input is = new Input();

        DataInputStream ips;

        try
        {
            ips = new DataInputStream(_socket.getInputStream());
        }
        catch (IOException e)
        {
            return;
        }

        while (true)
        {
            try
            {
                ips.readFully(buf);
                // Rebuilds the unsigned big-endian length; for example, bytes 0x01 0x2C give 300.
                int size = ((buf[0] & 0xFF) << 8) | (buf[1] & 0xFF);
                if (size > byteBuf.length)
                    byteBuf = new byte[size];
                int offset = 0;
                while (size > 0)
                {
                    // read may return fewer bytes than requested, so the loop continues until the
                    // whole frame body is in byteBuf.
                    int count = ips.read(byteBuf, offset, size);
                    if (count < 0)
                        throw new IOException("Connection closed");
                    size -= count;
                    offset += count;

                }
                is.setBuffer(byteBuf);
                final Object obj = _kryo.readClassAndObject(is);
                // Objects that arrive before a listener is set are decoded and then discarded.
                if (_gameListenerReceiver != null) {

                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            _gameListenerReceiver.received(_connectionId, obj);
                        }
                    });


                }

            }
            catch (IOException e)
            {
                // shutdown() still lets deliveries that are already queued run before the thread
                // ends.
                close();
                pool.shutdown();
                _gameListenerReceiver.disconnected(_connectionId);
                return;
            }
        }

    }
}
