package com.zr.minecraft.breaker.server;

import android.os.SystemClock;
import android.util.SparseIntArray;

import com.zr.minecraft.breaker.Bat;
import com.zr.minecraft.breaker.Globals;
import com.zr.minecraft.breaker.LevelDescriptor;
import com.zr.minecraft.breaker.LevelRepository;
import com.zr.minecraft.breaker.PlayfieldSimulator;
import com.zr.minecraft.breaker.messages.GameEvent;
import com.zr.minecraft.breaker.messages.GameEventSet;
import com.zr.minecraft.breaker.messages.GameReq;
import com.zr.minecraft.breaker.messages.GameReqConf;
import com.zr.minecraft.breaker.messages.GameReqRejected;
import com.zr.minecraft.breaker.messages.GameStart;
import com.zr.minecraft.breaker.messages.LevelEndEvent;
import com.zr.minecraft.breaker.messages.NewGameConfig;
import com.zr.minecraft.breaker.messages.PlayerInfo;
import com.zr.minecraft.breaker.messages.PlayerRdy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the game state machine over an INetworkServer. It seats players, drives a fixed-tick
 * simulation loop, and moves between lobby, ready wait, running and level end.
 */
public class BreakerGameServer implements IGameListener {

    /**
     * _currentState is read and written without _gameServerLocker from network, game-loop and
     * caller threads.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_WAITING_FOR_CLIENTS = 3;
    public static final int STATE_WAITING_FOR_CLIENT_RDY = 4;
    public static final int STATE_END_LEVEL = 5;
    public static final int STATE_END_GAME = 6;

    private INetworkServer _netServer;
    private int _currentState;

    private PlayfieldSimulator _playfieldSim;
    private Thread _serverThread;
    private ArrayList<ClientPlayer> _connectedPlayers;
    private int _connectionType;
    private SparseIntArray _playerIdToObjectId;
    private ReentrantLock _gameServerLocker;
    private IGameServerEventReceiver _serverEventReceiver;
    private LevelDescriptor _currentLevelDescriptor;
    private LevelRepository _levelRepository;
    private int _currentLevel;
    private int _tickCounter;
    private int _gameMode;
    private int _ballsCounter;

    public BreakerGameServer(LevelRepository levelRepo, int gameMode, int connectionType) throws IOException
    {
        _connectionType = connectionType;

        // Single-player always uses LocalServer, whatever the connection type.
        if (gameMode == Globals.GAME_MODE_SINGLEPLAYER)
            _netServer =  new LocalServer();
        else
        {
            if (_connectionType == Globals.CONNECTION_TYPE_BLUETOOTH)
                _netServer = new BluetoothServer(Globals.GAME_BLUETOOTH_ID, UUID.fromString(Globals.GAME_UUID));
            else
                _netServer = new NetworkServer(Globals.SERVER_TCP_PORT, Globals.SERVER_UDP_PORT);
        }
        _playfieldSim = null;
        _currentState = STATE_STOPPED;
        _connectedPlayers = new ArrayList<ClientPlayer>();
        _playerIdToObjectId = new SparseIntArray();
        _gameServerLocker = new ReentrantLock();
        _levelRepository = levelRepo;
        _gameMode = gameMode;

    }

    public void startServer()
    {
        _netServer.setClientEventsListener(this);
        _netServer.openServer();
        _currentState = STATE_WAITING_FOR_CLIENTS;
    }

    public void startGame()
    {
        // A call while already running or waiting for ready replies has no effect.
        if (_currentState == STATE_RUNNING || _currentState == STATE_WAITING_FOR_CLIENT_RDY)
            return;

        _gameServerLocker.lock();

        // Only selected players are counted. The cap of 4 matches the four entries of the
        // seat-order table in configurePlayers.
        int maxPlayers = getNumSelectedPlayers();
        if (maxPlayers > 4)
            maxPlayers = 4;

        _playfieldSim = new PlayfieldSimulator(maxPlayers, Globals.BOX_SIZE, (_gameMode == Globals.GAME_MODE_BATTLE)?(PlayfieldSimulator.PLAYFIELD_GAMEMODE_BATTLE):(PlayfieldSimulator.PLAYFIELD_GAMEMODE_NORMAL));
        // setStartLevel must have run first so _currentLevelDescriptor is set.
        _playfieldSim.createFromLevelDescriptor(_currentLevelDescriptor);
        if (_gameMode == Globals.GAME_MODE_BATTLE)
            _playfieldSim.setBallCounter(_ballsCounter);
        else
            _playfieldSim.setBallCounter(Globals.START_BALLS_COUNT);

        NewGameConfig cfg = configurePlayers(maxPlayers);
        // The state changes before the config goes out, so an immediate PlayerRdy reply is handled
        // as a ready-wait message.
        _currentState = STATE_WAITING_FOR_CLIENT_RDY;
        cfg.ballCount = Globals.START_BALLS_COUNT;
        cfg.gameMode = (byte)_gameMode;

        _netServer.sendToAll(cfg);

        _gameServerLocker.unlock();

    }


    /**
     * Seats the first maxPlayers selected players on bats in order. Every other player is removed
     * and disconnected.
     */
    private NewGameConfig configurePlayers(int maxPlayers)
    {
        NewGameConfig cfg = new NewGameConfig();
        LinkedList<ClientPlayer> deselectedPlayers = new LinkedList<ClientPlayer>();

        //Configure players - best options for four:
        _playerIdToObjectId.clear();
        cfg.levelNumber = _currentLevelDescriptor.levelId;
        cfg.players = new PlayerInfo[maxPlayers];
        int playerIndex = 0;
        // Seat order maps player index 0→orientation 0, 1→2, 2→1, 3→3. For example, two players
        // get orientations 0 and 2.
        int [] offsets = new int[]{0,2,1,3};
        for (ClientPlayer pl : _connectedPlayers) {
            if (pl.isSelected() && playerIndex < maxPlayers)
            {
                Bat bat =  _playfieldSim.getPlayerObjectByOrientation(offsets[playerIndex]);
                pl.setPlayfieldPosition(bat.getOrientation());
                pl.setAssigneObjectID(bat.getObjectId());
                cfg.players[playerIndex] = new PlayerInfo();
                cfg.players[playerIndex].playerName = pl.getPlayerName();
                cfg.players[playerIndex].playerObjectId = pl.getAssigneObjectID();
                cfg.players[playerIndex].playerPosition = pl.getPlayfieldPosition();
                // This maps connection id to bat object id, and is used to route incoming client
                // events to the right bat.
                _playerIdToObjectId.append(pl.getConnectionId(), pl.getAssigneObjectID());
                playerIndex++;
            }
            else
            {
                deselectedPlayers.add(pl);

            }
        }
        // Removal is done after the loop so the list is not changed while it is being iterated.
        for (ClientPlayer player : deselectedPlayers) {
            _connectedPlayers.remove(player);
            _netServer.closeSelectedConnection(player.getConnectionId());
        }
        return cfg;
    }

