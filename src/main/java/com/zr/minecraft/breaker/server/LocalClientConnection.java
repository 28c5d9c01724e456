/*
 * In-process connection with no network: send calls the listener directly, tagged with the id
 * given at construction, and connect, start and close do nothing.
 */
package com.zr.minecraft.breaker.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalClientConnection implements IClientConnection {

    private IGameListener _gameListener;
    private int _connectionId;
    public ExecutorService _senderExecutor;


    @Override
    public void send(byte[] bytes) {

    }

    public LocalClientConnection(int connectionId) {
        _connectionId = connectionId;
        _senderExecutor = Executors.newFixedThreadPool(2);
    }

    @Override
    public int getId() {
        return _connectionId;
    }

    @Override
    public void start() {

    }

    @Override
    public void connect() {

    }

    @Override
    public void send(final Object obj) {
        // Delivery runs on the caller's thread, so the listener's work finishes before send
        // returns, and setListener must have been called first.
        _gameListener.received(_connectionId, obj);
    }

    @Override
    public void setListener(IGameListener listener) {
        _gameListener = listener;
    }

    @Override
    public void close() {

    }

}
