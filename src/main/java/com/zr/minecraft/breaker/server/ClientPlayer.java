/*
 * Holds one player's lobby state on the server side: the connection it came from, its seat on the
 * playfield, ready and selected flags, a name and an assigned object id. It has only plain getters
 * and setters, and no value is checked.
 */
package com.zr.minecraft.breaker.server;

public class ClientPlayer {

    /**
     * Seat values for _playfieldPosition: -1 means no seat yet, and 0 to 3 name the four sides.
     */
    public static final int POSITION_UNASSIGNED = -1;
    public static final int POSITION_BOTTOM = 0;
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_TOP = 2;
    public static final int POSITION_RIGHT = 3;

    public static int STATE_WAITING_FOR_ACCEPT = 0;
    public static int STATE_ACCEPTED = 1;
    public static int NOT_ACCEPTED = 2;


    private int _connectionId;
    private int _playfieldPosition;
    private boolean _isReady;
    private boolean _isSelected;
    private String _playerName;
    private int _assigneObjectID;

    public ClientPlayer() {
        // -1 is the same id that NetworkServer and LocalServer give the in-process client
        // connection.
        _connectionId = -1;
        setIsReady(false);
        setPlayfieldPosition(POSITION_UNASSIGNED);
    }

    public ClientPlayer(int connectionId) {
        _connectionId = connectionId;
        // _isReady is not set here, so it keeps the field default of false.
        setPlayfieldPosition(POSITION_UNASSIGNED);
    }

    public int getConnectionId() {
        return _connectionId;
    }

    public String getPlayerName() {
        return _playerName;
    }

    public void setPlayerName(String playerName) {
        _playerName = playerName;
    }

    public int getPlayfieldPosition() {
        return _playfieldPosition;
    }

    public void setPlayfieldPosition(int playfieldPosition) {
        _playfieldPosition = playfieldPosition;
    }

    public boolean isSelected() {
        return _isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        _isSelected = isSelected;
    }

    public boolean isReady() {
        return _isReady;
    }

    public void setIsReady(boolean isReady) {
        _isReady = isReady;
    }

    public int getAssigneObjectID() {
        return _assigneObjectID;
    }

    public void setAssigneObjectID(int assignedObjectID) {
        this._assigneObjectID = assignedObjectID;
    }
}