    private int getNumSelectedPlayers()
    {
        int count = 0;
        for (ClientPlayer pl : _connectedPlayers) {
            if (pl.isSelected()) count++;
        }
        return count;
    }

    private void startGameThread(){
        // Set before the thread starts, so a stopGame that comes first is not overwritten.
        _currentState = STATE_RUNNING;
        _serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                _playfieldSim.start();
                serverThreadProc();
            }
        });
        _serverThread.start();
    }

    public void stopGame()
    {
        if (_currentState == STATE_STOPPED)
            return;

        _currentState = STATE_STOPPED;
        try {
            // Exceptions from join are swallowed, including the case where no game thread was ever
            // created.
            _serverThread.join();
        }
        catch (Exception e){}

    }

    public void stopServer()
    {
        _netServer.closeServer();
    }

    private void serverThreadProc()
    {
        EventCollector eventCollector = new EventCollector();
        GameEventSet eventSet = new GameEventSet();

        // The loop ends when stopGame sets STOPPED, or returns after a level end or restart, which
        // set the next state themselves.
        while (_currentState != STATE_STOPPED)
        {
            long startTime = SystemClock.uptimeMillis();

            _playfieldSim.simulate(Globals.TIME_TICK_LEN, eventCollector);

            // Each broadcast carries the tick number, which rises by one per loop pass.
            eventSet.tick = _tickCounter;
            eventSet.events = eventCollector.getCollectedEvents();

            _netServer.sendToAll(eventSet);

            _tickCounter++;
            eventCollector.clearEvents();

            switch (_playfieldSim.getCurrentState())
            {
                case PlayfieldSimulator.STATE_LEVEL_END:
                    endLevel();
                    return;
                case PlayfieldSimulator.STATE_RESTART:
                    restartGame();
                    return;
                default:
                {
                    long endTime = SystemClock.uptimeMillis();
                    long elapsed = endTime - startTime;
                    // Ticks are paced to a fixed length. If TIME_TICK_LEN were 20 and a tick took
                    // 7 ms, it sleeps 13. Overruns get no sleep and are not made up.
                    if (elapsed < Globals.TIME_TICK_LEN)
                        SystemClock.sleep(Globals.TIME_TICK_LEN - elapsed);
                }
            }
        }
    }

    public IClientConnection connectLocalClient(LocalClientConnection connection, String playerName)
    {
        // The local player is always selected and starts at the bottom position.
        ClientPlayer player = new ClientPlayer(connection.getId());
        player.setPlayerName(playerName);
        player.setIsSelected(true);
        player.setPlayfieldPosition(ClientPlayer.POSITION_BOTTOM);
        _gameServerLocker.lock();
        _connectedPlayers.add(player);
        _gameServerLocker.unlock();
        return _netServer.connectLocalClient(connection);
    }

    @Override
    public void received(final int connectionId, Object obj) {

        // The state is read once so the whole message is handled against one snapshot.
        int state = _currentState;
        switch (state)
        {
            case STATE_RUNNING:
            {
                if (obj instanceof GameEventSet)
                {
                    // SparseIntArray.get returns 0 for an unknown connection id.
                    int objId = _playerIdToObjectId.get(connectionId);
                    _playfieldSim.processClientEvents((GameEventSet)obj, objId);
                }
                break;
            }
            case STATE_WAITING_FOR_CLIENTS:
            {
                if (obj instanceof GameReq)
                {
                    _gameServerLocker.lock();
                    GameReq gameReq = (GameReq)obj;
                    ClientPlayer player = new ClientPlayer(connectionId);

                    // Names must be unique, compared with equals, so case matters.
                    if (checkNickExists(gameReq.playerName))
                    {
                        _netServer.sendToSelected(connectionId, new GameReqRejected());
                        // Close the rejected connection after a delay on a separate thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(1000);
                                _netServer.closeSelectedConnection(connectionId);
                            }
                        }).start();


                    }
                    else {
                        player.setPlayerName(gameReq.playerName);
                        player.setIsSelected(true);
                        _connectedPlayers.add(player);
                        _netServer.sendToSelected(connectionId, new GameReqConf());
                        if (_serverEventReceiver != null) {
                            _serverEventReceiver.onClientConnected(player);
                        }
                    }
                    _gameServerLocker.unlock();
                }
                break;
            }
            case STATE_WAITING_FOR_CLIENT_RDY:
            case STATE_END_LEVEL:
            {
                if (obj instanceof PlayerRdy)
                {
                    _gameServerLocker.lock();
                    for (ClientPlayer player : _connectedPlayers ) {
                        if (player.getConnectionId() == connectionId) {
                            player.setIsReady(true);
                            break;
                        }
                    }
                    boolean allRdy = true;
                    // Every connected player must be ready, including the local one.
                    for (ClientPlayer player : _connectedPlayers ) {
                        if (!player.isReady()) {
                            allRdy = false;
                            break;
                        }
                    }
                    _gameServerLocker.unlock();
                    // In the ready wait, all players being ready starts play. At a level end, it
                    // instead reseats players and sends a new config.
                    if (allRdy && state == STATE_WAITING_FOR_CLIENT_RDY) {
                        _netServer.sendToAll(new GameStart());
                        startGameThread();
                    }
                    else if (allRdy)
                    {
                        for (ClientPlayer player : _connectedPlayers ) {
                            player.setIsReady(false);
                        }
                        // The config is sized to all connected players and carries the balls
                        // remaining in the current simulator.
                        NewGameConfig conf = configurePlayers(_connectedPlayers.size());
                        conf.ballCount = _playfieldSim.getBallCounter();
                        conf.gameMode = (byte)_gameMode;
                        _netServer.sendToAll(conf);

                        _currentState = STATE_WAITING_FOR_CLIENT_RDY;
                    }
                }
                break;
            }
        }




    }

    @Override
    public void disconnected(int connectionSource) {
        switch (_currentState)
        {
            // In the lobby the player is removed under the lock, and the receiver is told
            // afterwards.
            case STATE_WAITING_FOR_CLIENTS:
                _gameServerLocker.lock();
                ClientPlayer player = null;
                for (int i = 0; i < _connectedPlayers.size(); i++)
                {
                    if (_connectedPlayers.get(i).getConnectionId() == connectionSource)
                    {
                        player = _connectedPlayers.get(i);
                        _connectedPlayers.remove(i);
                        break;
                    }
                }
                _gameServerLocker.unlock();
                if (_serverEventReceiver != null && player != null)
                    _serverEventReceiver.onClientDisconnected(player);
                break;
            case STATE_WAITING_FOR_CLIENT_RDY:
            case STATE_RUNNING:
                // Disconnects from connections without a bat are ignored. Any seated player
                // leaving stops the game, and the receiver is passed null.
                if (_playerIdToObjectId.indexOfKey(connectionSource) < 0)
                    break;
                stopGame();
                if (_serverEventReceiver != null)
                    _serverEventReceiver.onClientDisconnected(null);
                break;
        }
    }

    @Override
    public void connected(int connectionSource) {

    }

    private boolean checkNickExists(String nick) {
        for (ClientPlayer player : _connectedPlayers ) {
            if (player.getPlayerName().equals(nick)) {
                return true;
            }
        }
        return false;
    }


    public IGameServerEventReceiver getServerEventReceiver() {
        return _serverEventReceiver;
    }

    public void setServerEventReceiver(IGameServerEventReceiver serverEventReceiver) {
        _serverEventReceiver = serverEventReceiver;
    }

    public void setStartLevel(int startLevel)
    {
        _currentLevel = startLevel;
        _currentLevelDescriptor = _levelRepository.getLevelDescriptor(_currentLevel);
    }

    /**
     * Broadcasts an empty event set at the current tick and resets the tick counter to 0. It then
     * waits for every player to be ready again, without rebuilding the simulator.
     */
    private void restartGame()
    {
        GameEventSet evSet = new GameEventSet();
        evSet.tick = _tickCounter;
        evSet.events = new GameEvent[0];
        _netServer.sendToAll(evSet);
        _tickCounter = 0;
        _currentState = STATE_WAITING_FOR_CLIENT_RDY;
        for (ClientPlayer player : _connectedPlayers ) {
            player.setIsReady(false);
        }


    }

    /**
     * Advances to the next level, wrapping to 0 after the last one. For example, with 10 levels,
     * level 9 is followed by 0. The simulator is rebuilt before clients are told.
     */
    private void endLevel()
    {
        GameEventSet evSet = new GameEventSet();
        // The tick is post-incremented, so this set takes the current tick and the counter moves
        // on.
        evSet.tick = _tickCounter++;
        evSet.events = new GameEvent[1];
        _currentLevel++;
        if (_currentLevel >= _levelRepository.getLevelsCount())
        {
            _currentLevel = 0;
        }
        _currentState = STATE_END_LEVEL;
        for (ClientPlayer player : _connectedPlayers ) {
            player.setIsReady(false);
        }
        _currentLevelDescriptor = _levelRepository.getLevelDescriptor(_currentLevel);
        _playfieldSim.createFromLevelDescriptor(_currentLevelDescriptor);
        LevelEndEvent levelEndEvent = new LevelEndEvent();
        // This carries the level index after wrapping.
        levelEndEvent.nextUnlockedLevel = _currentLevel;
        evSet.events[0] = levelEndEvent;
        _netServer.sendToAll(evSet);
    }

    public interface IGameServerEventReceiver
    {
        void onClientConnected(ClientPlayer pl);
        void onClientDisconnected(ClientPlayer pl);
    }

    public void setGameMode(int gameMode)
    {
        _gameMode = gameMode;
    }

    public int  getGameMode()
    {
        return _gameMode;
    }

    /**
     * Only startGame reads this, and only in battle mode.
     */
    public void setBallCounterForBattle(int counter)
    {
        _ballsCounter = counter;
    }

}
